package ir.draritra.paymentmodule.Model.payment;

import serialization.JsonKey;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.request.TerminalRequest;
import ir.draritra.paymentmodule.Multiplexing;

/**
 * Purchase request body. Terminal, merchant and reagent fields come from TerminalRequest. The JSON
 * keys below are the wire names, so renaming a key changes what is sent.
 */
public final class PurchaseRequest extends TerminalRequest {
    /**
     * Boxed Long and Boolean let callers pass null for amount and withAdvice, unlike the primitive
     * amounts in the top-up and bill requests.
     */
    @JsonKey("Amount")
    private Long amount;
    @JsonKey("OrderId")
    private String orderId;
    @JsonKey("AdditionalData")
    private String additionalData;
    @JsonKey("MultiplexingData")
    private Multiplexing multiplexingData;
    @JsonKey("ReceiptTerminalId")
    private String receiptTerminalId;
    @JsonKey("RequestType")
    private int requestType;
    @JsonKey("WithAdvice")
    private Boolean withAdvice;

    public PurchaseRequest(Context context, PaymentRequest paymentRequest, String terminalId, String merchantNo, String reagentNo,
                           Long amount, String orderId, String additionalData, Multiplexing multiplexingData, String receiptTerminalId, Boolean withAdvice) {
        super(context, paymentRequest, terminalId, merchantNo, reagentNo);
        this.amount = amount;
        this.orderId = orderId;
        this.additionalData = additionalData;
        this.multiplexingData = multiplexingData;
        this.receiptTerminalId = receiptTerminalId;
        // request type code sent for a purchase
        this.requestType = 4;
        this.withAdvice = withAdvice;
    }
}
