/*
 * Declares an empty final class that has no fields or methods.
 */
package ir.draritra.paymentmodule.Helper;

public final class HelperStub {
}
