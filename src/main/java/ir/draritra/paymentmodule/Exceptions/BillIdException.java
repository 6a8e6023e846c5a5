package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class BillIdException extends Exception {

    public BillIdException(String message) {
        super(message);
    }
}
