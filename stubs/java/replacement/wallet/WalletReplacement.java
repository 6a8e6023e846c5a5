// Stand-in for the wallet back end that the app talks to and that can't be had (the v4.1.0 API and its test twin,
// /microservice, /directories, /ping, the legacy v2.0.0 API and the federation API on its fixed address): a small
// HTTP server on a loopback port over in-memory state, answering in the shapes the app's clients read. Catalogues
// come from stubs/replacement-wallet-data.json.
package replacement.wallet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class WalletReplacement {
  static final String[] PREFIXES = {"/api/wallet/v4.1.0/", "/api/wallet-test/v4.1.0/", "/microservice/", "/directories/",
      "/wallet/api/v2.0.0/", "/api/", "/ping", "/pay/"};

  private final HttpServer http;
  final Store store = new Store();
  final JsonObject data;
  final Pki pki = new Pki();
  private final V4Routes v4 = new V4Routes(this);
  private final MicroRoutes micro = new MicroRoutes(this);
  private final LegacyRoutes legacy = new LegacyRoutes(this);
  private volatile String originalHost;
  java.util.function.BiFunction<String, String, Long> ledger = (id, code) -> null;
  Consumer<String> funder = id -> System.out.println("wallet replacement: test funding asked for " + id);

  /** Where a paid sale sends the bought tokens: the buyer's account id, "native" or CODE:ISSUER, the amount (negative: taken from the account). */
  public interface Deliverer { void send(String accountId, String asset, String amount); }

  Deliverer deliverer = (id, asset, amount) -> System.out.println("wallet replacement: " + amount + " " + asset + " sold to " + id);

  /** port 0 picks a free one; the catalogues are read from stubs/replacement-wallet-data.json under the working directory. */
  public WalletReplacement(int port) throws IOException { this(port, Paths.get("stubs", "replacement-wallet-data.json")); }

  public WalletReplacement(int port, Path dataFile) throws IOException {
    data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "wallet-replacement"); t.setDaemon(true); return t; }));
  }

  public void start() { http.start(); }

  public void stop() { http.stop(0); }

  public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

  // ---------------------------------------------------------------- for tests

  /** Registers and verifies a phone, as device/register + device/verify would; answers the token for Authorization. */
  public synchronized String register(String phone) {
    Store.Account a = store.account(phone);
    a.verified = true;
    store.login(a);
    return a.token;
  }

  /** Stores a file as the upload route does; answers its hash (the address it is served under). */
  public synchronized String putFile(byte[] content, String mime) { return store.putFile(content, mime); }

  /** A PKI contract over a stored file, as POST pki/contracts makes it (content type "pdf" for a PDF); answers its id. */
  public synchronized String pkiContract(String owner, String title, String file, String... signers) {
    JsonArray list = new JsonArray();
    for (String p : signers) list.add(p);
    return store.pkiContract(owner, title, "", file, list).get("id").getAsString();
  }

  /** Records a signer's signature on a PKI contract, as PUT pki/contracts does. */
  public synchronized void signPkiContract(String id, String signer, String signedHash) {
    for (JsonElement e : store.find("pki", id).getAsJsonArray("signers"))
      if (e.getAsJsonObject().get("signer_public").getAsString().equals(signer)) { e.getAsJsonObject().addProperty("signed_hash", signedHash); e.getAsJsonObject().addProperty("signed_at", Store.now()); }
  }

  /** The one-time code last issued for the phone (device/register), or null. */
  public synchronized String codeFor(String phone) { Store.Account a = store.accounts.get(phone); return a == null ? null : a.code; }

  /** Binds an account id to the phone, as POST federation does, and gives it a federation name ("name*domain") when not null. */
  public synchronized void bindAccount(String phone, String accountId, String stellarAddress) {
    store.account(phone);
    store.owners.put(accountId, phone);
    if (stellarAddress != null) store.names.put(stellarAddress.toLowerCase(java.util.Locale.ROOT), accountId);
  }

  /** Adds a notification to the phone's timeline and to the account id's pending pushes (when accountId is not null). */
  public synchronized void notify(String phone, String accountId, String title, String text) {
    JsonObject n = Store.obj("title", title, "succinct", text, "body", text, "image", "", "url", "", "type", "message", "created_at", Store.now());
    store.list("notifications", phone).add(0, n);
    if (accountId != null) store.list("pending", accountId).add(n);
  }

  /** Publishes a news item to every phone's timeline, as the operator's panel would. */
  public synchronized void publishNews(String title, String text, String url) {
    store.list("news", "all").add(0, Store.obj("title", title, "succinct", text, "body", text, "image", "", "url", url, "type", "news", "created_at", Store.now()));
  }

  /** Sets the phone's gift address, as PATCH device/invitation does (the JVM's HttpURLConnection can't send PATCH, so tests under it set it here). */
  public synchronized void setGiftDestination(String phone, String accountId) { store.account(phone).giftDestination = accountId; }

  /** The push token that the phone's app last sent (POST device/notifications), or null. */
  public synchronized String pushToken(String phone) { Store.Account a = store.accounts.get(phone); return a == null ? null : a.pushToken; }

  /** Approves the phone's direct-debit mandate, as the bank's page would. */
  public synchronized void approveDirectDebit(String phone) { v4.approveMandate(phone); }

  /** Saves the account id's refund information, its IBAN approved (iban_status 0), as PUT federation/refund and the back office would. */
  public synchronized void saveRefundInfo(String accountId, String iban) {
    store.doc("refund-info", accountId).addProperty("iban", iban);
    store.doc("refund-info", accountId).addProperty("iban_status", 0);
  }

  /** What the test-network fund route does with the account id (e.g. a Horizon replacement's createAccount). */
  public synchronized void setFunder(Consumer<String> funder) { this.funder = funder; }

  /** Where paid sales send the bought tokens from the asset's issuer, and take an IRT price back to it (e.g. a Horizon replacement's issue). */
  public synchronized void setDeliverer(Deliverer deliverer) { this.deliverer = deliverer; }

  /** Where the legacy KYC routes read an account's trustline balance of an asset code (stroops, null without a line), e.g. a Horizon replacement. */
  public synchronized void setLedger(java.util.function.BiFunction<String, String, Long> ledger) { this.ledger = ledger; }

  /** A stored record (kind:key, e.g. "refund-info" and an account id), as JSON text, or null. */
  public synchronized String record(String kind, String key) { JsonObject o = store.find(kind, key); return o == null ? null : o.toString(); }

  /** Stores a record (kind:key) from JSON text, as the app's own PUT of that record would (e.g. "refund-info" and an account id). */
  public synchronized void putRecord(String kind, String key, String json) { store.docs.put(kind + ":" + key, JsonParser.parseString(json).getAsJsonObject()); }

  /** The records of a list (kind:key, e.g. "refunds" and a phone), as a JSON array text. */
  public synchronized String records(String kind, String key) { return Store.array(store.list(kind, key)).toString(); }

  /** Publishes a release: the app version the version check offers (latest) and the oldest one it still lets run (minimum). */
  public synchronized void release(String latest, String minimum) { table("version").addProperty("latest", latest); table("version").addProperty("minimum", minimum); }

  /** The payment gateway the sale of an asset goes through from now on ("sadad" unless set; "parsian", "ipg"). */
  public synchronized void saleGateway(String code, String gateway) { table("buy_info").getAsJsonObject(code).addProperty("gateway", gateway); }

  /** The issuers of the catalogue's tokens (each asset but the native one), which the Horizon replacements hold from their start. */
  public Set<String> issuers() {
    Set<String> ids = new LinkedHashSet<>();
    for (JsonElement e : catalogue("assets")) if (!e.getAsJsonObject().get("asset_type").getAsString().equals("native")) ids.add(e.getAsJsonObject().get("issuer").getAsString());
    return ids;
  }

  /** The host that the last request's X-Original-Host header named (the app's server override sets it), or null. */
  public String lastOriginalHost() { return originalHost; }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
    WalletReplacement w = new WalletReplacement(port);
    w.start();
    System.out.println("Wallet back end replacement at " + w.url());
  }

  // ---------------------------------------------------------------- routing

  public void handle(HttpExchange ex) throws IOException {
    try {
      originalHost = ex.getRequestHeaders().getFirst("X-Original-Host");
      String path = ex.getRequestURI().getRawPath(), prefix = null;
      for (String pre : PREFIXES) if (path.startsWith(pre) || (pre.endsWith("/") && path.equals(pre.substring(0, pre.length() - 1)))) { prefix = pre; break; }
      if (prefix == null) { new Call(ex, "/", path.substring(1), url()).fail(404, "Not found"); return; }
      String rest = path.length() > prefix.length() ? path.substring(prefix.length()) : "";
      if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
      rest = Call.dec(rest);
      // the v4 hosts also serve /microservice under the API prefix
      if (prefix.startsWith("/api/wallet") && rest.startsWith("microservice/")) { prefix = prefix + "microservice/"; rest = rest.substring(13); }
      Call c = new Call(ex, prefix, rest, url() + prefix.substring(1));
      c.stringMessage = prefix.endsWith("microservice/");
      synchronized (this) {
        boolean done;
        if (prefix.equals("/ping")) { c.raw(200, "text/plain", "pong".getBytes(StandardCharsets.UTF_8)); done = true; }
        else if (prefix.equals("/pay/")) done = payPage(c);
        else if (prefix.equals("/wallet/api/v2.0.0/") || prefix.equals("/api/")) done = legacy.route(c);
        else if (prefix.endsWith("microservice/") || prefix.equals("/directories/") || rest.startsWith("asset/")) done = micro.route(c);
        else done = v4.route(c);
        if (!done) c.fail(404, "No route for " + c.method + " " + path);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      try { new Call(ex, "/", "", url()).fail(500, String.valueOf(e)); } catch (IOException | RuntimeException ignored) { }
    } finally {
      ex.close();
    }
  }

  /** The bank's page that an order's redirect names (its form pays the order), and the sales contract's page. */
  private boolean payPage(Call c) throws IOException {
    JsonObject order = store.find("order", c.rest);
    String page = c.rest.equals("contract") ? "<p>Sales contract: the tokens are sent to the buyer's account once the order is paid.</p>"
        : order == null ? null : order.has("paid") ? "<p>This order is paid already</p>"
        : c.method.equals("POST") ? "<p>Paid</p>" : "<form method=\"post\"><p>Pay " + order.get("price") + " rials</p><button>Pay</button></form>";
    if (page == null) return false;
    if (order != null && !order.has("paid") && c.method.equals("POST")) paid(order);
    c.raw(200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    return true;
  }

  /** Marks the order paid; a token sale's tokens go to the buyer from the asset's issuer. */
  void paid(JsonObject order) {
    order.addProperty("paid", Store.now());
    order.addProperty("status", "paid");
    JsonObject a = order.has("issuer") ? asset(order.get("code").getAsString()) : null;
    if (a != null) deliver(order.get("recipient").getAsString(), a, order.get("amount").getAsString());
  }

  /** Sends the amount of the catalogue's asset to the account from the asset's issuer (a negative amount takes it back to the issuer). */
  void deliver(String accountId, JsonObject a, String amount) {
    deliverer.send(accountId, a.get("asset_type").getAsString().equals("native") ? "native" : a.get("code").getAsString() + ":" + a.get("issuer").getAsString(), amount);
  }

  /** The account the call's Authorization token belongs to; null after answering 401 when there is none. The test host
   *  answers without one, as an account of no phone: the app sends it the test token, which nothing in the app saves. */
  Store.Account auth(Call c) throws IOException {
    Store.Account a = store.byToken(c.header("Authorization"));
    if (a == null && c.prefix.startsWith("/api/wallet-test/")) a = new Store.Account("");
    if (a == null) c.fail(401, "Unauthorized");
    else c.phone = a.phone;
    return a;
  }

  // ---------------------------------------------------------------- shared helpers

  JsonArray catalogue(String key) { JsonElement e = data.get(key); return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }

  JsonObject table(String key) { JsonElement e = data.get(key); return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }

  JsonObject asset(String code) {
    for (JsonElement e : catalogue("assets")) if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(code))) return e.getAsJsonObject();
    return null;
  }

  /** The receipt shape the app shows after a payment: {payload, dictionary, title, header, footer, html_header, html_footer}. */
  static JsonObject factor(String title, JsonObject payload) {
    JsonObject dict = new JsonObject();
    for (String k : payload.keySet()) dict.addProperty(k, k.replace('_', ' '));
    return Store.obj("payload", payload, "dictionary", dict, "title", title, "header", title, "footer", "",
        "html_header", "<b>" + title + "</b>", "html_footer", "");
  }

  /** A list page's data: {payload[], dictionary, title, header, footer}. */
  static JsonObject listOf(String title, JsonArray items) {
    JsonObject dict = new JsonObject();
    for (JsonElement e : items) for (String k : e.getAsJsonObject().keySet()) dict.addProperty(k, k.replace('_', ' '));
    return Store.obj("payload", items, "dictionary", dict, "title", title, "header", title, "footer", "");
  }
}
