/*
 * Pairs a terminal id with a merchant number, written under the TerminalId and MerchantNo keys;
 * both are set once in the constructor and have no getters or setters.
 */
package ir.draritra.paymentmodule.Model.activation;

import com.google.gson.annotations.SerializedName;

public final class TerminalMerchantInfo {
    @SerializedName("TerminalId")
    private String TerminalId;
    @SerializedName("MerchantNo")
    private String MerchantNo;

    public TerminalMerchantInfo(String terminalId, String merchantNo) {
        this.TerminalId = terminalId;
        this.MerchantNo = merchantNo;
    }
}
