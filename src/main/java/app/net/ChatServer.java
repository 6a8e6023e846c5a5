/*
 * Runs a WebSocket server on a port that relays each received text or binary message to all
 * connected clients and reports events to a ServerListener. onOpen stores the newest connection,
 * which sendText and close then use. Text messages also reach the listener; binary ones are only
 * relayed.
 */
package app.net;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatServer extends WebSocketServer {

    private ServerListener listener;
    /**
     * Only the most recently opened connection is kept; it is null until one opens and after it closes.
     * sendText and close act on it alone.
     */
    private WebSocket             connection;

    private static ChatServer instance;

    public ChatServer(int port, ServerListener serverListener) throws UnknownHostException {
        super(new InetSocketAddress(port));
        listener = serverListener;
    }

    /**
     * Returns false without sending when no connection is stored, so callers learn whether the
     * text went out.
     */
    public boolean sendText(String text) {

        if (connection != null) {
            connection.send(text);
            return true;
        } else
            return false;
    }

    /**
     * If any step throws, the later steps are skipped without
     * notice.
     */
    public void close() {
        try {
            if (connection != null)
                connection.close();
            stop();

            instance = null;
        } catch (InterruptedException e) {
            // This restores the interrupt flag if stop was interrupted.
            Thread.currentThread().interrupt();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {

        // Clears the stored connection only if it is the one closing: with clients A then B open,
        // A leaving keeps B as the target of sendText.
        if (conn == connection)
            connection = null;

        broadcast(conn + " has left the room!");
        Log.i("MyError", "has left the room!");

        listener.onClose();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {

        ex.printStackTrace();

        if (conn != null) {

            Log.i("MyError", "error1 : " + ex.toString());

        }

        try {
            // conn may be null for server-wide errors; then isClosed throws and the catch reports
            // the connection as closed.
            listener.onConnectionFailed(conn.isClosed());
        } catch (Exception e) {
            listener.onConnectionFailed(true);
        }

    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // The sender is among the recipients, so it gets its own message back.
        broadcast(message);
        Log.i("MyError", conn + ": " + message);
        listener.onMessage(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        broadcast(message.array());
        Log.i("MyError", conn + ": " + message);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Log.i("MyError", "onOpen started!");

        Log.i("MyError", conn.getRemoteSocketAddress().getAddress().getHostAddress() + " entered the room!");

        // Replaces any earlier stored connection; earlier clients stay connected and still receive
        // broadcasts.
        connection = conn;

        listener.onOpen();

    }

    @Override
    public void onStart() {
        Log.i("MyError", "Server started!");

        // Sets the lost-connection check to 100 seconds before telling the listener the server is
        // ready.
        setConnectionLostTimeout(0);
        setConnectionLostTimeout(100);

        listener.onStart();

    }

}
