/*
 * Lays out the card form (number field, bank logo and keypad inside a scroll view) and attaches a
 * CardNumberWatcher for one known card prefix, 603799. It then types a sixteen-digit number one
 * digit at a time and checks the grouping, the bank logo, and that input moves on to the keypad.
 * PaymentViewConfig holds static state that the watcher reads, so the test sets it before
 * attaching the watcher.
 */
package com.telnono.lib.mpl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telnono.lib.mpl.view.customView.KeyboardView;

import io.calrerex.messenger.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardNumberWatcherTest {

    @Test
    public void typedCardNumberIsGroupedAndShowsItsBankThenMovesToTheKeypad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The card form as the payment screen lays it out: number, bank logo, then the keypad,
        // inside the scroll view that the keypad scrolls.
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        AutoCompleteTextView cardInput = new AutoCompleteTextView(activity);
        ImageView bankIcon = new ImageView(activity);
        KeyboardView keyboard = new KeyboardView(activity, null);
        form.addView(cardInput);
        form.addView(bankIcon);
        form.addView(keyboard);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(form);
        activity.setContentView(scrollView);
        // The watcher scrolls this shared static view, so the test sets it to the view the form
        // sits in.
        PaymentViewConfig.scrollView = scrollView;
        // This static flag must be false, or the watcher would leave the typed digits ungrouped.
        PaymentViewConfig.skipFormatting = false;
        cardInput.addTextChangedListener(new CardNumberWatcher(cardInput, bankIcon, false,
                Collections.singletonList("603799"), keyboard, form));
        cardInput.requestFocus();

        // Appending each digit separately fires the watcher once per character, as typing would.
        for (char digit : "6037991234567890".toCharArray()) {
            cardInput.getText().append(digit);
        }
        // Runs any work the watcher posted to the main looper before the checks are made.
        shadowOf(Looper.getMainLooper()).idle();

        // Sixteen digits become four groups of four joined by dashes.
        assertEquals("6037-9912-3456-7890", cardInput.getText().toString());
        assertEquals(View.VISIBLE, bankIcon.getVisibility());
        // The logo is the drawable named after the matched prefix 603799.
        assertEquals(R.drawable.bank_603799, shadowOf(bankIcon.getDrawable()).getCreatedFromResId());
        // A locked prefix asks for CVV2 and expiry; the full number hands the input to the keypad.
        assertEquals(View.VISIBLE, keyboard.cvv2Field.getVisibility());
        assertTrue(keyboard.passwordField.hasFocus());
    }
}
