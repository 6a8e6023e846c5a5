/*
 * Builds a bill verification body carrying the token, the inquiry token and the request unique id,
 * each stored as passed with no encryption. The fields are package-private with no setters, so
 * only code in this package can change them after construction.
 */
package ir.draritra.paymentmodule.Model.bill;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

public final class BillVerifyRequest extends BaseModel {
    @SerializedName("Token")
    String token;
    @SerializedName("InquiryToken")
    String inquiryToken;
    @SerializedName("RequestUniqueId")
    String requestUniqueId;

    public BillVerifyRequest(Context context, String token, String inquiryToken, String requestUniqueId) {
        super(context);
        this.token = token;
        this.inquiryToken = inquiryToken;
        this.requestUniqueId = requestUniqueId;
    }
}
