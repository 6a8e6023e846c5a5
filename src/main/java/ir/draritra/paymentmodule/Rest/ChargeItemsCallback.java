/*
 * Delivers the available charge items from a TopupCatalogResponse to a
 * SadadPay.GetAvailableChargeItemsCallback. Errors reach the caller as text, not as error objects.
 * Any throwable yields a fixed connection-failure text. A rejected reply yields the server's first
 * message or a fixed failure text.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;

import android.text.TextUtils;

import ir.draritra.paymentmodule.Exceptions.NoConnectivityException;
import ir.draritra.paymentmodule.Model.responses.topup.TopupCatalogResponse;
import ir.draritra.paymentmodule.SadadPay;

import java.net.SocketTimeoutException;

import retrofit2.Response;

public final class ChargeItemsCallback implements Callback<TopupCatalogResponse> {
    /**
     * Receiver of either the catalogs or an error string.
     */
    final SadadPay.GetAvailableChargeItemsCallback callback;

    public ChargeItemsCallback(SadadPay.GetAvailableChargeItemsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<TopupCatalogResponse> call, Throwable t) {
        // Every throwable gets the same connection text, whether it is missing connectivity, a
        // socket timeout or any other exception.
        if (t instanceof NoConnectivityException || t instanceof SocketTimeoutException) {
            callback.onGetAvailableChargeItemsCallbackError("ارتباط با سرور برقرار نشد");
        } else {
            callback.onGetAvailableChargeItemsCallbackError("ارتباط با سرور برقرار نشد");
        }
    }

    @Override
    public void onResponse(Call<TopupCatalogResponse> call, Response<TopupCatalogResponse> response) {
        if (response.code() < 300) {
            // errorCode 0 means success, and the catalogs field is handed over as received. For
            // example, errorCode 2 with messages {"busy"} sends "busy" to the error hook.
            if (response.body().errorCode == 0) {
                callback.onGetAvailableChargeItemsCallbackSuccess(response.body().catalogs);
            } else {
                String error = response.body().errorCode + "";
                // Shows the first server message when it is not empty. Otherwise the fixed Persian
                // failure text is shown, the same one used when response.code() is 300 or more.
                callback.onGetAvailableChargeItemsCallbackError(response.body().messages != null && response.body().messages.length > 0 && !TextUtils.isEmpty(response.body().messages[0]) ? response.body().messages[0] : "عملیات ناموفق بود");
            }
        } else {
            String error = response.code() + "";
            callback.onGetAvailableChargeItemsCallbackError("عملیات ناموفق بود");
        }
    }
}
