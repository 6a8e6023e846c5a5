/*
 * Declares a final class with no fields, constructors or methods.
 */
package ir.draritra.paymentmodule.Model.card;

public final class CardRequest {
}
