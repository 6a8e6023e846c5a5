package ir.draritra.paymentmodule.Exceptions;

/**
 * Thrown by SadadPay when a caller's input fails its check; the message says which.
 */
public class BillException extends Exception {

    public BillException(String message) {
        super(message);
    }
}
