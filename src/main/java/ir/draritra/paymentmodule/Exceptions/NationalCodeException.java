package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class NationalCodeException extends Exception {

    public NationalCodeException(String message) {
        super(message);
    }
}
