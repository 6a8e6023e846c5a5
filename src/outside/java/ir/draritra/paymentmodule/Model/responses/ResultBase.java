package ir.draritra.paymentmodule.Model.responses;

import annotation.SerialName;

/**
 * The response codes are strings here. Some other responses carry an int responseCode instead.
 */
public class ResultBase {
    @SerialName(name = "Message")
    public String message;
    @SerialName(name = "ResponseCode")
    public String responseCode;
    /**
     * Package-private, so code outside this package reads it only through the getter.
     */
    @SerialName(name = "ExternalResCode")
    String externalResCode;

    public String getExternalResCode() {
        return externalResCode;
    }

}
