/*
 * Serves as a Gson data holder that pairs a type string with a list of rows. The two fields map to
 * the JSON keys "Type" and "MultiplexingRows" through SerializedName.
 */
package ir.draritra.paymentmodule;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Multiplexing {

    @SerializedName("Type")
    String type;

    @SerializedName("MultiplexingRows")
    ArrayList<MultiplexingRow> multiplexingRows;

    public Multiplexing(String type, ArrayList<MultiplexingRow> multiplexingRows) {
        this.type = type;
        this.multiplexingRows = multiplexingRows;
    }

    /**
     * Returns the stored list reference itself, so changes made through it show up in this object.
     */
    public ArrayList<MultiplexingRow> getMultiplexingRows() {
        return multiplexingRows;
    }

    public void setMultiplexingRows(ArrayList<MultiplexingRow> multiplexingRows) {
        this.multiplexingRows = multiplexingRows;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
