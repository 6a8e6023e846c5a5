package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class ChargeNotAvailableException extends Exception {

    public ChargeNotAvailableException(String message) {
        super(message);
    }
}
