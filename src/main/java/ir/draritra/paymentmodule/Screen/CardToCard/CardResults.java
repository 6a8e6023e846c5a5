/*
 * Gson wrapper that reads the "Results" array into card issuers.
 */
package ir.draritra.paymentmodule.Screen.CardToCard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CardResults {

    @SerializedName("Results")
    ArrayList<CardIssuer> results;

}
