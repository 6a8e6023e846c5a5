package ir.draritra.paymentmodule.Model.request;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

/**
 * The card data the payment form collects: PIN2, card number, expiry, CVV2, the amount, the device id and
 * the saved-card token, with the payment type. TerminalRequest copies the card fields into each request
 * body; the amount goes into each request's own Amount.
 */
public final class PaymentRequest extends BaseModel {
    @SerializedName("Pin2")
    public String pin;
    @SerializedName("PrimaryAccNo")
    public String pan;
    @SerializedName("ExpireDate")
    public String expireDate;
    @SerializedName("CVV2")
    public String cvv2;
    @SerializedName("Amount")
    public Long amount;
    @SerializedName("DeviceId")
    public String deviceId;
    @SerializedName("CardToken")
    public String cardToken;
    @SerializedName("RequestType")
    public int requestType;

    public PaymentRequest(Context context, String pin, String pan, String expireDate, String cvv2, Long amount,
                          String deviceId, String cardToken, int requestType) {
        super(context);
        this.pin = pin;
        this.pan = pan;
        this.expireDate = expireDate;
        this.cvv2 = cvv2;
        this.amount = amount;
        this.deviceId = deviceId;
        this.cardToken = cardToken;
        this.requestType = requestType;
    }
}
