package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class AmountException extends Exception {

    public AmountException(String message) {
        super(message);
    }
}
