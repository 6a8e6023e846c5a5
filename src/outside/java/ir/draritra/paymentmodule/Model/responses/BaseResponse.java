package ir.draritra.paymentmodule.Model.responses;

import annotation.SerialName;

public class BaseResponse {
    /**
     * A primitive, so it reads 0 rather than null if never set.
     */
    @SerialName(name = "ErrorCode")
    public int errorCode;
    /**
     * May be null when the key is never set.
     */
    @SerialName(name = "Messages")
    public String[] messages;

}
