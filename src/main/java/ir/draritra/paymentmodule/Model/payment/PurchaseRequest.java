/*
 * Builds a purchase body on top of TerminalRequest. It adds the amount, order id, additional data,
 * a Multiplexing object nested under MultiplexingData, a receipt terminal id, the advice flag and
 * request type 4.
 */
package ir.draritra.paymentmodule.Model.payment;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.request.TerminalRequest;
import ir.draritra.paymentmodule.Multiplexing;

public final class PurchaseRequest extends TerminalRequest {
    @SerializedName("Amount")
    private Long amount;
    @SerializedName("OrderId")
    private String orderId;
    @SerializedName("AdditionalData")
    private String additionalData;
    @SerializedName("MultiplexingData")
    private Multiplexing multiplexingData;
    @SerializedName("ReceiptTerminalId")
    private String receiptTerminalId;
    @SerializedName("RequestType")
    private int requestType;
    @SerializedName("WithAdvice")
    private Boolean withAdvice;

    public PurchaseRequest(Context context, PaymentRequest paymentRequest, String terminalId, String merchantNo, String reagentNo,
                           Long amount, String orderId, String additionalData, Multiplexing multiplexingData, String receiptTerminalId, Boolean withAdvice) {
        super(context, paymentRequest, terminalId, merchantNo, reagentNo);
        // Amount and withAdvice are boxed, so a null passed in is stored as is. The amount comes
        // from its own argument, not from paymentRequest.
        this.amount = amount;
        this.orderId = orderId;
        this.additionalData = additionalData;
        // The Multiplexing object is stored by reference, so changes made to it before
        // serialization appear in the body.
        this.multiplexingData = multiplexingData;
        this.receiptTerminalId = receiptTerminalId;
        // request type code sent for a purchase
        this.requestType = 4;
        this.withAdvice = withAdvice;
    }
}
