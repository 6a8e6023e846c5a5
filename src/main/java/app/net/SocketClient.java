/*
 * Wraps one WebSocket client and forwards its open, close, error and text events to a
 * SocketListener. Each connect builds and starts a new client, which send and close then use. send
 * remembers the text for one second, and onMessage drops identical incoming text meanwhile.
 */
package app.net;

import android.os.Handler;
import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class SocketClient {

    private WebSocketClient socket;

    /**
     * Volatile because send and the timed reset write it while onMessage reads it on the socket's
     * thread.
     */
    private volatile String        lastMessage = "";
    private SocketListener listener;

    public SocketClient(SocketListener theListener) {

        listener = theListener;
    }

    public void close(){
        try {
            // Before connect, socket is null and the exception is caught and ignored.
            socket.close();
        }catch (Exception ex){

        }
    }

    public void connect(String PORT) {
        Log.i("MyError", "connect");

        try {
            // Fires before the URI is parsed, so an invalid address gives onConnecting followed by
            // onError.
            listener.onConnecting();
            socket = new WebSocketClient(new URI(PORT)) {
                @Override
                public void onError(Exception e) {
                    Log.i("MyError", "onError  :"+e.getMessage());

                    listener.onError();
                }

                @Override
                public void onClose(int i, String s, boolean b) {
                    Log.i("MyError", "onClose");

                    listener.onClose();

                }

                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.i("MyError", "onOpen");

                    listener.onOpen();
                }

                @Override
                public void onMessage(String s) {
                    Log.i("MyError", "message  : " + s);
                    Log.i("SSSLLLL",
                            "messageHolder " + lastMessage + "    message" + s);
                    // Skip the echo of a message this client sent within the last second
                    if (!lastMessage.equals(s)) {
                        Log.i("MyError", "if");
                        listener.onMessage(s);
                    }
                }

            };
            socket.connect();
        } catch (Exception e) {
            Log.i("MyError", "catch" + e.getMessage());

            listener.onError();
        }
    }

    public boolean send(String message) {

        if (socket != null && socket.isOpen()) {

            socket.send(message);

            lastMessage = message;

            // Sending "hi" and receiving "hi" 200 ms later drops it; after 1000 ms it is
            // delivered. new Handler() uses the calling thread's Looper, so send needs such a
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastMessage = "";
                }
            }, 1000);

            return true;
        } else
            return false;
    }

}
