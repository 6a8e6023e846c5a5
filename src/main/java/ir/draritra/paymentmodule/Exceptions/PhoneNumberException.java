package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class PhoneNumberException extends Exception {

    public PhoneNumberException(String message) {
        super(message);
    }
}
