package io.calrerex.messenger.helpers.kyc_holders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the kyc/bank response: the list of banks under "data".
 */
public class BankResult {

    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }
}
