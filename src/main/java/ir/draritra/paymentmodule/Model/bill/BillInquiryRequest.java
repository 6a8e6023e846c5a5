/*
 * Builds the body of a bill inquiry from the invoice and organ ids passed in, plus an amount that
 * the constructor sets to 1000 on every instance, whatever the caller's context or ids.
 */
package ir.draritra.paymentmodule.Model.bill;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

public final class BillInquiryRequest extends BaseModel {
    @SerializedName("InvoiceId")
    String invoiceId;
    @SerializedName("OrganId")
    String organId;
    @SerializedName("Amount")
    long amount;

    public BillInquiryRequest(Context context, String invoiceId, String organId) {
        super(context);
        this.invoiceId = invoiceId;
        this.organId = organId;
        // fixed amount sent with every inquiry
        this.amount = 1000;
    }
}
