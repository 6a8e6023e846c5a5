/*
 * Collects the error labels for network, connection, time-out, parsing and server failures,
 * together with numeric codes for four of those kinds.
 */
package io.calrerex.messenger.helpers;

public class BambooConsts {

    public static final String ERROR_NETWORK = "NETWORK ERROR";
    public static final String ERROR_CONNECTION = "CONNECTION ERROR";
    public static final String ERROR_TIME_OUT = "TIME OUT ERROR";
    public static final String ERROR_PARSING = "PROCESS DATA ERROR";
    public static final String ERROR_SERVER = "SERVER ERROR";

    public static int NETWORK_ERROR_CODE = 1;
    public static int TIME_OUT_ERROR_CODE = 2;
    public static int PARSING_DATA_ERROR_CODE = 3;
    /**
     * The server code is 0, and no code is defined for the connection label.
     */
    public static int SERVER_ERROR_CODE = 0;
}
