/*
 * Defines the two sides of the payment screen as nested interfaces: View lists what the presenter
 * may call on the screen, and Presenter what the screen may call back. Listener joins Presenter
 * with the REST callbacks of the setup requests, so one object can both serve the screen and
 * receive those answers. Both sides also carry BaseContract's members, so setStatus is part of
 * every Presenter.
 */
package ir.draritra.paymentmodule.Screen.Main;

import android.content.Context;
import android.graphics.Bitmap;

import ir.draritra.paymentmodule.Model.SdkConfigResponse;
import ir.draritra.paymentmodule.Model.card.CardDetailsRequest;
import ir.draritra.paymentmodule.Model.payment.PurchaseRequest;
import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.responses.PaymentResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardInfo;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;
import ir.draritra.paymentmodule.Rest.RestCallbacks;
import ir.draritra.paymentmodule.Screen.base.BaseContract;

import java.util.ArrayList;

/**
 * The payment screen (View_Main) and its presenter (MainPresenter).
 */
public interface PaymentContract {

    /**
     * What the presenter asks of the screen.
     */
    interface View extends BaseContract.View {
        void closeScreen();

        PaymentRequest buildPaymentRequest();

        CardDetailsRequest buildCardDetailsRequest();

        boolean isAddCardSelected();

        void setLoading(boolean loading);

        void cancelSessionTimer();

        /**
         * The purchase request is built from a PaymentRequest passed in, such as the one
         * buildPaymentRequest returns.
         */
        PurchaseRequest buildPurchaseRequest(PaymentRequest paymentRequest);

        void startSessionTimer();

        void showBackError(String message);

        void showChargeInfo(String operatorName, long amount);

        void showExitError(String message);

        void setCardSuggestions(ArrayList<CardInfo> savedCardList);

        void showTollInfo(String title, long amount);

        void showMerchantInfo(MerchantVerifyResponse verifyResponse);

        void showReceipt(PaymentResponse purchaseResponse);

        void applySdkConfig(SdkConfigResponse config);
    }

    /**
     * Declares nothing of its own, so implementing View's methods is all it needs.
     */
    interface PaymentView extends View {
    }

    /**
     * What the screen asks of the presenter.
     */
    interface Presenter extends BaseContract.Presenter {
        void requestSdkInit();

        void startPayment();

        Bitmap decodeImage(String s);

        /**
         * BasePresenter already has a public method with this exact signature, which returns true
         * when the number is not registered on this device, so a presenter extending it meets this
         * member without writing it again.
         */
        boolean isOtpRequired(Context context, String phoneNumber);
    }

    /**
     * The presenter's side of the setup calls: config, registration, merchant, saved cards and
     * the add-card call.
     */
    interface Listener extends Presenter, RestCallbacks.SdkConfigCallback, RestCallbacks.BaleRegisterCallback,
            RestCallbacks.MerchantVerifyCallback, RestCallbacks.CardListCallback, RestCallbacks.SimpleCallback {
    }
}
