/*
 * Groups the two sides of the card-to-card screen. The view interface is driven by the presenter
 * with loading state, messages, card lists, bank results and transfer outcomes. The listener
 * interface is implemented by the presenter and bundles several REST callback interfaces with
 * three user actions. The presenter also reads from the view, asking it for the card request to
 * send and whether to reload cards after a transfer.
 */
package ir.draritra.paymentmodule.Screen.CardToCard;

import ir.draritra.paymentmodule.Model.card.CardDetailsRequest;
import ir.draritra.paymentmodule.Model.cardtocard.CardToCardRequest;
import ir.draritra.paymentmodule.Model.cardtocard.CardToCardVerifyRequest;
import ir.draritra.paymentmodule.Model.responses.card.CardInfo;
import ir.draritra.paymentmodule.Model.responses.transfer.AccountTransferResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.TransferStatusResponse;
import ir.draritra.paymentmodule.Rest.RestCallbacks;
import ir.draritra.paymentmodule.Screen.base.BaseContract;

import java.util.ArrayList;

public final class CardToCardContract {

    public interface CardToCardView extends BaseContract.View {

        void setLoading(boolean loading);

        void showErrorMessage(String str);

        void showTransferResult(AccountTransferResponse response, CardToCardVerifyRequest verifyRequest);

        void showTransferStatus(TransferStatusResponse response);

        void showCardList(ArrayList<CardInfo> cardList);

        /**
         * Receives null when the bank list request fails.
         */
        void showCardResults(CardResults cardResults);

        void showRetryDialog();

        CardDetailsRequest getRequest();

        /**
         * Checked right after a transfer status is shown; true makes the presenter send the card
         * request again.
         */
        boolean shouldRetry();

        void finishWithFailure();

        void resetView();
    }

    public interface CardToCardListener extends RestCallbacks.BaleRegisterCallback, RestCallbacks.SdkConfigCallback,
            RestCallbacks.CardListCallback, RestCallbacks.SimpleCallback, RestCallbacks.MerchantVerifyCallback,
            BaseContract.Presenter {

        /**
         * Must succeed before startTransfer, because its success stores the sign data that signs
         * the transfer call.
         */
        void startAppBlock(CardToCardRequest request);

        void startTransfer(CardToCardVerifyRequest request);

        void requestAuthorization();

    }

}
