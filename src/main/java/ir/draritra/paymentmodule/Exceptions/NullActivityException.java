package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class NullActivityException extends Exception {

    public NullActivityException(String message) {
        super(message);
    }
}
