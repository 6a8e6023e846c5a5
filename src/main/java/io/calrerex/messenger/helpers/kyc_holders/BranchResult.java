/*
 * Gson model for a response holding a res string and a list of records under the JSON key "data".
 */
package io.calrerex.messenger.helpers.kyc_holders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BranchResult {

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    @SerializedName("res")
    @Expose
    private String res;
    /**
     * The element type is Datum from the services subpackage, not the Datum class in this package;
     * data stays null when the JSON lacks the key.
     */
    @SerializedName("data")
    @Expose
    private java.util.List<io.calrerex.messenger.helpers.kyc_holders.services.Datum> data = null;

    public List<io.calrerex.messenger.helpers.kyc_holders.services.Datum> getData() {
        return data;
    }

    public void setData(List<io.calrerex.messenger.helpers.kyc_holders.services.Datum> data) {
        this.data = data;
    }
}
