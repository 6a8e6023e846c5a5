package ir.draritra.paymentmodule.Model.requests;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

/**
 * Verifies a request the gateway accepted, by its token, order id and reference number. requestType says
 * what is verified (1 charge, 2 top-up, 3 bill, 4 buy, 5 organization payment); the verify callbacks keep
 * it to send again on a retry.
 */
public final class VerifyRequest extends BaseModel {
    @SerializedName("Token")
    String token;
    @SerializedName("OrderId")
    String orderId;
    @SerializedName("ReferenceNumber")
    String referenceNumber;
    @SerializedName("RequestType")
    int requestType;
    @SerializedName("WithToken")
    boolean withToken;
    @SerializedName("DirectPayment")
    boolean directPayment;
    @SerializedName("TerminalId")
    String terminalId;
    @SerializedName("MerchantNo")
    String merchantNo;
    /**
     * The server's time of this attempt; set again before each retry.
     */
    @SerializedName("Timestamp")
    public long timestamp;

    public VerifyRequest(Context context, String token, String orderId, String referenceNumber, int requestType,
                         boolean withToken, boolean directPayment, String terminalId, String merchantNo) {
        super(context);
        this.token = token;
        this.orderId = orderId;
        this.referenceNumber = referenceNumber;
        this.requestType = requestType;
        this.withToken = withToken;
        this.directPayment = directPayment;
        this.terminalId = terminalId;
        this.merchantNo = merchantNo;
    }
}
