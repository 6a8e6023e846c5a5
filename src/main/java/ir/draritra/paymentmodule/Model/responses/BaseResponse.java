/*
 * Common Gson reply shape: a numeric error code and an array of message strings.
 */
package ir.draritra.paymentmodule.Model.responses;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("ErrorCode")
    public int errorCode;
    @SerializedName("Messages")
    public String[] messages;

}
