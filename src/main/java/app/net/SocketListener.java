/*
 * Receives SocketClient's connecting, open, message, error and close events.
 */
package app.net;

public interface SocketListener {

    public void onMessage(String message);
    public void onOpen();
    public void onError();
    public void onConnecting();
    public void onClose();

}
