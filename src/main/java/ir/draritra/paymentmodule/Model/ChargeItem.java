package ir.draritra.paymentmodule.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the charge catalogue: an operator and the charge amounts it sells.
 */
public class ChargeItem implements Serializable {
    @SerializedName("ProviderId")
    private String providerId;
    @SerializedName("ChargeAmount")
    private long[] chargeAmount;

    public String getProviderId() {
        return providerId;
    }

    public long[] getChargeAmount() {
        return chargeAmount;
    }
}
