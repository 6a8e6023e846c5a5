/*
 * Carries a single category string under the Category key, stored as passed, on top of what
 * BaseModel takes from the context.
 */
package ir.draritra.paymentmodule.Model.mobilecharge.topup;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

public final class TopupCategoryRequest extends BaseModel {
    @SerializedName("Category")
    private String category;

    public TopupCategoryRequest(Context context, String category) {
        super(context);
        this.category = category;
    }
}
