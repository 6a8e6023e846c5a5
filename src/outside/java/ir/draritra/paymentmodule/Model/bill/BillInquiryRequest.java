package ir.draritra.paymentmodule.Model.bill;

import serialization.JsonKey;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

/**
 * Bill inquiry by invoice and organ id. Callers cannot supply an amount, because the constructor
 * sets it.
 */
public final class BillInquiryRequest extends BaseModel {
    @JsonKey("InvoiceId")
    String invoiceId;
    @JsonKey("OrganId")
    String organId;
    @JsonKey("Amount")
    long amount;

    public BillInquiryRequest(Context context, String invoiceId, String organId) {
        super(context);
        this.invoiceId = invoiceId;
        this.organId = organId;
        // fixed amount sent with every inquiry
        this.amount = 1000;
    }
}
