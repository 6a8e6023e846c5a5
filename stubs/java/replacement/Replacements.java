// Stand-in for the servers the app talks to (wallet back end, Horizon live and test, the payment module's card gateways): one loopback address for the
// app's SharedPreferencesHandler SERVER_OVERRIDE setting, which hands each request to the right replacement.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import replacement.gateway.GatewayReplacement;
import replacement.horizon.HorizonReplacement;
import replacement.wallet.WalletReplacement;

public final class Replacements {
  public final WalletReplacement wallet;
  public final HorizonReplacement horizonLive, horizonTest;
  public final GatewayReplacement gateway = new GatewayReplacement();
  /** The foundation account, which the app's crowdfunding agreement sets as the inflation destination. */
  public static final String FOUNDATION = "GCGX6HG346FYLVVLFQXO6KIS7CXW6TA2U5LY5FVHAI6UULDJRI2WMXXI";
  private final HttpServer http;

  /** port 0 picks a free one. The replacements behind it listen on free ports of their own. */
  public Replacements(int port) throws IOException {
    wallet = new WalletReplacement(0);
    horizonLive = new HorizonReplacement(0, false);
    horizonTest = new HorizonReplacement(0, true);
    for (String issuer : wallet.issuers()) { horizonLive.createAccount(issuer, "100"); horizonTest.createAccount(issuer, "100"); }
    horizonLive.createAccount(FOUNDATION, "100");
    horizonTest.createAccount(FOUNDATION, "100");
    wallet.setFunder(id -> horizonTest.createAccount(id, "10000"));
    wallet.setLedger(horizonLive::trustBalance);
    wallet.setDeliverer(horizonLive::issue);
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "replacements"); t.setDaemon(true); return t; }));
  }

  public void start() { wallet.start(); horizonLive.start(); horizonTest.start(); http.start(); }

  public void stop() { http.stop(0); wallet.stop(); horizonLive.stop(); horizonTest.stop(); }

  /** The address to save as the app's server override. */
  public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

  // Horizon is proxied under the wallet host (.../v4.1.0/horizon/...) and answers federation and friendbot;
  // "wallet-test" in the path or friendbot selects the test network. Everything else is the wallet back end.
  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String host = ex.getRequestHeaders().getFirst("X-Original-Host");
    if (host != null && host.endsWith(".gateway.example")) {   // gateway.example itself is the wallet back end (W10)
      gateway.handle(ex);
      return;
    }
    boolean horizon = path.contains("/horizon/") || path.startsWith("/.well-known/stellar.toml")
        || path.equals("/federation") || path.equals("/friendbot");
    if (!horizon) {
      wallet.handle(ex);
    } else if (path.contains("wallet-test") || path.equals("/friendbot")) {
      horizonTest.handle(ex);
    } else {
      horizonLive.handle(ex);
    }
  }

  public static void main(String[] args) throws IOException {
    Replacements r = new Replacements(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
    r.start();
    System.out.println("Replacement servers at " + r.url() + " (set it as the app's server override)");
  }
}
