package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Model.SdkConfigResponse;
import ir.draritra.paymentmodule.Model.requests.VerifyRequest;
import ir.draritra.paymentmodule.Model.responses.InquiryResponse;
import ir.draritra.paymentmodule.Model.responses.PaymentResponse;
import ir.draritra.paymentmodule.Model.responses.SimpleMessageResponse;
import ir.draritra.paymentmodule.Model.responses.bill.BillInquiryResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardTokensResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.WorkingKeyResponse;
import ir.draritra.paymentmodule.Model.responses.offline.OfflineResponse;
import ir.draritra.paymentmodule.Model.responses.offline.ShortMessageResponse;
import ir.draritra.paymentmodule.Model.responses.offline.TokenResponse;
import ir.draritra.paymentmodule.Model.responses.topup.PinChargeResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.OperatorsResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.TopupSerialResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.AccountTransferResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.CtcTokenResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.TransferStatusResponse;
import ir.draritra.paymentmodule.Screen.CardToCard.CardResults;

/**
 * Callback interfaces for the Api calls.
 */

public final class RestCallbacks {

    /**
     * Simple success / error callback.
     */
    public interface SimpleCallback {
        /**
         * Carries no payload in either direction: the call either went through or timed out.
         */
        void onTerminalReceived();

        void onTerminalTimeout();
    }

    /**
     * Generic pair for calls that need only a message on failure and a typed result on success.
     */
    public interface BaseCallback<T> {
        void onError(String message);

        void onSuccess(T response);

    }

    /**
     * {@link BaleRegisterCallback} is a Representation for a Bale Api call
     */
    public interface BaleRegisterCallback {
        /**
         * Success carries the working key; a refused registration and a connection error are
         * told apart.
         */
        void onWorkingKeyReceived(WorkingKeyResponse message);

        void onActivationFailed();

        void onActivationTimeout();
    }

    /**
     * {@link MerchantVerifyCallback} is a Representation for a Merchant info Api call
     */
    public interface MerchantVerifyCallback {
        /**
         * Same shape as BaleRegisterCallback: success, server error and connection error.
         */
        void onMerchantVerified(MerchantVerifyResponse message);

        void onMerchantVerifyServerError();

        void onMerchantVerifyTimeout();
    }

    /**
     * {@link BuyCallback} is a brief overview of a Buy Request, the interface determines the state of the callback
     */
    public interface BuyCallback {
        void onBuyRequestSuccess(InquiryResponse response);

        void onBuyRequestError(String message);
    }

    /**
     * Transfer collection callbacks are part of ctc callbacks
     */
    public interface CardToCardCallback {
        /**
         * The list of banks that take card to card transfers, or a failure without a message.
         */
        void onBankListReceived(CardResults response);

        void onBankListError();
    }


    /**
     * {@link RestCallbacks.BuyVerifyCallback} is a representation of a buy verification callback, the interface determines the state of the callback
     */
    public interface BuyVerifyCallback {
        void onPaymentResult(PaymentResponse response);

        /**
         * The verify-style callbacks (buy, charge, topup and purchase) add a retry method, which
         * receives the VerifyRequest to send again, in addition to the success and error paths.
         */
        void retryBuyVerify(VerifyRequest request);

        void onBuyVerifyError(String message);
    }

    public interface TicketCallback {
        void onChargeRequestSuccess(InquiryResponse response);

        void onChargeRequestError(String message);
    }

    /**
     * {@link RestCallbacks.ChargeCallback} is a representation for a charge callback
     */
    public interface ChargeCallback {
        void onTopupRequestSuccess(InquiryResponse response);

        void onTopupRequestError(String message);
    }

    /**
     * {@link ChargeVerifyCallback} is a representation for charge verification
     */
    public interface ChargeVerifyCallback {
        void onPinChargeResult(PinChargeResponse response);

        void retryChargeVerify(VerifyRequest request);

        void onChargeVerifyError(String message);
    }

    public interface CtcBlockCallback {
        void onSuccess(CtcTokenResponse response);

        void onError(String message);
    }

    public interface CtcAuthorizeCallback {
        void onSuccess(AccountTransferResponse response);

        void onError(String message);
    }

    public interface CtcTransferCallback {
        void onSuccess(TransferStatusResponse response);

        void onError(String message);
    }

    /**
     * {@link RestCallbacks.TopupVerifyCallback} is a representation for topup verification
     */
    public interface TopupVerifyCallback {
        void onTopupResult(TopupSerialResponse response);

        void retryTopupVerify(VerifyRequest request);

        void onTopupVerifyError(String message);
    }

    public interface TopupServicesCallback {
        void onSuccess(OperatorsResponse response);

        void onError(String message);
    }

    /**
     * Success, failure and connection error of the config call.
     */
    public interface SdkConfigCallback {
        void onConfigReceived(SdkConfigResponse response);

        void onConfigFailed();

        void onConfigTimeout();
    }

    public interface PaymentCallback {
        void onBillRequestSuccess(InquiryResponse response);

        void onBillRequestError(String message);
    }

    /**
     * Success, failure and connection error of the saved-card list call.
     */
    public interface CardListCallback {
        void onCardListReceived(CardTokensResponse cardTokensResponse);

        void onCardListFailed();

        void onCardListTimeout();
    }

    /**
     * Result of the dynamic password (OTP) request: the server's reply or a message to show.
     */
    public interface ResultCallback {
        void onSuccess(SimpleMessageResponse response);

        void onError(String message);
    }

    /**
     * {@link PurchaseCallback} is a representation for a purchase service, the interface determines the state of the callback
     */
    public interface PurchaseCallback {
        void retryBillVerify(VerifyRequest request);

        void onBillVerified(BillInquiryResponse response);

        void onBillVerifyError(String message);
    }

    public interface BillPaymentCallback {
        void onSuccess(InquiryResponse message);

        void onError(String message);
    }

    /**
     * {@link OrganizationVerifyCallback} contains organizations verification
     */
    public interface OrganizationVerifyCallback {
        /**
         * Has onRetry and onError but no finish method.
         */
        void onRetry();

        void onSuccess(OfflineResponse response);

        void onError(String message);
    }

    /**
     * {@link OrganizationPaymentCallback} contains organization payment callback
     */
    public interface OrganizationPaymentCallback {
        /**
         * Only failure and success are declared.
         */
        void onFailure();

        void onSuccess(TokenResponse response);
    }


    /**
     * {@link InquiryTrackingCallback} contains organization payment tracking callback
     */
    public interface InquiryTrackingCallback {
        /**
         * Retry, success and failure only, with no error message.
         */
        void onRetry();

        void onSuccess(ShortMessageResponse message);

        void onFailure();
    }

}
