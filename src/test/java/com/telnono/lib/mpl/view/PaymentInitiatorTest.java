/*
 * Starts the kit's payment screen with the Type, Token and OrderID extras, and checks that it
 * finishes at once with RESULT_LIBRARY_ERROR.
 */
package com.telnono.lib.mpl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.ScreenTest;

/** The kit's payment screen with the extras ReceiveActivity and PreinvoiceKycActivity pass: its entry URL is a hidden string. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PaymentInitiatorTest extends ScreenTest {

    @Test
    public void theHiddenEntryUrlEndsInTheLibraryError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentInitiator.class)
                .putExtra("Type", "1").putExtra("Token", "tok-1").putExtra("OrderID", 7);
        PaymentInitiator screen = Robolectric.buildActivity(PaymentInitiator.class, intent).setup().get();
        // Finishing right after setup, with the library error code as its result, is what the test
        // expects from following the hidden entry URL.
        assertTrue(screen.isFinishing());
        assertEquals(PaymentInitiator.RESULT_LIBRARY_ERROR, shadowOf(screen).getResultCode());
    }
}
