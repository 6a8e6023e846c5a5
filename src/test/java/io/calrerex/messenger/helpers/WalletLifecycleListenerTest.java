/*
 * Checks that the session PIN of a stored account survives an activity stop but is cleared once
 * the process goes to the background. The main looper's clock is advanced in two steps, first to a
 * point short of the lifecycle delay and then past it.
 */
package io.calrerex.messenger.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import io.calrerex.messenger.WalletApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalletLifecycleListenerTest {

    @Test
    public void goingToTheBackgroundClearsTheSessionPinOfAStoredAccount() {
        // Robolectric creates the manifest's providers only when asked; on a device this one starts
        // ProcessLifecycleOwner before the application's onCreate.
        Robolectric.setupContentProvider(InitializationProvider.class, "io.calrerex.messenger.androidx-startup");
        // Stores one account before the activity starts, so a stored account exists when the
        // background event arrives.
        WalletApplication.accountStore().addAccountId("GA1", "GA1");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        WalletApplication.getUserSession().setPin("1234");

        activity.pause().stop();
        // 100 ms is short of the delay, so the PIN must still be set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1234", WalletApplication.getUserSession().getPin());

        // ProcessLifecycleOwner sends ON_STOP 700 ms after the last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the delay has passed, the PIN is gone.
        assertNull(WalletApplication.getUserSession().getPin());
    }
}
