/*
 * Receives ChatServer's start, open, close, text message and connection-failure events.
 */
package app.net;

public interface ServerListener {

    public void onMessage(String message);
    public void onOpen();
    public void onClose();
    public void onStart();
    public void onConnectionFailed(boolean isClosed);

}
