/*
 * Walks the screens that follow the splash, reading each started intent from the activity's
 * shadow. The intro pager is stepped through all five pages and must lead to phone registration. A
 * second intro start must skip straight there. The language button flips the saved language and
 * restarts the phone screen, and an SMS retriever broadcast fills the verification code field.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.views.MyEditText;

/**
 * The start of the app after the splash: the intro pages, then the phone registration in the chosen
 * language, then the code that the SMS retriever reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartChainTest extends ScreenTest {

    @Test
    public void theIntroPagesLeadToThePhoneRegistrationAndAreShownOnce() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
        // Five pages, each checked for its picture before next is tapped; the fifth tap leaves the
        // intro.
        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            // Fragments in a FragmentPagerAdapter carry the tag android:switcher:<pager
            // id>:<position>, so this finds the page's fragment.
            View picture = welcome.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.welcome_viewpager + ":" + page).getView();
            // Shown, laid out with a width and holding a drawable: an empty or unmeasured page
            // fails.
            assertTrue("page " + page + " shows its picture", picture.isShown() && picture.getWidth() > 0 && ((ImageView) picture).getDrawable() != null);
            tap(welcome.findViewById(R.id.welcome_next));
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RegisterPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // A later start goes straight on.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A fresh intro starts the phone screen at once, since the first run finished the intro.
        assertEquals(RegisterPhoneActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theEnglishButtonSavesTheLanguageAndReopensThePhoneScreenInIt() {
        RegisterPhoneActivity screen = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        // Persian is the default language, seen both in the preference and in the screen's locale.
        assertTrue(new SharedPreferencesHandler(null).isFa());
        assertEquals("fa", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());

        tap(screen.findViewById(R.id.englishButton));
        // Lets the click's posted work run before the preference and the started intent are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SharedPreferencesHandler(null).isFa());
        Intent reopen = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterPhoneActivity.class.getName(), reopen.getComponent().getClassName());

        // The restart intent is built into a new screen, which must come up in English.
        RegisterPhoneActivity english = Robolectric.buildActivity(RegisterPhoneActivity.class, reopen).setup().get();
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theRetrievedSmsFillsInTheCode() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VerifyDeviceActivity.class)
                .putExtra("PHONE", "09121234567")
                .putExtra("code", "");
        VerifyDeviceActivity screen = Robolectric.buildActivity(VerifyDeviceActivity.class, start).setup().get();

        // Five characters, so the screen waits for the user to send it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your wallet code:\n12345"));
        // Delivers the broadcast to the screen's registered receiver before the field is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The message's five digits reach the field without the text before them.
        assertEquals("12345", ((MyEditText) screen.findViewById(R.id.codeInput)).getText().toString());
    }
}
