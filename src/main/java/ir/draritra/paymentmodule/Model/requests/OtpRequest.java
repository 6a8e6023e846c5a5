package ir.draritra.paymentmodule.Model.requests;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

/**
 * Asks the gateway to send a one-time PIN for the card: by card number for a new card, or by the saved
 * card's token.
 */
public final class OtpRequest extends BaseModel {
    @SerializedName("Amount")
    public long amount;
    @SerializedName("MerchantId")
    public String merchantId;
    @SerializedName("TerminalId")
    public String terminalId;
    @SerializedName("RequestType")
    public int requestType;
    @SerializedName("CardNumber")
    String cardNumber;
    @SerializedName("CardToken")
    public String cardToken;

    public OtpRequest(Context context) {
        super(context);
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
