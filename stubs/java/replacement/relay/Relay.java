// Stand-in for the DApp bridge (the WebSocket relay that a DApp's connection QR names as "bridge"): every peer that
// opens the same path (the session) gets each text message the other peers of that session send, unchanged. The
// wallet (walletconnect.WalletConnect) and the DApp both connect to it; it keeps the sessions while peers are open.
package replacement.relay;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Relay extends WebSocketServer {
  private final Map<String, Set<WebSocket>> sessions = new ConcurrentHashMap<>();
  private final CountDownLatch started = new CountDownLatch(1);

  /** port 0 picks a free one. */
  public Relay(int port) {
    super(new InetSocketAddress("127.0.0.1", port));
    setReuseAddr(true);
  }

  /** Starts listening and waits until the port is bound. */
  public Relay open() throws InterruptedException {
    start();
    if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("relay did not start");
    return this;
  }

  /** The bridge address of a session, for a connection QR. */
  public String bridge(String session) { return "ws://127.0.0.1:" + getPort() + "/" + session; }

  @Override public void onStart() { started.countDown(); }

  @Override public void onOpen(WebSocket peer, ClientHandshake handshake) {
    sessions.computeIfAbsent(peer.getResourceDescriptor(), k -> ConcurrentHashMap.newKeySet()).add(peer);
  }

  @Override public void onMessage(WebSocket peer, String message) {
    for (WebSocket other : sessions.getOrDefault(peer.getResourceDescriptor(), Set.of()))
      if (other != peer && other.isOpen()) other.send(message);
  }

  @Override public void onClose(WebSocket peer, int code, String reason, boolean remote) {
    Set<WebSocket> peers = sessions.get(peer.getResourceDescriptor());
    if (peers != null) peers.remove(peer);
  }

  @Override public void onError(WebSocket peer, Exception ex) { }

  public static void main(String[] args) throws InterruptedException {
    Relay r = new Relay(args.length > 0 ? Integer.parseInt(args[0]) : 8001).open();
    System.out.println("DApp bridge relay at " + r.bridge("<session>") + " (name it as the bridge of a connection QR)");
  }
}
