package io.calrerex.messenger.remote.CalrerexInterfaces;

/**
 * Listener receiving two data strings, a success flag, an integer code and a message.
 */
public interface IResendResponse {
    void resendesponse(String data, String data1, boolean isOk, int code, String message);
}
