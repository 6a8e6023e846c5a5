package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class BuyTokenException extends Exception {

    public BuyTokenException(String message) {
        super(message);
    }
}
