/*
 * Builds a bill payment body on top of TerminalRequest, which receives the context, payment
 * request, terminal id, merchant number and reagentNo. This class adds the token, the amount and
 * the request unique id, and fixes the request type at 5. The amount comes from its own argument,
 * not from the payment request.
 */
package ir.draritra.paymentmodule.Model.bill;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.request.TerminalRequest;

public final class BillPaymentRequest extends TerminalRequest {

    @SerializedName("Token")
    String token;
    @SerializedName("Amount")
    long amount;
    @SerializedName("RequestUniqueId")
    public String requestUniqueId;
    /**
     * Public, so a caller can overwrite the code after construction.
     */
    @SerializedName("RequestType")
    public int requestType;

    public BillPaymentRequest(Context context, PaymentRequest paymentRequest, String terminalId, String merchantNo,
                              String reagentNo, String token, long amount, String requestUniqueId) {
        super(context, paymentRequest, terminalId, merchantNo, reagentNo);
        this.token = token;
        this.amount = amount;
        this.requestUniqueId = requestUniqueId;
        // request type code sent for a bill payment
        this.requestType = 5;
    }
}
