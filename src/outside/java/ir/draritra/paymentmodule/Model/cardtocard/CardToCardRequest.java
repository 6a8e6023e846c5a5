package ir.draritra.paymentmodule.Model.cardtocard;

import serialization.JsonKey;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;
import ir.draritra.paymentmodule.Rest.ApiClient;

import java.io.Serializable;

/**
 * Card-to-card transfer request. It holds the SDK server credentials and app token, with the
 * transfer details nested under "CardToCardTransferParam".
 */
public final class CardToCardRequest extends BaseModel implements Serializable {
    @JsonKey("SdkServerUserName")
    private String sdkServerUserName;
    @JsonKey("SdkServerPassword")
    private String sdkServerPassword;
    @JsonKey("AppToken")
    private String appToken;
    @JsonKey("CardToCardTransferParam")
    private CardToCardParam cardToCardAppData;

    public CardToCardRequest(Context context, String sdkServerUserName, String sdkServerPassword, String appToken, CardToCardParam cardToCardAppData) {
        super(context);
        this.sdkServerUserName = sdkServerUserName;
        this.sdkServerPassword = sdkServerPassword;
        this.appToken = appToken;
        this.cardToCardAppData = cardToCardAppData;
    }

    /**
     * Transfer details. Source and destination card numbers, PIN2, CVV2 and expiry are encrypted
     * at construction. Token, amount, mobile and device fields are kept as given.
     */
    public final static class CardToCardParam implements Serializable {
        @JsonKey("SourcePan")
        private String sourcePan;
        @JsonKey("Token")
        private String token;
        @JsonKey("Pin2")
        private String pin2;
        @JsonKey("CVV2")
        private String cvv2;
        @JsonKey("ExpireDate")
        private String expireDate;
        /**
         * Amount is a String here, while the other requests send numeric amounts.
         */
        @JsonKey("Amount")
        private String amount;
        @JsonKey("DestinationPan")
        private String destinationPan;
        @JsonKey("MobileNo")
        private String mobileNo;
        @JsonKey("Doer")
        private int doer;
        @JsonKey("MobileIP")
        private String mobileIP;
        @JsonKey("MobileIMEI")
        private String mobileIMEI;
        @JsonKey("MobileOS")
        private String mobileOS;
        @JsonKey("MobileUserAgent")
        private String mobileUserAgent;
        @JsonKey("Status")
        private String status;

        /**
         * Argument order differs from field order: token is the last argument, so positional
         * callers must not mix it up with sourcePan.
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
            // doer is always 1 because no argument sets it.
            this.doer = 1;
            this.mobileIP = mobileIP;
            this.mobileIMEI = mobileIMEI;
            this.mobileOS = mobileOS;
            this.mobileUserAgent = mobileUserAgent;
            this.status = status;
        }
    }
}
