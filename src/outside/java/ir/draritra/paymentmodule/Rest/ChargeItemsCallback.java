package ir.draritra.paymentmodule.Rest;

import android.text.TextUtils;

import ir.draritra.paymentmodule.Exceptions.NoConnectivityException;
import ir.draritra.paymentmodule.Model.responses.topup.TopupCatalogResponse;
import ir.draritra.paymentmodule.SadadPay;

import java.net.SocketTimeoutException;

import na.l_2;

/**
 * Delivers the available charge items. On success, only the catalogs list reaches the callback.
 */
public final class ChargeItemsCallback implements na.d_2<TopupCatalogResponse> {
    final SadadPay.GetAvailableChargeItemsCallback callback;

    public ChargeItemsCallback(SadadPay.GetAvailableChargeItemsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        // Both branches give the same "could not connect" text, whatever the throwable.
        if (t instanceof NoConnectivityException || t instanceof SocketTimeoutException) {
            callback.onGetAvailableChargeItemsCallbackError("ارتباط با سرور برقرار نشد");
        } else {
            callback.onGetAvailableChargeItemsCallbackError("ارتباط با سرور برقرار نشد");
        }
    }

    @Override
    public void a(l_2<TopupCatalogResponse> response) {
        if (response.a.c < 300) {
            if (response.b.errorCode == 0) {
                callback.onGetAvailableChargeItemsCallbackSuccess(response.b.catalogs);
            } else {
                String error = response.b.errorCode + "";
                // Shows the first server message when it is not empty. Otherwise the fixed Persian
                // failure text is shown, the same one used when response.a.c is 300 or more.
                callback.onGetAvailableChargeItemsCallbackError(!TextUtils.isEmpty(response.b.messages[0]) ? response.b.messages[0] : "عملیات ناموفق بود");
            }
        } else {
            String error = response.a.c + "";
            callback.onGetAvailableChargeItemsCallbackError("عملیات ناموفق بود");
        }
    }
}
