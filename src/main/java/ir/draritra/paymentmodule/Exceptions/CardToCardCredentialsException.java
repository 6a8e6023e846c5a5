package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class CardToCardCredentialsException extends Exception {

    public CardToCardCredentialsException(String message) {
        super(message);
    }
}
