package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class ChargePhoneTargetException extends Exception {

    public ChargePhoneTargetException(String message) {
        super(message);
    }
}
