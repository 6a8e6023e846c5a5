package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class PayIdException extends Exception {

    public PayIdException(String message) {
        super(message);
    }
}
