package app.payment;

import android.content.Context;

import callback.CardInfoCallback;
import model.CardInfo;

/**
 * The card client that ui.adapter.CardAdapter calls to delete a saved card: the listener it adds
 * gets the answer of TransferApi's card-info request.
 */
public final class PaymentClient {
    private static PaymentClient instance;
    private final Context context;
    private CardInfoCallback listener;

    private PaymentClient(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        TransferApi.init(context);
        instance = new PaymentClient(context);
    }

    public static PaymentClient getInstance(Context context) {
        if (instance == null) init(context);
        return instance;
    }

    public void addListener(CardInfoCallback listener) {
        this.listener = listener;
    }

    public void submitCard(CardInfo info) {
        TransferApi.getInstance(context).requestCardInfo(info, listener);
    }
}
