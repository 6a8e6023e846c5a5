// Stand-in for the Horizon server that the app talks to and that can't be had (with its federation server, its
// stellar.toml and the test network's friendbot): a small HTTP server on a loopback port over an in-memory ledger,
// answering in Horizon's JSON shapes.
package replacement.horizon;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Serves Horizon-shaped JSON over HTTP from an in-memory Ledger. handle strips an optional
 * "/horizon/" prefix and sends POST /transactions to the ledger's submit. It runs every GET route
 * while holding the ledger's monitor. Lists go through page, which sorts records by numeric key
 * and cuts them by cursor and limit, and linked, which adds absolute _links that point at this
 * server. Federation names live in a separate map keyed by the lower-cased name, and createAccount
 * and issue fill the ledger directly, without a transaction.
 */
public final class HorizonReplacement {
  public static final String LIVE = "Calrerex Foundation, Feb 2019", TEST = "Calrerex-NET";

  private final HttpServer http;
  private final Ledger ledger;
  private final boolean test;
  private final Map<String, String> names = new ConcurrentHashMap<>();   // "name*domain" -> account id
  private final Gson gson = new Gson();

  /** port 0 picks a free one; test selects the test network (and friendbot). */
  public HorizonReplacement(int port, boolean test) throws IOException {
    this.test = test;
    ledger = new Ledger(test ? TEST : LIVE);
    // The server binds to the loopback address only, so unlike a public Horizon it cannot be
    // reached from other hosts.
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "horizon-replacement"); t.setDaemon(true); return t; }));
  }

  public void start() { http.start(); }

  public void stop() { http.stop(0); }

  public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

  public String networkPassphrase() { return ledger.network.getNetworkPassphrase(); }

  /** Creates the account with a native starting balance (decimal, e.g. "100") sent from the network's root account. */
  public void createAccount(String accountId, String xlm) {
    Ledger.Outcome o = ledger.fund(accountId, xlm);
    if (o.status != 200) throw new IllegalStateException(o.body.toString());
  }

  /** Deposits `amount` of CODE:ISSUER (or "native") with an account, as the token's anchor would: the issuer account is
   *  created when missing and an authorized trust line opened when the account has none. */
  public void issue(String accountId, String asset, String amount) {
    if (Ledger.isNative(asset) && ledger.acct(accountId) == null) { createAccount(accountId, amount); return; }
    if (!Ledger.isNative(asset) && ledger.acct(Ledger.issuer(asset)) == null) createAccount(Ledger.issuer(asset), "100");
    ledger.issue(accountId, asset, amount);
  }

  /** The account's balance (stroops) on its first trustline of the asset code, or null without such a line. */
  public synchronized Long trustBalance(String accountId, String code) {
    Ledger.Acct a = ledger.acct(accountId);
    if (a != null) for (Ledger.Line l : a.lines.values()) if (l.asset.startsWith(code + ":")) return l.balance;
    return null;
  }

  /** The account as "balance master=weight {signer=weight}", or null when it doesn't exist. */
  public synchronized String account(String accountId) {
    Ledger.Acct a = ledger.acct(accountId);
    return a == null ? null : a.balance + " master=" + a.master + " " + a.signers;
  }

  /** Registers a federation name ("name*domain") for an account. */
  public void registerName(String stellarAddress, String accountId) { names.put(stellarAddress.toLowerCase(Locale.ROOT), accountId); }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
    boolean test = args.length > 1 && args[1].equalsIgnoreCase("test");
    HorizonReplacement h = new HorizonReplacement(port, test);
    h.start();
    System.out.println("Horizon replacement (" + h.networkPassphrase() + ") at " + h.url());
  }

  // ---------------------------------------------------------------- routing

  public void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getRawPath();
      int h = path.indexOf("/horizon/");
      String prefix = h >= 0 ? path.substring(0, h + 9) : "/";
      String rest = path.substring(prefix.length());
      if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
      String base = url() + prefix.substring(1);
      Map<String, String> q = query(ex.getRequestURI().getRawQuery());
      String[] p = rest.isEmpty() ? new String[0] : rest.split("/");
      String method = ex.getRequestMethod();
      if (method.equals("POST") && rest.equals("transactions")) {
        submit(ex, base);
        return;
      }
      if (!method.equals("GET")) { problem(ex, 405, "method_not_allowed", "Method Not Allowed"); return; }
      synchronized (ledger) {
        route(ex, p, q, base, rest);
      }
    } catch (RuntimeException e) {
      problem(ex, 500, "server_error", String.valueOf(e));
    } finally {
      ex.close();
    }
  }

  private void route(HttpExchange ex, String[] p, Map<String, String> q, String base, String rest) throws IOException {
    String self = base + rest;
    if (p.length == 0) { send(ex, 200, root(base)); return; }
    switch (p[0]) {
      case "fee_stats": send(ex, 200, feeStats()); return;
      // Anything after "ledgers" is ignored: /ledgers/{sequence} and its transactions link both
      // give the page of all ledgers, where Horizon gives that one ledger or its transactions.
      case "ledgers": send(ex, 200, page(ledger.ledgers, r -> true, q, self, "ledger", base)); return;
      case ".well-known":
        byte[] toml = ("FEDERATION_SERVER=\"" + base + "federation\"\nHORIZON_URL=\"" + base + "\"\nNETWORK_PASSPHRASE=\""
            + networkPassphrase() + "\"\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(200, toml.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(toml); }
        return;
      case "federation": federation(ex, q); return;
      case "friendbot":
        if (!test) { problem(ex, 404, "not_found", "Resource Missing"); return; }
        if (q.get("addr") == null) { problem(ex, 400, "bad_request", "Bad Request"); return; }
        Ledger.Outcome f = ledger.fund(q.get("addr"), "10000");
        send(ex, f.status, f.body);
        return;
      case "accounts":
        if (p.length == 1) {
          String signer = q.get("signer");
          List<JsonObject> list = new ArrayList<>();
          // With no signer parameter every account is listed, where Horizon answers 400 unless a
          // filter such as signer or asset is given.
          for (Ledger.Acct a : ledger.accounts.values())
            if (signer == null || a.id.equals(signer) || a.signers.containsKey(signer)) list.add(account(a, base));
          send(ex, 200, pageOf(list, self, q));
          return;
        }
        accountRoute(ex, p, q, base, self);
        return;
      case "offers":
        if (p.length == 2) {
          Ledger.Offer o = parseLong(p[1]) == null ? null : ledger.offers.get(parseLong(p[1]));
          if (o == null) notFound(ex); else send(ex, 200, offer(o, base));
          return;
        }
        send(ex, 200, offers(o -> (q.get("seller") == null || o.seller.equals(q.get("seller")))
            && (q.get("selling_asset_type") == null || o.selling.equals(asset(q, "selling_")))
            && (q.get("buying_asset_type") == null || o.buying.equals(asset(q, "buying_"))), q, self, base));
        return;
      case "order_book": send(ex, 200, orderBook(asset(q, "selling_"), asset(q, "buying_"), intParam(q, "limit", 20))); return;
      case "trades": send(ex, 200, trades(r -> true, q, self, base)); return;
      case "transactions":
        if (p.length == 1) { send(ex, 200, page(ledger.txs, r -> true, q, self, "transaction", base)); return; }
        for (Ledger.Rec r : ledger.txs) if (r.json.get("hash").getAsString().equals(p[1])) {
          if (p.length == 3 && p[2].equals("operations")) { send(ex, 200, page(ledger.ops, o -> o.json.get("transaction_hash").getAsString().equals(p[1]), q, self, "operation", base)); return; }
          if (p.length == 3 && p[2].equals("effects")) { send(ex, 200, page(ledger.effects, e -> hashOfOp(e.key / 1000).equals(p[1]), q, self, "effect", base)); return; }
          send(ex, 200, linked(r, "transaction", base));
          return;
        }
        notFound(ex);
        return;
      case "operations":
        if (p.length == 1) { send(ex, 200, page(ledger.ops, r -> true, q, self, "operation", base)); return; }
        Long id = parseLong(p[1]);
        if (p.length == 3 && p[2].equals("effects")) { send(ex, 200, page(ledger.effects, e -> id != null && e.key / 1000 == id, q, self, "effect", base)); return; }
        for (Ledger.Rec r : ledger.ops) if (id != null && r.key == id) { send(ex, 200, linked(r, "operation", base)); return; }
        notFound(ex);
        return;
      case "effects": send(ex, 200, page(ledger.effects, effectFilter(q, null), q, self, "effect", base)); return;
      case "payments": send(ex, 200, page(ledger.ops, HorizonReplacement::isPayment, q, self, "operation", base)); return;
      default: notFound(ex);
    }
  }

  private void accountRoute(HttpExchange ex, String[] p, Map<String, String> q, String base, String self) throws IOException {
    String id = p[1];
    Ledger.Acct a = ledger.acct(id);
    if (p.length == 2) {
      if (a == null) notFound(ex); else send(ex, 200, account(a, base));
      return;
    }
    switch (p[2]) {
      case "offers": send(ex, 200, offers(o -> o.seller.equals(id), q, self, base)); return;
      case "trades": send(ex, 200, trades(r -> r.accounts.contains(id), q, self, base)); return;
      case "effects": send(ex, 200, page(ledger.effects, effectFilter(q, id), q, self, "effect", base)); return;
      case "operations": send(ex, 200, page(ledger.ops, r -> r.accounts.contains(id), q, self, "operation", base)); return;
      case "payments": send(ex, 200, page(ledger.ops, r -> r.accounts.contains(id) && isPayment(r), q, self, "operation", base)); return;
      case "transactions": send(ex, 200, page(ledger.txs, r -> r.accounts.contains(id), q, self, "transaction", base)); return;
      case "data":
        if (a == null || p.length < 4 || !a.data.containsKey(p[3])) { notFound(ex); return; }
        JsonObject d = new JsonObject();
        d.addProperty("value", Base64.getEncoder().encodeToString(a.data.get(p[3])));
        send(ex, 200, d);
        return;
      default: notFound(ex);
    }
  }

  private static boolean isPayment(Ledger.Rec r) {
    String t = r.json.get("type").getAsString();
    return t.equals("payment") || t.equals("create_account") || t.startsWith("path_payment") || t.equals("account_merge");
  }

  private String hashOfOp(long opId) {
    for (Ledger.Rec r : ledger.ops) if (r.key == opId) return r.json.get("transaction_hash").getAsString();
    return "";
  }

  /** By account and, as the wallet back end's proxy allows, by asset (asset_type, asset_code, asset_issuer). */
  private static Predicate<Ledger.Rec> effectFilter(Map<String, String> q, String account) {
    String type = q.get("asset_type"), code = q.get("asset_code");
    return r -> {
      if (account != null && !r.accounts.contains(account)) return false;
      if (type == null) return true;
      for (String pre : new String[] {"", "sold_", "bought_"}) {
        JsonElement t = r.json.get(pre + "asset_type"), c = r.json.get(pre + "asset_code");
        if (t != null && t.getAsString().equals(type) && (code == null || (c != null && c.getAsString().equals(code)))) return true;
      }
      return false;
    };
  }

  // ---------------------------------------------------------------- submission

  private void submit(HttpExchange ex, String base) throws IOException {
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
    String tx = null;
    if (body.startsWith("{")) {
      JsonElement t = JsonParser.parseString(body).getAsJsonObject().get("tx");
      if (t != null && !t.isJsonNull()) tx = t.getAsString();
    } else {
      tx = query(body).get("tx");
    }
    if (tx == null || tx.isEmpty()) { problem(ex, 400, "bad_request", "Bad Request"); return; }
    Ledger.Outcome o = ledger.submit(tx);
    send(ex, o.status, o.status == 200 ? linked(new Ledger.Rec(0, o.body, Set.of()), "transaction", base) : o.body);
  }

  // ---------------------------------------------------------------- resources

  private JsonObject root(String base) {
    JsonObject r = new JsonObject();
    r.add("_links", links("account", base + "accounts/{account_id}", "fee_stats", base + "fee_stats", "ledger", base + "ledgers/{sequence}",
        "order_book", base + "order_book{?selling_asset_type,selling_asset_code,selling_asset_issuer,buying_asset_type,buying_asset_code,buying_asset_issuer,limit}",
        "self", base, "transactions", base + "transactions{?cursor,limit,order}", "friendbot", base + "friendbot{?addr}"));
    // The version fields hold the fixed word "replacement" and the protocol versions below are a
    // fixed 19, where Horizon reports its own build and the network's current protocol.
    r.addProperty("horizon_version", "replacement");
    r.addProperty("core_version", "replacement");
    r.addProperty("ingest_latest_ledger", ledger.ledgerSeq);
    r.addProperty("history_latest_ledger", ledger.ledgerSeq);
    r.addProperty("history_latest_ledger_closed_at", Ledger.iso(ledger.closedAt));
    r.addProperty("history_elder_ledger", 2);
    r.addProperty("core_latest_ledger", ledger.ledgerSeq);
    r.addProperty("network_passphrase", networkPassphrase());
    r.addProperty("current_protocol_version", 19);
    r.addProperty("supported_protocol_version", 19);
    r.addProperty("core_supported_protocol_version", 19);
    return r;
  }

  /**
   * Every fee percentile, max and min is the fixed base fee, and capacity usage is a fixed "0.01",
   * not statistics over recent ledgers as Horizon computes them.
   */
  private JsonObject feeStats() {
    JsonObject r = new JsonObject();
    r.addProperty("last_ledger", String.valueOf(ledger.ledgerSeq));
    r.addProperty("last_ledger_base_fee", String.valueOf(Ledger.BASE_FEE));
    r.addProperty("ledger_capacity_usage", "0.01");
    for (String k : new String[] {"fee_charged", "max_fee"}) {
      JsonObject d = new JsonObject();
      for (String f : new String[] {"max", "min", "mode", "p10", "p20", "p30", "p40", "p50", "p60", "p70", "p80", "p90", "p95", "p99"})
        d.addProperty(f, String.valueOf(Ledger.BASE_FEE));
      r.add(k, d);
    }
    return r;
  }

  private JsonObject account(Ledger.Acct a, String base) {
    JsonObject j = new JsonObject();
    String self = base + "accounts/" + a.id;
    j.add("_links", links("self", self, "transactions", self + "/transactions{?cursor,limit,order}", "operations", self + "/operations{?cursor,limit,order}",
        "payments", self + "/payments{?cursor,limit,order}", "effects", self + "/effects{?cursor,limit,order}", "offers", self + "/offers{?cursor,limit,order}",
        "trades", self + "/trades{?cursor,limit,order}", "data", self + "/data/{key}"));
    j.addProperty("id", a.id);
    j.addProperty("account_id", a.id);
    j.addProperty("sequence", String.valueOf(a.seq));
    j.addProperty("subentry_count", ledger.subentries(a));
    if (!a.home.isEmpty()) j.addProperty("home_domain", a.home);
    if (a.inflation != null) j.addProperty("inflation_destination", a.inflation);
    j.addProperty("last_modified_ledger", a.lastLedger);
    j.addProperty("last_modified_time", Ledger.iso(ledger.closedAt));
    JsonObject th = new JsonObject();
    th.addProperty("low_threshold", a.low);
    th.addProperty("med_threshold", a.med);
    th.addProperty("high_threshold", a.high);
    j.add("thresholds", th);
    JsonObject fl = new JsonObject();
    fl.addProperty("auth_required", (a.flags & Ledger.AUTH_REQUIRED) != 0);
    fl.addProperty("auth_revocable", (a.flags & Ledger.AUTH_REVOCABLE) != 0);
    fl.addProperty("auth_immutable", (a.flags & Ledger.AUTH_IMMUTABLE) != 0);
    fl.addProperty("auth_clawback_enabled", (a.flags & Ledger.AUTH_CLAWBACK) != 0);
    j.add("flags", fl);
    JsonArray balances = new JsonArray();
    for (Ledger.Line l : a.lines.values()) {
      JsonObject b = new JsonObject();
      b.addProperty("balance", Ledger.amount(l.balance));
      b.addProperty("limit", Ledger.amount(l.limit));
      b.addProperty("buying_liabilities", Ledger.amount(ledger.buyingLiabilities(a.id, l.asset)));
      b.addProperty("selling_liabilities", Ledger.amount(ledger.sellingLiabilities(a.id, l.asset)));
      b.addProperty("last_modified_ledger", l.lastLedger);
      b.addProperty("is_authorized", l.authorized);
      // is_authorized_to_maintain_liabilities copies is_authorized and is_clawback_enabled is
      // always false, where Horizon reports each trust line flag on its own.
      b.addProperty("is_authorized_to_maintain_liabilities", l.authorized);
      b.addProperty("is_clawback_enabled", false);
      Ledger.putAsset(b, "", l.asset);
      balances.add(b);
    }
    JsonObject n = new JsonObject();
    n.addProperty("balance", Ledger.amount(a.balance));
    n.addProperty("buying_liabilities", Ledger.amount(ledger.buyingLiabilities(a.id, "native")));
    n.addProperty("selling_liabilities", Ledger.amount(ledger.sellingLiabilities(a.id, "native")));
    n.addProperty("asset_type", "native");
    balances.add(n);
    j.add("balances", balances);
    JsonArray signers = new JsonArray();
    a.signers.forEach((k, w) -> signers.add(signer(k, w)));
    signers.add(signer(a.id, a.master));
    j.add("signers", signers);
    JsonObject data = new JsonObject();
    a.data.forEach((k, v) -> data.addProperty(k, Base64.getEncoder().encodeToString(v)));
    j.add("data", data);
    // Sponsorship counts are 0 for every account, where Horizon reports the account's real counts.
    j.addProperty("num_sponsoring", 0);
    j.addProperty("num_sponsored", 0);
    j.addProperty("paging_token", a.id);
    return j;
  }

  private static JsonObject signer(String key, int weight) {
    JsonObject s = new JsonObject();
    s.addProperty("weight", weight);
    s.addProperty("key", key);
    // Every signer is typed ed25519_public_key whatever its key, where Horizon gives sha256_hash
    // and preauth_tx signers their own type.
    s.addProperty("type", "ed25519_public_key");
    return s;
  }

  private JsonObject offer(Ledger.Offer o, String base) {
    JsonObject j = new JsonObject();
    j.add("_links", links("self", base + "offers/" + o.id, "offer_maker", base + "accounts/" + o.seller));
    j.addProperty("id", String.valueOf(o.id));
    j.addProperty("paging_token", String.valueOf(o.id));
    j.addProperty("seller", o.seller);
    JsonObject s = new JsonObject(), b = new JsonObject();
    Ledger.putAsset(s, "", o.selling);
    Ledger.putAsset(b, "", o.buying);
    j.add("selling", s);
    j.add("buying", b);
    j.addProperty("amount", Ledger.amount(o.amount));
    j.add("price_r", priceR(o.n, o.d));
    j.addProperty("price", Ledger.price(o.n, o.d));
    j.addProperty("last_modified_ledger", o.lastLedger);
    j.addProperty("last_modified_time", Ledger.iso(ledger.closedAt));
    return j;
  }

  private JsonObject offers(Predicate<Ledger.Offer> f, Map<String, String> q, String self, String base) {
    List<Ledger.Rec> recs = new ArrayList<>();
    for (Ledger.Offer o : ledger.offers.values()) if (f.test(o)) recs.add(new Ledger.Rec(o.id, offer(o, base), Set.of()));
    return page(recs, r -> true, q, self, "offer", base);
  }

  private static JsonObject priceR(long n, long d) {
    JsonObject p = new JsonObject();
    p.addProperty("n", n);
    p.addProperty("d", d);
    return p;
  }

  /** asks: offers selling base for counter, price counter per base; bids: offers selling counter for base, amount in counter. */
  private JsonObject orderBook(String baseAsset, String counter, int limit) {
    JsonObject j = new JsonObject();
    j.add("bids", rows(counter, baseAsset, true, limit));
    j.add("asks", rows(baseAsset, counter, false, limit));
    JsonObject b = new JsonObject(), c = new JsonObject();
    Ledger.putAsset(b, "", baseAsset);
    Ledger.putAsset(c, "", counter);
    j.add("base", b);
    j.add("counter", c);
    return j;
  }

  private JsonArray rows(String selling, String buying, boolean invert, int limit) {
    List<Ledger.Offer> list = new ArrayList<>();
    for (Ledger.Offer o : ledger.offers.values()) if (o.selling.equals(selling) && o.buying.equals(buying)) list.add(o);
    list.sort((x, y) -> Long.compare((long) x.n * y.d, (long) y.n * x.d));
    JsonArray rows = new JsonArray();
    JsonObject last = null;
    long lastN = 0, lastD = 1, sum = 0;
    for (Ledger.Offer o : list) {
      if (last != null && (long) o.n * lastD == lastN * o.d) {
        sum += o.amount;
        last.addProperty("amount", Ledger.amount(sum));
        continue;
      }
      if (rows.size() == limit) break;
      long n = invert ? o.d : o.n, d = invert ? o.n : o.d;
      last = new JsonObject();
      last.add("price_r", priceR(n, d));
      last.addProperty("price", Ledger.price(n, d));
      sum = o.amount;
      last.addProperty("amount", Ledger.amount(sum));
      lastN = o.n;
      lastD = o.d;
      rows.add(last);
    }
    return rows;
  }

  private JsonObject trades(Predicate<Ledger.Rec> f, Map<String, String> q, String self, String base) {
    String offerId = q.get("offer_id");
    String b = q.get("base_asset_type") == null ? null : asset(q, "base_"), c = q.get("counter_asset_type") == null ? null : asset(q, "counter_");
    List<Ledger.Rec> list = new ArrayList<>();
    for (Ledger.Rec r : ledger.trades) {
      if (!f.test(r)) continue;
      if (offerId != null && !offerId.equals(r.json.get("base_offer_id").getAsString()) && !offerId.equals(r.json.get("counter_offer_id").getAsString())) continue;
      JsonObject j = r.json;
      if (b != null || c != null) {
        String rb = assetOf(j, "base_"), rc = assetOf(j, "counter_");
        if ((b == null || b.equals(rb)) && (c == null || c.equals(rc))) { /* as stored */ }
        else if ((b == null || b.equals(rc)) && (c == null || c.equals(rb))) j = flip(j);
        else continue;
      }
      list.add(new Ledger.Rec(r.key, j, r.accounts));
    }
    return page(list, r -> true, q, self, "trade", base);
  }

  private static String assetOf(JsonObject j, String prefix) {
    String t = j.get(prefix + "asset_type").getAsString();
    return t.equals("native") ? "native" : j.get(prefix + "asset_code").getAsString() + ":" + j.get(prefix + "asset_issuer").getAsString();
  }

  private static JsonObject flip(JsonObject j) {
    JsonObject f = j.deepCopy();
    for (String k : new String[] {"offer_id", "account", "amount", "asset_type", "asset_code", "asset_issuer"}) {
      f.remove("base_" + k);
      f.remove("counter_" + k);
      if (j.has("counter_" + k)) f.add("base_" + k, j.get("counter_" + k));
      if (j.has("base_" + k)) f.add("counter_" + k, j.get("base_" + k));
    }
    f.addProperty("base_is_seller", !j.get("base_is_seller").getAsBoolean());
    JsonObject p = j.getAsJsonObject("price");
    JsonObject np = new JsonObject();
    np.add("n", p.get("d"));
    np.add("d", p.get("n"));
    f.add("price", np);
    return f;
  }

  private void federation(HttpExchange ex, Map<String, String> q) throws IOException {
    String type = q.getOrDefault("type", "name"), value = q.getOrDefault("q", "");
    String address = null, account = null;
    if (type.equals("name")) {
      account = names.get(value.toLowerCase(Locale.ROOT));
      address = value;
    } else if (type.equals("id")) {
      for (Map.Entry<String, String> e : names.entrySet()) if (e.getValue().equals(value)) { address = e.getKey(); account = value; }
    } else {
      problem(ex, 501, "not_implemented", "Not Implemented");
      return;
    }
    if (account == null) {
      JsonObject d = new JsonObject();
      d.addProperty("detail", "no record found");
      send(ex, 404, d);
      return;
    }
    JsonObject r = new JsonObject();
    r.addProperty("stellar_address", address);
    r.addProperty("account_id", account);
    send(ex, 200, r);
  }

  // ---------------------------------------------------------------- pages and links

  /** A cursor page over records in key order: order=asc|desc, limit (1..200, default 10), cursor (a paging token). */
  private JsonObject page(List<Ledger.Rec> all, Predicate<Ledger.Rec> f, Map<String, String> q, String self, String kind, String base) {
    boolean desc = "desc".equals(q.get("order"));
    // An out-of-range limit is clamped instead of refused, so limit=500 gives 200 and limit=0
    // gives 1, where Horizon answers 400.
    int limit = Math.max(1, Math.min(200, intParam(q, "limit", 10)));
    Long cursor = cursor(q.get("cursor"), desc);
    List<Ledger.Rec> list = new ArrayList<>(all);
    list.sort(Comparator.comparingLong(r -> r.key));
    if (desc) Collections.reverse(list);
    List<JsonObject> out = new ArrayList<>();
    long lastKey = cursor == null ? (desc ? Long.MAX_VALUE : 0) : cursor;
    String lastToken = q.getOrDefault("cursor", "");
    for (Ledger.Rec r : list) {
      if (out.size() == limit) break;
      if (cursor != null && (desc ? r.key >= cursor : r.key <= cursor)) continue;
      if (!f.test(r)) continue;
      JsonObject j = linked(r, kind, base);
      out.add(j);
      lastKey = r.key;
      lastToken = j.has("paging_token") ? j.get("paging_token").getAsString() : String.valueOf(r.key);
    }
    JsonObject page = new JsonObject();
    Map<String, String> nq = new LinkedHashMap<>(q);
    nq.put("cursor", lastToken);
    nq.put("limit", String.valueOf(limit));
    nq.put("order", desc ? "desc" : "asc");
    Map<String, String> pq = new LinkedHashMap<>(nq);
    pq.put("cursor", out.isEmpty() ? lastToken : out.get(0).has("paging_token") ? out.get(0).get("paging_token").getAsString() : "");
    pq.put("order", desc ? "asc" : "desc");
    page.add("_links", links("self", self + queryString(q), "next", self + queryString(nq), "prev", self + queryString(pq)));
    JsonObject emb = new JsonObject();
    JsonArray recs = new JsonArray();
    out.forEach(recs::add);
    emb.add("records", recs);
    page.add("_embedded", emb);
    return page;
  }

  private JsonObject pageOf(List<JsonObject> list, String self, Map<String, String> q) {
    List<Ledger.Rec> recs = new ArrayList<>();
    for (int i = 0; i < list.size(); i++) recs.add(new Ledger.Rec(i + 1, list.get(i), Set.of()));
    return page(recs, r -> true, q, self, "plain", url());
  }

  private static Long cursor(String c, boolean desc) {
    if (c == null || c.isEmpty()) return null;
    if (c.equals("now")) return desc ? Long.MAX_VALUE : Long.MAX_VALUE - 1;
    int dash = c.indexOf('-');
    try {
      if (dash > 0) return Long.parseLong(c.substring(0, dash)) * 1000 + Long.parseLong(c.substring(dash + 1));
      return Long.parseLong(c);
    } catch (NumberFormatException e) {
      // A cursor that is neither a number, "now" nor a "ledger-index" pair counts as no cursor, so
      // paging starts from the first record, where Horizon answers 400.
      return null;
    }
  }

  /** A copy of the record with its `_links`, absolute URLs at this server. */
  private JsonObject linked(Ledger.Rec r, String kind, String base) {
    JsonObject j = r.json.deepCopy();
    switch (kind) {
      case "effect": {
        long op = r.key / 1000;
        j.add("_links", links("operation", base + "operations/" + op, "succeeds", base + "effects?order=desc&cursor=" + j.get("paging_token").getAsString(),
            "precedes", base + "effects?order=asc&cursor=" + j.get("paging_token").getAsString()));
        break;
      }
      case "operation": {
        String id = j.get("id").getAsString();
        j.add("_links", links("self", base + "operations/" + id, "transaction", base + "transactions/" + j.get("transaction_hash").getAsString(),
            "effects", base + "operations/" + id + "/effects", "succeeds", base + "operations?order=desc&cursor=" + id, "precedes", base + "operations?order=asc&cursor=" + id));
        break;
      }
      case "transaction": {
        String h = j.get("hash").getAsString();
        j.add("_links", links("self", base + "transactions/" + h, "account", base + "accounts/" + j.get("source_account").getAsString(),
            "ledger", base + "ledgers/" + j.get("ledger").getAsString(), "operations", base + "transactions/" + h + "/operations{?cursor,limit,order}",
            "effects", base + "transactions/" + h + "/effects{?cursor,limit,order}"));
        break;
      }
      case "trade": {
        String id = j.get("id").getAsString();
        j.add("_links", links("base", base + "accounts/" + j.get("base_account").getAsString(), "counter", base + "accounts/" + j.get("counter_account").getAsString(),
            "operation", base + "operations/" + id.substring(0, id.indexOf('-'))));
        break;
      }
      case "ledger": {
        String seq = j.get("sequence").getAsString();
        j.add("_links", links("self", base + "ledgers/" + seq, "transactions", base + "ledgers/" + seq + "/transactions{?cursor,limit,order}"));
        break;
      }
      default:
    }
    return j;
  }

  private static JsonObject links(String... kv) {
    JsonObject l = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) {
      JsonObject h = new JsonObject();
      h.addProperty("href", kv[i + 1]);
      if (kv[i + 1].contains("{")) h.addProperty("templated", true);
      l.add(kv[i], h);
    }
    return l;
  }

  // ---------------------------------------------------------------- HTTP helpers

  private static Map<String, String> query(String raw) {
    Map<String, String> m = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) return m;
    for (String kv : raw.split("&")) {
      int i = kv.indexOf('=');
      String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
      m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
    }
    return m;
  }

  private static String queryString(Map<String, String> q) {
    StringBuilder s = new StringBuilder();
    q.forEach((k, v) -> s.append(s.length() == 0 ? "?" : "&").append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
    return s.toString();
  }

  /** The asset named by prefix+asset_type/_code/_issuer in the query, as the ledger's key. */
  private static String asset(Map<String, String> q, String prefix) {
    String t = q.getOrDefault(prefix + "asset_type", "native");
    return t.equals("native") ? "native" : q.get(prefix + "asset_code") + ":" + q.get(prefix + "asset_issuer");
  }

  private static int intParam(Map<String, String> q, String k, int def) {
    // A limit that does not parse as an int falls back to the default, where Horizon answers 400.
    try { return q.containsKey(k) ? Integer.parseInt(q.get(k)) : def; } catch (NumberFormatException e) { return def; }
  }

  private static Long parseLong(String s) {
    try { return Long.parseLong(s); } catch (NumberFormatException e) { return null; }
  }

  private void notFound(HttpExchange ex) throws IOException { problem(ex, 404, "not_found", "Resource Missing"); }

  private void problem(HttpExchange ex, int status, String type, String title) throws IOException {
    JsonObject p = new JsonObject();
    p.addProperty("type", "https://stellar.org/horizon-errors/" + type);
    p.addProperty("title", title);
    p.addProperty("status", status);
    p.addProperty("detail", status == 404
        ? "The resource at the url requested was not found.  This usually occurs for one of two reasons:  The url requested is not valid, or no data in our database could be found with the parameters provided."
        : title);
    send(ex, status, p);
  }

  private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
    byte[] b = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", status >= 400 ? "application/problem+json; charset=utf-8" : "application/hal+json; charset=utf-8");
    ex.sendResponseHeaders(status, b.length);
    try (OutputStream o = ex.getResponseBody()) { o.write(b); }
  }
}
