package ir.draritra.paymentmodule.Model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the SDK configuration request. The payment screen fills the terminal pair (tokenKey,
 * sessionKey) and the request id; the card-to-card screen fills the merchant token and the transaction
 * key. Fields left null are not sent.
 */
public final class SdkConfigRequest {
    @SerializedName("TokenKey")
    public String tokenKey;
    @SerializedName("SessionKey")
    public String sessionKey;
    @SerializedName("RequestId")
    public String requestId;
    @SerializedName("TransactionId")
    public String transactionId;
    @SerializedName("TransactionKey")
    public String transactionKey;
    @SerializedName("MerchantToken")
    public String merchantToken;
    @SerializedName("Token")
    public String token;
    @SerializedName("DeviceType")
    public String deviceType;
    @SerializedName("PlatformType")
    public String platformType;
    @SerializedName("SdkVersion")
    public String sdkVersion;
    @SerializedName("PackageName")
    public String packageName;
}
