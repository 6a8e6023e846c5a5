package ir.draritra.paymentmodule.Screen.base;

import android.content.Context;
import android.os.Bundle;

import ir.draritra.paymentmodule.Helper.CardUtils2;
import ir.draritra.paymentmodule.Screen.Main.MainPresenter;

/**
 * Holds the presenter's screen and reports the payment status through the screen's listener.
 */
public abstract class BasePresenter<V> implements BaseContract.Presenter {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    @Override
    public void setStatus(MainPresenter.PaymentStatus status, Bundle bundle) {
        if (view instanceof BaseActivity2) {
            ((BaseActivity2<?>) view).statusListener.onStatus(status, bundle);
        }
    }

    /**
     * Whether this phone number has finished registration on this device.
     */
    public boolean isRegistered(Context context, String phoneNumber) {
        return CardUtils2.isRegisteredUser(context, phoneNumber);
    }

    /**
     * A user who has not registered on this device must confirm with a one-time password.
     */
    public boolean isOtpRequired(Context context, String phoneNumber) {
        return !isRegistered(context, phoneNumber);
    }
}
