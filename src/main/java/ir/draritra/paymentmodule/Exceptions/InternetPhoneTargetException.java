package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class InternetPhoneTargetException extends Exception {

    public InternetPhoneTargetException(String message) {
        super(message);
    }
}
