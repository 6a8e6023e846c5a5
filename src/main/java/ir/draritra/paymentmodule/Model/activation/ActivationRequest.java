package ir.draritra.paymentmodule.Model.activation;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

/**
 * Activation request. Every field, including imei and randomKey, is sent as given with no
 * encryption, unlike the card requests.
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

    public ActivationRequest(Context context, String activationCode, String deviceType, String imei, String randomKey, String reagentNo) {
        super(context);
        this.activationCode = activationCode;
        this.deviceType = deviceType;
        this.imei = imei;
        this.randomKey = randomKey;
        this.reagentNo = reagentNo;
    }
}
