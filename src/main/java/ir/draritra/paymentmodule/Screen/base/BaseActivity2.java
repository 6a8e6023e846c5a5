package ir.draritra.paymentmodule.Screen.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ir.draritra.paymentmodule.Screen.Main.MainPresenter;

/**
 * Base of the payment screens: holds the presenter, and reports the payment status to the app
 * that started the screen as its activity result in the codes its callers read (0 paid, 1
 * cancelled, -7 merchant not verified, -1 failed otherwise; the status name under "status" and
 * the bundle's values as extras).
 */
public abstract class BaseActivity2<P extends BaseContract.Presenter> extends Activity {

    public P presenter;

    public interface StatusListener {
        void onStatus(MainPresenter.PaymentStatus status, Bundle bundle);
    }

    public StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatus(MainPresenter.PaymentStatus status, Bundle bundle) {
            Intent data = new Intent();
            data.putExtra("status", status.name());
            if (bundle != null) {
                data.putExtras(bundle);
            }
            int code;
            switch (status) {
                case SUCCESS: code = 0; break;
                case CANCELED: code = 1; break;
                case FAILED_MERCHANT: code = -7; break;
                default: code = -1;
            }
            setResult(code, data);
        }
    };
}
