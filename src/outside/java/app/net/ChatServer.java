package app.net;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import ro.c_2;
import yo.a_2;

public class ChatServer extends ap.b_2 {

    private ServerListener listener;
    /**
     * Only the most recently opened connection is kept, and it stays null until one opens.
     * sendText and close act on it alone.
     */
    private c_2             connection;

    private static ChatServer instance;

    public ChatServer(int port, ServerListener serverListener) throws UnknownHostException {
        super(new InetSocketAddress(port));
        listener = serverListener;
    }

    public boolean sendText(String text) {

        if (connection != null) {
            connection.a(text);
            return true;
        } else
            return false;
    }

    /**
     * If any step throws, including on a null connection, the later steps are skipped without
     * notice.
     */
    public void close() {
        try {
            connection.close();
            A0();

            instance = null;
            // This sets the interrupt flag of whichever thread called close.
            Thread.currentThread().interrupt();
        } catch (Exception e) {

        }
    }

    @Override
    public void m0(c_2 conn, int code, String reason, boolean remote) {

        Q(conn + " has left the room!");
        Log.i("MyError", "has left the room!");

        listener.onClose();
    }

    @Override
    public void q0(c_2 conn, Exception ex) {

        ex.printStackTrace();

        if (conn != null) {

            Log.i("MyError", "error1 : " + ex.toString());

        }

        try {
            // conn may be null here. The resulting exception lands in the catch, which reports the
            // connection as closed.
            listener.onConnectionFailed(conn.isClosed());
        } catch (Exception e) {
            listener.onConnectionFailed(true);
        }

    }

    @Override
    public void r0(c_2 conn, String message) {
        Q(message);
        Log.i("MyError", conn + ": " + message);
        listener.onMessage(message);
    }

    @Override
    public void s0(c_2 conn, ByteBuffer message) {
        V(message.array());
        Log.i("MyError", conn + ": " + message);
    }

    @Override
    public void t0(c_2 conn, a_2 handshake) {
        Log.i("MyError", "onOpen started!");

        Log.i("MyError", conn.s().getAddress().getHostAddress() + " entered the room!");

        connection = conn;

        listener.onOpen();

    }

    @Override
    public void u0() {
        Log.i("MyError", "Server started!");

        F(0);
        F(100);

        listener.onStart();

    }

}
