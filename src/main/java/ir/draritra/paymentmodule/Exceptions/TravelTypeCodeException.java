package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class TravelTypeCodeException extends Exception {

    public TravelTypeCodeException(String message) {
        super(message);
    }
}
