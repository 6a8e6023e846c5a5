/*
 * Builds the card-to-card transfer body. The outer request holds the SDK server user name and
 * password, the app token and a nested parameter object. The nested CardToCardParam encrypts the
 * card secrets while it is being built. Both classes implement Serializable, and their fields are
 * written to JSON under the SerializedName keys. The constructor leaves the request time unset, so
 * the caller must assign it before sending.
 */
package ir.draritra.paymentmodule.Model.cardtocard;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;
import ir.draritra.paymentmodule.Rest.ApiClient;

import java.io.Serializable;

public final class CardToCardRequest extends BaseModel implements Serializable {
    @SerializedName("SdkServerUserName")
    private String sdkServerUserName;
    @SerializedName("SdkServerPassword")
    private String sdkServerPassword;
    @SerializedName("AppToken")
    private String appToken;
    @SerializedName("CardToCardTransferParam")
    private CardToCardParam cardToCardAppData;

    /**
     * The server's time of this attempt; set again before each retry.
     */
    @SerializedName("RequestTime")
    public String requestTime;

    /**
     * User name, password and app token are stored exactly as passed, unlike the card fields
     * inside the param object.
     */
    public CardToCardRequest(Context context, String sdkServerUserName, String sdkServerPassword, String appToken, CardToCardParam cardToCardAppData) {
        super(context);
        this.sdkServerUserName = sdkServerUserName;
        this.sdkServerPassword = sdkServerPassword;
        this.appToken = appToken;
        this.cardToCardAppData = cardToCardAppData;
    }

    /**
     * Holds the transfer details written under the CardToCardTransferParam key. Build it first,
     * because the outer constructor only stores the reference.
     */
    public final static class CardToCardParam implements Serializable {
        @SerializedName("SourcePan")
        private String sourcePan;
        @SerializedName("Token")
        private String token;
        @SerializedName("Pin2")
        private String pin2;
        @SerializedName("CVV2")
        private String cvv2;
        @SerializedName("ExpireDate")
        private String expireDate;
        @SerializedName("Amount")
        private String amount;
        @SerializedName("DestinationPan")
        private String destinationPan;
        @SerializedName("MobileNo")
        private String mobileNo;
        @SerializedName("Doer")
        private int doer;
        @SerializedName("MobileIP")
        private String mobileIP;
        @SerializedName("MobileIMEI")
        private String mobileIMEI;
        @SerializedName("MobileOS")
        private String mobileOS;
        @SerializedName("MobileUserAgent")
        private String mobileUserAgent;
        @SerializedName("Status")
        private String status;

        /**
         * The token is the last parameter, though it is the second field serialized. Source and
         * destination PANs, PIN2, CVV2 and expiry date each pass through encrypt. The amount
         * string, token, mobile number and device details are stored as given.
         */
        public CardToCardParam(String sourcePan, String pin2, String cvv2, String expireDate, String amount, String destinationPan, String mobileNo,
                               String mobileIP, String mobileIMEI, String mobileOS, String mobileUserAgent, String status, String token) {
            this.sourcePan = ApiClient.getAuthProvider().encrypt(sourcePan);
            this.token = token;
            this.pin2 = ApiClient.getAuthProvider().encrypt(pin2);
            this.cvv2 = ApiClient.getAuthProvider().encrypt(cvv2);
            this.expireDate = ApiClient.getAuthProvider().encrypt(expireDate);
            this.amount = amount;
            this.destinationPan = ApiClient.getAuthProvider().encrypt(destinationPan);
            this.mobileNo = mobileNo;
            // Doer is set to 1 on every instance; no parameter changes it.
            this.doer = 1;
            this.mobileIP = mobileIP;
            this.mobileIMEI = mobileIMEI;
            this.mobileOS = mobileOS;
            this.mobileUserAgent = mobileUserAgent;
            this.status = status;
        }
    }
}
