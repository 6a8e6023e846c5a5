package io.calrerex.messenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.calrerex.messenger.activities.SplashActivity;
import io.calrerex.messenger.activities.SplashScreenActivity;
import io.calrerex.messenger.activities.WelcomeActivity;
import io.calrerex.messenger.models.SharedPreferencesHandler;

/**
 * Runs the app from its launcher against the replacement servers and follows each screen it opens by itself, until
 * none follows: each screen is saved as target/screens/NN-Name.png and printed with its texts
 * (`mvn -B test -Dtest=AppTourTest`).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTourTest extends ScreenTest {

    @Test
    public void tour() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        List<String> names = new ArrayList<>();
        // The push token of an earlier start: a first start asks Google's installation service, which no replacement serves.
        new SharedPreferencesHandler(null).saveFireBaseToken("push-token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        while (intent != null) {
            Class<? extends Activity> type = screenOf(intent);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            String name = String.format(Locale.ROOT, "%02d-%s", names.size() + 1, type.getSimpleName());
            File png = new File(dir, name + ".png");
            save(screen.getWindow().getDecorView(), png);
            assertTrue(png.getPath(), png.length() > 0);
            System.out.println(name + ": " + visibleTexts(screen.getWindow().getDecorView()));
            names.add(type.getSimpleName());
            intent = nextScreen(screen);
        }
        assertTrue(names.toString(), names.contains(SplashScreenActivity.class.getSimpleName()));
        assertTrue(names.toString(), names.contains(WelcomeActivity.class.getSimpleName()));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen of the app that this one starts within 10 s (links to a store or browser are passed over), or null. */
    private static Intent nextScreen(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            if (next == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return null;
    }

    private static void save(View root, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
