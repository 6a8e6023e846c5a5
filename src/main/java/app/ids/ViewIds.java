/*
 * Copies three view ids from R into constants, assigned once when the class loads.
 */
package app.ids;

import io.calrerex.messenger.R;

public final class ViewIds {

    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {

        firstId = R.id.vRoom1;
        secondId = R.id.vRoom2;
        thirdId = R.id.vRoom3;

    }
}
