package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class ReceiptDescriptionException extends Exception {

    public ReceiptDescriptionException(String message) {
        super(message);
    }
}
