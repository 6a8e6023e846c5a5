package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class MerchantIdException extends Exception {

    public MerchantIdException(String message) {
        super(message);
    }
}
