package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class ReceiptLogoException extends Exception {

    public ReceiptLogoException(String message) {
        super(message);
    }
}
