package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class InternetNotAvailableException extends Exception {

    public InternetNotAvailableException(String message) {
        super(message);
    }
}
