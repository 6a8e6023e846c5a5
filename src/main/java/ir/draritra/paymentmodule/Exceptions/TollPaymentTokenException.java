package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class TollPaymentTokenException extends Exception {

    public TollPaymentTokenException(String message) {
        super(message);
    }
}
