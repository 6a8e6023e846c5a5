package ir.draritra.paymentmodule.Model.activation;

import serialization.JsonKey;

/**
 * Terminal and merchant pair. Unlike the requests, it has no Context or BaseModel fields.
 */
public final class TerminalMerchantInfo {
    @JsonKey("TerminalId")
    private String TerminalId;
    @JsonKey("MerchantNo")
    private String MerchantNo;

    public TerminalMerchantInfo(String terminalId, String merchantNo) {
        this.TerminalId = terminalId;
        this.MerchantNo = merchantNo;
    }
}
