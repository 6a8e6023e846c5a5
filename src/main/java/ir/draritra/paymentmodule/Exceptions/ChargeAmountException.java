package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class ChargeAmountException extends Exception {

    public ChargeAmountException(String message) {
        super(message);
    }
}
