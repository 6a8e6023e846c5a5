/*
 * Base for Gson-read payment results: message text, a response code kept as a string, and an
 * external code.
 */
package ir.draritra.paymentmodule.Model.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResultBase implements Serializable {
    @SerializedName("Message")
    public String message;
    @SerializedName("ResponseCode")
    public String responseCode;
    /**
     * Package-private, so only types in this package can read it directly; the others use
     * getExternalResCode.
     */
    @SerializedName("ExternalResCode")
    String externalResCode;

    public String getExternalResCode() {
        return externalResCode;
    }

}
