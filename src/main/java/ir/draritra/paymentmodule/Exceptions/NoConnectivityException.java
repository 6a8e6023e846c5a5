package ir.draritra.paymentmodule.Exceptions;

import java.io.IOException;

/**
 * Thrown by ConnectivityInterceptor when there is no active network, so the request is not sent.
 */
public class NoConnectivityException extends IOException {

    public NoConnectivityException() {
        super("No network connection");
    }
}
