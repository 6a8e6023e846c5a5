package ir.draritra.paymentmodule.Screen.base;

import android.os.Bundle;

import ir.draritra.paymentmodule.Screen.Main.MainPresenter;

/**
 * What every payment screen and its presenter share.
 */
public interface BaseContract {

    interface View {
    }

    interface Presenter {
        /**
         * Reports the outcome of the payment to the app that started the screen.
         */
        void setStatus(MainPresenter.PaymentStatus status, Bundle bundle);
    }
}
