/*
 * Holds one row for Gson, an IBAN string and a long value mapped to the JSON keys "IbanNumber" and
 * "Value". Being a primitive long, value reads as 0 when the key is absent.
 */
package ir.draritra.paymentmodule;

import com.google.gson.annotations.SerializedName;

public class MultiplexingRow {

    @SerializedName("IbanNumber")
    String ibanNumber;

    @SerializedName("Value")
    long value;

    public MultiplexingRow(String ibanNumber, long value) {
        this.ibanNumber = ibanNumber;
        this.value = value;
    }

    public String getIbanNumber() {
        return ibanNumber;
    }

    public void setIbanNumber(String ibanNumber) {
        this.ibanNumber = ibanNumber;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
