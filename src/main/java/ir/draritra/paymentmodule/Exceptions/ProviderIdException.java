package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class ProviderIdException extends Exception {

    public ProviderIdException(String message) {
        super(message);
    }
}
