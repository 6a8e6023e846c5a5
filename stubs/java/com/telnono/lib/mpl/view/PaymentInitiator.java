// Stand-in for the card payment SDK's PaymentInitiator activity (com.telnono.lib.mpl.view, also imported under
// its original package ir.pec.mpl.pecpayment.view), which can't be had. Callers start it for a result with the
// extras "Type", "Token" and "OrderID". Its payment gateway can't be reached here, so it closes at once with
// RESULT_CANCELED, as when the user leaves the payment screen.
package com.telnono.lib.mpl.view;

import android.app.Activity;
import android.os.Bundle;

public class PaymentInitiator extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
