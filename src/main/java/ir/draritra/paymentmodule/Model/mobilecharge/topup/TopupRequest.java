/*
 * Builds a top-up body on top of TerminalRequest, adding the service code, service category code,
 * target phone number, provider id and two amounts, with the request type fixed at 2.
 */
package ir.draritra.paymentmodule.Model.mobilecharge.topup;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.request.TerminalRequest;

public final class TopupRequest extends TerminalRequest {
    @SerializedName("ServiceCode")
    private int serviceCode;
    @SerializedName("ServiceCategoryCode")
    private int serviceCategoryCode;
    @SerializedName("TopupTargetPhoneNumber")
    private String topupTargetPhoneNumber;
    @SerializedName("Amount")
    private long amount;
    @SerializedName("ChargeAmount")
    private long chargeAmount;
    @SerializedName("ProviderId")
    private String providerId;
    @SerializedName("RequestType")
    private int requestType;

    public TopupRequest(Context context, PaymentRequest paymentRequest, String terminalId, String merchantNo, String reagentNo,
                        int serviceCode, int serviceCategoryCode, String topupTargetPhoneNumber, long amount, long chargeAmount, String providerId) {
        // The terminal id, merchant number and reagentNo go only to TerminalRequest; this class
        // keeps just the top-up fields.
        super(context, paymentRequest, terminalId, merchantNo, reagentNo);
        this.serviceCode = serviceCode;
        this.serviceCategoryCode = serviceCategoryCode;
        this.topupTargetPhoneNumber = topupTargetPhoneNumber;
        // Amount and chargeAmount come from separate arguments and are sent under two keys.
        // Nothing here checks them against each other or against the payment request's amount.
        this.amount = amount;
        this.chargeAmount = chargeAmount;
        this.providerId = providerId;
        // request type code sent for a top-up
        this.requestType = 2;
    }
}
