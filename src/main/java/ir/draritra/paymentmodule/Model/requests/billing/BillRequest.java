package ir.draritra.paymentmodule.Model.requests.billing;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.request.TerminalRequest;

/**
 * Bill payment by bill id and payment id. The amount is the bill's own, sent as the payment request's
 * amount; billIdPrefix is the number BillUtils.parseBillIdPrefix reads from the bill id.
 */
public final class BillRequest extends TerminalRequest {
    @SerializedName("PayId")
    private String payId;
    @SerializedName("BillId")
    private String billId;
    @SerializedName("BillIdPrefix")
    private long billIdPrefix;
    @SerializedName("Amount")
    private Long amount;
    @SerializedName("RequestType")
    private int requestType;

    public BillRequest(Context context, PaymentRequest paymentRequest, String terminalId, String merchantNo, String reagentNo,
                       String payId, String billId, long billIdPrefix) {
        super(context, paymentRequest, terminalId, merchantNo, reagentNo);
        this.payId = payId;
        this.billId = billId;
        this.billIdPrefix = billIdPrefix;
        this.amount = paymentRequest.amount;
        // request type code sent for a bill
        this.requestType = 3;
    }
}
