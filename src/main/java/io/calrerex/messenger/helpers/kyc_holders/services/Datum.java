/*
 * Gson fills each field from the snake_case key in its @SerializedName. There are no setters, so
 * values come only from parsing, and a key missing from the response leaves its field null. The
 * branch name comes in English and Persian forms.
 */
package io.calrerex.messenger.helpers.kyc_holders.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One bank branch from the kyc/branch response.
 */
public class Datum {

    @SerializedName("branch_code")
    @Expose
    private String branchCode;
    @SerializedName("branch_public")
    @Expose
    private String branchPublic;
    @SerializedName("branch_name_en")
    @Expose
    private String branchNameEn;
    @SerializedName("branch_name_fa")
    @Expose
    private String branchNameFa;

    public String getBranchCode() {
        return branchCode;
    }

    public String getBranchPublic() {
        return branchPublic;
    }

    public String getBranchNameEn() {
        return branchNameEn;
    }

    public String getBranchNameFa() {
        return branchNameFa;
    }
}
