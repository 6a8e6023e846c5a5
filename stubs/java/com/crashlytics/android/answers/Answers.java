// Stand-in for Crashlytics Answers (Fabric, whose repository and service are gone): events are not sent
// anywhere; each logged event is written to the log and kept in memory (getLoggedEvents).
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {
    private static final Answers INSTANCE = new Answers();
    private final List<CustomEvent> logged = Collections.synchronizedList(new ArrayList<CustomEvent>());

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        logged.add(event);
        Log.d("Answers", "logCustom " + event);
    }

    public List<CustomEvent> getLoggedEvents() {
        return new ArrayList<>(logged);
    }
}
