package ir.draritra.paymentmodule.Model.activation;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

/**
 * Activation request. Every field, including imei and randomKey, is sent as given with no
 * encryption, unlike the card requests. The card-to-card screen also sets the code, confirmation code,
 * referrer and bank name; the payment screen sets the transaction, request, device token and invoice ids.
 */
public final class ActivationRequest extends BaseModel {
    @SerializedName("ActivationCode")
    private String activationCode;
    @SerializedName("DeviceType")
    private String deviceType;
    @SerializedName("Imei")
    private String imei;
    @SerializedName("RandomKey")
    private String randomKey;
    @SerializedName("ReagentNo")
    private String reagentNo;
    @SerializedName("Code")
    public String code;
    @SerializedName("ConfirmationCode")
    public String confirmationCode;
    @SerializedName("Referrer")
    public String referrer;
    @SerializedName("BankName")
    public String bankName;
    @SerializedName("TransactionId")
    public String transactionId;
    @SerializedName("RequestUniqueId")
    public String requestUniqueId;
    @SerializedName("DeviceToken")
    public String deviceToken;
    @SerializedName("InvoiceId")
    public String invoiceId;

    public ActivationRequest(Context context, String activationCode, String deviceType, String imei, String randomKey, String reagentNo) {
        super(context);
        this.activationCode = activationCode;
        this.deviceType = deviceType;
        this.imei = imei;
        this.randomKey = randomKey;
        this.reagentNo = reagentNo;
    }
}
