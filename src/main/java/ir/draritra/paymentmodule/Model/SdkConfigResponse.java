package ir.draritra.paymentmodule.Model;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

/**
 * The SDK configuration: whether payments are enabled, the server clock, the ids and token the device
 * keeps, and the card flags (2 lets bills skip CVV2 and expiry, or charges pay directly).
 */
public final class SdkConfigResponse extends BaseResponse {
    @SerializedName("Enabled")
    public boolean enabled;
    @SerializedName("ServerTime")
    public long serverTime;
    @SerializedName("ServerDate")
    public String serverDate;
    @SerializedName("ServerDateTime")
    public String serverDateTime;
    @SerializedName("AuthToken")
    public String authToken;
    @SerializedName("AppConfig")
    public String appConfig;
    @SerializedName("ConfigVersion")
    public int configVersion;
    @SerializedName("RegistrationId")
    public String registrationId;
    @SerializedName("SecondaryId")
    public String secondaryId;
    @SerializedName("DirectFlag")
    public int directFlag;
    @SerializedName("PreApprovedFlag")
    public int preApprovedFlag;
}
