package ir.draritra.paymentmodule.Screen.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ir.draritra.paymentmodule.Screen.Main.MainPresenter;

/**
 * Base of the payment screens: holds the presenter, and reports the payment status to the app
 * that started the screen as its activity result (RESULT_OK for SUCCESS, RESULT_CANCELED
 * otherwise; the status name under "status" and the bundle's values as extras).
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
            setResult(status == MainPresenter.PaymentStatus.SUCCESS ? RESULT_OK : RESULT_CANCELED, data);
        }
    };
}
