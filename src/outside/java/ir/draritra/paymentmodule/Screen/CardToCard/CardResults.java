package ir.draritra.paymentmodule.Screen.CardToCard;

import java.util.ArrayList;

/**
 * Bank list response. results holds the issuers, and the view can receive null in place of the
 * whole object.
 */
public class CardResults {

    @a.c_2(a = "Results")
    ArrayList<CardIssuer> results;

}
