package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class AdditionalDataException extends Exception {

    public AdditionalDataException(String message) {
        super(message);
    }
}
