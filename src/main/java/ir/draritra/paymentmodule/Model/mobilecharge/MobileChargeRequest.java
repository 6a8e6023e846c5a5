/*
 * Builds a mobile charge body on top of TerminalRequest, adding the provider id, the target mobile
 * number, an amount and request type 1.
 */
package ir.draritra.paymentmodule.Model.mobilecharge;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.request.TerminalRequest;

public final class MobileChargeRequest extends TerminalRequest {
    @SerializedName("ProviderId")
    private String providerId;
    @SerializedName("TargetMobileNo")
    private String targetMobileNo;
    @SerializedName("RequestType")
    private int requestType;
    // the charge's price, as BillRequest and TopupRequest send theirs
    @SerializedName("Amount")
    private Long amount;

    public MobileChargeRequest(Context context, PaymentRequest paymentRequest, String terminalId, String merchantNo, String reagentNo, String providerId, String targetMobileNo) {
        super(context, paymentRequest, terminalId, merchantNo, reagentNo);
        this.providerId = providerId;
        this.targetMobileNo = targetMobileNo;
        // The amount is read from the payment request rather than passed as its own argument, so
        // paymentRequest must not be null here.
        this.amount = paymentRequest.amount;
        // request type code sent for a mobile charge
        this.requestType = 1;
    }
}
