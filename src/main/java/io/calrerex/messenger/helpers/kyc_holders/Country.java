/*
 * Gson maps each JSON key named in @SerializedName onto its field; with no setters, only parsing
 * fills a Country. The alpha3Code field holds the three-letter country code.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the kyc/country list.
 */
public class Country {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("nativeName")
    @Expose
    private String nativeName;
    @SerializedName("alpha3Code")
    @Expose
    private String alpha3Code;

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public String getAlpha3Code() {
        return alpha3Code;
    }
}
