/*
 * Gson-mapped pair of strings, one for each JSON key, en and fa. Both fields are marked @Expose,
 * so they are still read and written when Gson is built to handle only exposed fields.
 */
package io.calrerex.messenger.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("en")
    @Expose
    private String en;
    @SerializedName("fa")
    @Expose
    private String fa;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getFa() {
        return fa;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

}
