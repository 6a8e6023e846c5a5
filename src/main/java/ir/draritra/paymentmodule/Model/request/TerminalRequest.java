package ir.draritra.paymentmodule.Model.request;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

/**
 * Base of the requests a terminal sends (purchase, bill, charge, top-up): terminal, merchant and reagent,
 * and the card fields of the PaymentRequest. Amount and RequestType are left to the subclasses, which
 * send their own.
 */
public class TerminalRequest extends BaseModel {
    @SerializedName("TerminalId")
    String terminalId;
    @SerializedName("MerchantNo")
    String merchantNo;
    @SerializedName("ReagentNo")
    String reagentNo;
    @SerializedName("Pin2")
    String pin;
    @SerializedName("PrimaryAccNo")
    String pan;
    @SerializedName("ExpireDate")
    String expireDate;
    @SerializedName("CVV2")
    String cvv2;
    @SerializedName("DeviceId")
    String deviceId;
    @SerializedName("CardToken")
    String cardToken;

    public TerminalRequest(Context context, PaymentRequest paymentRequest, String terminalId, String merchantNo, String reagentNo) {
        super(context);
        this.terminalId = terminalId;
        this.merchantNo = merchantNo;
        this.reagentNo = reagentNo;
        this.pin = paymentRequest.pin;
        this.pan = paymentRequest.pan;
        this.expireDate = paymentRequest.expireDate;
        this.cvv2 = paymentRequest.cvv2;
        this.deviceId = paymentRequest.deviceId;
        this.cardToken = paymentRequest.cardToken;
    }
}
