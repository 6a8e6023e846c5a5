package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class TerminalIdException extends Exception {

    public TerminalIdException(String message) {
        super(message);
    }
}
