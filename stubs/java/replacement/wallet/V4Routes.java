// Stand-in for the wallet back end that the app talks to and that can't be had: the /api/wallet/v4.1.0 (and
// /api/wallet-test/v4.1.0) routes of the replacement server: device and login, federation and KYC, merchant,
// assets, direct debit, shaparak, invitations, crowdfunding and test funding.
package replacement.wallet;

import static replacement.wallet.Call.str;
import static replacement.wallet.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class V4Routes {
  static final String DOMAIN = "wallet.example";
  private final WalletReplacement w;
  private final Store s;

  V4Routes(WalletReplacement w) { this.w = w; this.s = w.store; }

  boolean route(Call c) throws IOException {
    String head = c.p.length > 0 ? c.p[0] : "";
    switch (head) {
      case "device": return device(c);
      case "version": if (!c.method.equals("GET")) return false; version(c); return true;
      case "federation": return c.p.length == 1 ? federation(c) : federationPart(c);
      case "assets": return assets(c);
      case "direct-debit": return directDebit(c);
      case "shaparak": return shaparak(c);
      case "invitation": return invitation(c);
      case "crowdfunding": if (w.auth(c) != null) c.ok(crowdfunding(c.pub())); return true;
      case "fund":   // open, as the app sends the test token that nothing in it saves
        if (c.q("addr") == null) { c.fail(400, "addr is required"); return true; }
        w.funder.accept(c.q("addr"));
        c.ok(true);
        return true;
      default: return false;
    }
  }

  // ---------------------------------------------------------------- device

  private boolean device(Call c) throws IOException {
    JsonObject b = c.json();
    if (c.is("POST", "device/register")) {
      String mobile = str(b, "mobile");
      if (mobile == null || mobile.isEmpty()) { c.fail(400, "mobile is required"); return true; }
      Store.Account a = s.account(mobile);
      a.code = String.format(Locale.ROOT, "%06d", Store.RANDOM.nextInt(1_000_000));
      a.verified = false;
      System.out.println("wallet replacement: code for " + mobile + " is " + a.code);
      c.ok(true);
      return true;
    }
    if (c.is("POST", "device/verify")) { verify(c, str(b, "registry_code"), str(b, "refresh_token")); return true; }
    Store.Account a = w.auth(c);
    if (a == null) return true;
    String r = c.rest;
    if (c.is("POST", "device/register/invitation")) {
      Store.Account inviter = s.byInvitation(str(b, "invitation_code"));
      if (inviter == null || inviter == a) { c.fail(400, "Invalid invitation code"); return true; }
      if (a.inviter != null) { c.fail(400, "An invitation code is already registered"); return true; }
      a.inviter = inviter.phone;
      inviter.children.add(a.phone);
      w.notify(inviter.phone, null, "Invitation", a.phone + " joined with your invitation");
      c.ok(true);
    } else if (c.is("GET", "device/configs")) c.ok(w.table("configs"));
    else if (c.is("GET", "device/notifications")) c.page(timeline(a.phone, c.q("type")), x -> x);
    else if (c.method.equals("GET") && r.startsWith("device/notifications/")) c.ok(Store.array(s.list("pending", accountId(c.p[2]))));
    else if (c.method.equals("DELETE") && r.startsWith("device/notifications/")) {
      s.list("pending", accountId(c.p[2])).clear();
      if (c.pub() != null) s.list("pending", c.pub()).clear();
      c.ok(true);
    } else if (c.is("POST", "device/notifications")) { a.pushToken = str(b, "push_token"); c.ok(true); }
    else if (c.is("GET", "device/invitation")) {
      JsonArray kids = new JsonArray();
      for (String ph : a.children) kids.add(obj("mobile", ph, "created_at", Store.now(), "grand_child", s.account(ph).children));
      c.ok(obj("father", a.inviter, "self", a.phone, "child", kids));
    } else if (c.is("PATCH", "device/invitation")) { a.giftDestination = str(b, "gift_destination"); c.ok(obj("gift_destination", a.giftDestination)); }
    else if (c.is("POST", "device/invitation")) {
      String memo = str(b, "memo");
      c.ok(obj("invitation_link", w.url() + "invite/" + a.invitationCode + (memo == null ? "" : "?memo=" + Call.enc(memo))));
    } else if (c.is("GET", "device/security/backup-file")) { s.list("backups", a.phone).add(obj("mode", c.q("mode"), "at", Store.now())); c.ok(true); }
    else return false;
    return true;
  }

  /** The account id that the app sends as its URL-safe base64 (an id itself passes). */
  static String accountId(String q) { return q.startsWith("G") ? q : new String(Base64.getUrlDecoder().decode(q), StandardCharsets.UTF_8); }

  /** A fresh one-time code logs in once; a call with a refresh token (the one issued last, or the device's code) gets a new token. */
  private void verify(Call c, String code, String refresh) throws IOException {
    Store.Account a = s.byCode(code);
    if (a == null) { c.fail(401, "The code is not valid"); return; }
    boolean refreshing = refresh != null;
    if (refreshing ? !refresh.equals(a.refresh) && !refresh.equals(code) : a.verified) { c.fail(401, refreshing ? "The refresh token is not valid" : "The code was used already"); return; }
    boolean isNew = a.newUser;
    a.verified = true;
    a.newUser = false;
    s.login(a);
    // invitation_code: the code of whoever invited this user ("" when nobody has: the app then asks for an inviter)
    Store.Account inviter = a.inviter == null ? null : s.accounts.get(a.inviter);
    c.ok(obj("token", a.token, "invitation_code", inviter == null ? "" : inviter.invitationCode, "is_new_user", isNew, "refresh_token", a.refresh));
  }

  private void version(Call c) throws IOException {
    JsonObject v = w.table("version");
    String have = Optional.ofNullable(c.header("platform-version")).orElse("").replaceAll("[^0-9.]", "");
    boolean show = compare(have, str(v, "latest")) < 0, force = compare(have, str(v, "minimum")) < 0;
    c.ok(obj("force_update", force, "show_update", show, "latest_update", !show, "link", str(v, "link")));
  }

  static int compare(String a, String b) {
    String[] x = a.split("\\."), y = String.valueOf(b).split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = Integer.compare(num(x, i), num(y, i));
      if (d != 0) return d;
    }
    return 0;
  }

  private static int num(String[] v, int i) { try { return Integer.parseInt(v[i]); } catch (RuntimeException e) { return 0; } }

  // ---------------------------------------------------------------- federation and KYC

  private boolean federation(Call c) throws IOException {
    if (w.auth(c) == null) return true;
    JsonObject b = c.json();
    String type = c.q("type"), query = c.q("q");
    if (c.method.equals("GET") && type == null) c.ok(kycStatus(query));
    else if (c.method.equals("GET")) lookup(c, type, query);
    else if (c.method.equals("POST")) {
      String pub = str(b, "public");
      String digits = c.phone.replaceAll("\\D", "");
      digits = digits.substring(Math.max(0, digits.length() - 10));
      if (!Store.verify(pub, digits.getBytes(StandardCharsets.UTF_8), str(b, "signature"))) { c.fail(400, "The signature is not valid"); return true; }
      s.owners.put(pub, c.phone);
      JsonObject kyc = profile(pub);
      if (str(b, "type") != null) kyc.addProperty("type", str(b, "type"));
      c.ok(obj("kyc", kyc));
    } else if (c.method.equals("PUT")) {
      String rename = str(b, "calrerex_address");   // KvcZeroFragment claims a free name with the other fields blank: only the name changes
      if (rename != null && !rename.isEmpty()) {
        String addr = (rename + "*" + DOMAIN).toLowerCase(Locale.ROOT), holder = s.names.get(addr);
        if (holder != null && !holder.equals(c.pub())) { c.fail(400, "This name is taken"); return true; }
        s.names.values().remove(c.pub());
        s.names.put(addr, c.pub());
      }
      JsonObject kyc = profile(c.pub());
      if (rename == null || rename.isEmpty()) for (String k : new String[] {"national_id", "birthdate", "iban"}) if (b.has(k)) { kyc.add(k, b.get(k)); kyc.add("pending_" + (k.equals("birthdate") ? "birth_date" : k), b.get(k)); }
      kyc.addProperty("iban_status", 1);
      kyc.addProperty("message", "Your information was saved");
      kyc.addProperty("html_message", "<p>Your information was saved</p>");
      c.ok(kyc);
    } else return false;
    return true;
  }

  /** The bare answers of federation?type=…: 404 when nothing is found. */
  private void lookup(Call c, String type, String query) throws IOException {
    String q = query == null ? "" : query;
    String found = null, key = null;
    switch (type) {
      case "kyc": {   // q is the app's URL-safe base64 of the account id; KvcZeroFragment reads both messages
        JsonObject p = profile(accountId(q)).deepCopy();
        if (!p.has("message")) { p.addProperty("message", ""); p.addProperty("html_message", ""); }
        c.ok(p);
        return;
      }
      case "id": key = "calrerex_address"; found = s.nameOf(q); break;
      case "name": key = "account_id"; found = s.names.get((q.contains("*") ? q : q + "*" + DOMAIN).toLowerCase(Locale.ROOT)); break;
      case "terminal": key = "account_id"; found = str(w.table("terminals"), q); break;
      case "terminal-reversed":
        key = "terminal";
        for (Map.Entry<String, JsonElement> e : w.table("terminals").entrySet()) if (e.getValue().getAsString().equals(q)) found = e.getKey();
        break;
      case "mobile": {
        List<String> ids = new ArrayList<>();
        s.owners.forEach((id, ph) -> { if (ph.equals(q)) ids.add(id); });
        Store.Account a = s.accounts.get(q);
        c.ok(obj("account_ids", ids, "gift_destination", a == null ? null : a.giftDestination));
        return;
      }
      default: c.fail(400, "Unknown type"); return;
    }
    if (found == null) { c.send(404, obj("message", obj("en", "Not found", "fa", "Not found"))); return; }
    c.send(200, obj(key, found));
  }

  /** The account id's identity record (KYC and refund data the app wrote). */
  JsonObject profile(String pub) {
    JsonObject p = s.doc("kyc", pub);
    String owner = s.owners.get(pub);
    p.addProperty("mobile", owner);
    p.addProperty("calrerex_address", s.nameOf(pub));
    JsonObject refund = s.find("refund-info", pub);
    if (refund != null) for (String k : refund.keySet()) if (!p.has(k)) p.add(k, refund.get(k));
    return p;
  }

  /** Crowdfunding opens to an account whose basic information (its federation name) is registered. */
  private JsonObject crowdfunding(String pub) {
    JsonObject t = w.table("crowdfunding").deepCopy();
    t.addProperty("is_authorized", pub != null && s.nameOf(pub) != null);
    return t;
  }

  /** The phone's timeline: the published news and its own notifications, newest first; type news or notifications keeps that kind. */
  private List<JsonObject> timeline(String phone, String type) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject n : s.list("notifications", phone)) if (type == null || type.equals("all") || !type.equals("news")) out.add(n);
    if (type == null || type.equals("all") || type.equals("news")) out.addAll(0, s.list("news", "all"));
    out.sort((x, y) -> str(y, "created_at").compareTo(str(x, "created_at")));
    return out;
  }

  JsonObject kycStatus(String pub) {
    JsonObject kyc = profile(pub), merchant = s.find("merchant", pub), sejam = s.find("sejam", pub);
    String name = s.nameOf(pub);
    return obj("calrerex_id", name == null ? null : name.substring(0, name.indexOf('*')), "mobile", kyc.get("mobile"),
        "national_id", kyc.get("national_id"),
        "base_info", status(name != null), "refund", status(s.find("refund-info", pub) != null),
        "sejam", status(sejam != null && sejam.has("verified")), "skyc", status(!s.list("tracking", pub).isEmpty()),
        "skyc_pki", status(w.pki.certificate(pub) != null), "cert", status(w.pki.certificate(pub) != null),
        "merchant", status(merchant != null), "coop", status(false));
  }

  private static JsonObject status(boolean done) { return obj("status", done, "disable", false, "hide", false); }

  private boolean federationPart(Call c) throws IOException {
    if (w.auth(c) == null) return true;
    JsonObject b = c.json();
    String pub = c.pub();
    switch (c.method + " " + c.rest) {
      case "GET federation/basic-info": c.ok(kycStatus(pub)); return true;
      case "PUT federation/basic-info": {
        String id = str(b, "calrerex_id"), addr = (id == null ? "" : id.contains("*") ? id : id + "*" + DOMAIN).toLowerCase(Locale.ROOT);
        if (id == null || id.isEmpty()) { c.fail(400, "calrerex_id is required"); return true; }
        String holder = s.names.get(addr);
        if (holder != null && !holder.equals(pub)) { c.fail(400, "This name is taken"); return true; }
        s.names.values().remove(pub);
        s.names.put(addr, pub);
        c.ok(obj("calrerex_id", id, "mobile", c.phone));
        return true;
      }
      case "GET federation/refund": c.ok(profile(pub)); return true;
      case "PUT federation/refund": {
        JsonObject r = s.doc("refund-info", pub);
        for (String k : b.keySet()) if (!k.equals("public")) r.add(k, b.get(k));
        r.addProperty("iban_status", 1);
        JsonObject p = profile(pub);
        for (String k : r.keySet()) p.add(k, r.get(k));
        p.addProperty("message", "Refund information saved");
        p.addProperty("html_message", "<p>Refund information saved</p>");
        c.ok(p);
        return true;
      }
      case "GET federation/merchant": c.ok(merchant(pub)); return true;
      case "PUT federation/merchant": {
        JsonObject m = s.doc("merchant", pub);
        for (String k : b.keySet()) m.add(k, b.get(k));
        c.ok(merchant(pub));
        return true;
      }
      case "POST federation/sejam/otp": {
        JsonObject sj = s.doc("sejam", pub);
        sj.add("national_id", b.get("national_id"));
        sj.addProperty("otp", String.format(Locale.ROOT, "%05d", Store.RANDOM.nextInt(100_000)));
        // As with the device code, the Sejam code is only printed here and is not delivered to the
        // user.
        System.out.println("wallet replacement: sejam code for " + str(b, "national_id") + " is " + str(sj, "otp"));
        c.ok(true);
        return true;
      }
      case "POST federation/sejam": {
        JsonObject sj = s.find("sejam", pub);
        boolean good = sj != null && Objects.equals(str(sj, "otp"), str(b, "otp")) && Objects.equals(str(sj, "national_id"), str(b, "national_id"));
        if (!good) { c.fail(400, "The code is not valid"); return true; }
        sj.addProperty("verified", Store.now());
        profile(pub).add("national_id", b.get("national_id"));
        c.ok(true);
        return true;
      }
      case "GET federation/sejam": {
        JsonObject sj = s.find("sejam", pub);
        if (sj == null || !sj.has("verified")) { c.fail(404, "No verified record"); return true; }
        c.ok(WalletReplacement.factor("Sejam", obj("national_id", sj.get("national_id"), "verified_at", sj.get("verified"))));
        return true;
      }
      default: return false;
    }
  }

  private static final String[] MANDATORY = {"business_category_code", "business_sub_category_code", "business_type", "country_code", "name_en", "name_fa", "postal_code", "telephone"};

  /** The platform's co-signer that a new merchant adds to its account (SetOptions) before its information is saved. */
  private static final JsonObject MERCHANT_SIGNER = obj("key", "GB6TYUDFDBBDFDYXRVPSYRYW3GQQAHONXM6NZJWM6RBKX4NUXKV23FSI", "signer_weight", 1,
      "master_weight", 1, "low_threshold", 1, "med_threshold", 1, "high_threshold", 2);

  private JsonObject merchant(String pub) {
    JsonObject m = s.find("merchant", pub), mand = new JsonObject(), opt = new JsonObject();
    if (m != null) for (String k : m.keySet()) (Arrays.asList(MANDATORY).contains(k) ? mand : opt).add(k, m.get(k));
    return obj("mandatories", m == null ? null : mand, "optional", m == null ? null : opt, "signer", MERCHANT_SIGNER, "signer_status", m != null,
        "status", m == null ? 0 : 1, "message", m == null ? "No merchant information" : "Merchant information registered", "merchant_signature_title", "Merchant");
  }

  // ---------------------------------------------------------------- assets

  private boolean assets(Call c) throws IOException {
    if (!c.method.equals("GET") || w.auth(c) == null) return c.method.equals("GET");
    if (c.rest.equals("assets/trustline-info")) {
      JsonObject a = w.asset(c.q("code"));
      if (a == null) { c.fail(404, "Unknown asset"); return true; }
      JsonElement info = w.table("trustline_info").get(a.get("code").getAsString());
      c.ok(obj("data", obj("fee", a.get("fee"), "fee_destination", a.get("issuer"), "limit", a.get("limit")), "info", info == null ? new JsonArray() : info));
      return true;
    }
    if (!c.rest.equals("assets/path-payment")) return false;
    JsonObject paths = w.table("path_payment");
    String base = c.q("base"), counter = c.q("counter");
    List<String> codes = new ArrayList<>();
    if (base == null) codes.addAll(paths.keySet());
    else if (counter == null) { if (paths.has(base)) paths.getAsJsonArray(base).forEach(e -> codes.add(e.getAsString())); }
    else if (!reach(paths, base, counter)) for (String via : paths.keySet()) if (reach(paths, base, via) && reach(paths, via, counter)) { codes.add(via); break; }
    JsonArray out = new JsonArray();
    for (String code : codes) { JsonObject a = w.asset(code); out.add(obj("code", code, "issuer", a == null ? "" : "native".equals(str(a, "asset_type")) ? null : a.get("issuer"))); }   // the native asset has no issuer
    c.ok(out);
    return true;
  }

  private static boolean reach(JsonObject paths, String from, String to) {
    return paths.has(from) && paths.getAsJsonArray(from).toString().contains("\"" + to + "\"");
  }

  // ---------------------------------------------------------------- direct debit (one mandate per phone)

  private boolean directDebit(Call c) throws IOException {
    if (c.is("GET", "direct-debit/approve")) {   // the bank's page that redirect_url opens in the browser
      String phone = c.q("phone");
      if (phone == null || s.find("mandate", phone) == null) { c.raw(404, "text/plain", "No mandate".getBytes(StandardCharsets.UTF_8)); return true; }
      // No bank takes part here: any GET that names a phone with a stored mandate approves it at
      // once, setting its status to 0.
      approveMandate(phone);
      c.raw(200, "text/html", "<p>Direct debit approved</p>".getBytes(StandardCharsets.UTF_8));
      return true;
    }
    Store.Account a = w.auth(c);
    if (a == null) return true;
    JsonObject m = s.find("mandate", a.phone), b = c.json();
    switch (c.method + " " + c.rest) {
      case "GET direct-debit":
        c.ok(m);   // null data when none is registered: the app then offers the form for a new one
        return true;
      case "POST direct-debit":
      case "PUT direct-debit": {
        if (c.method.equals("PUT") && m == null) { c.fail(404, "No direct debit registered"); return true; }
        if (str(b, "expiration_date") == null || str(b, "expiration_date").compareTo(Store.now()) <= 0) { c.fail(400, "The end date must be in the future"); return true; }
        m = s.doc("mandate", a.phone);
        for (String k : new String[] {"bank_code", "expiration_date", "max_daily_transaction_count", "max_monthly_transaction_count", "max_transaction_amount"}) if (b.has(k)) m.add(k, b.get(k));
        m.addProperty("start_date", Store.now());
        m.addProperty("status", 1);
        m.addProperty("message", "Waiting for the bank's approval");
        c.ok(obj("status", true, "redirect_url", w.url() + "api/wallet/v4.1.0/direct-debit/approve?phone=" + Call.enc(a.phone)));
        return true;
      }
      case "DELETE direct-debit":
        if (m == null) { c.fail(404, "No direct debit registered"); return true; }
        s.docs.remove("mandate:" + a.phone);
        c.ok(obj("status", true, "redirect_url", null));
        return true;
      case "POST direct-debit/pay": {
        if (m == null || m.get("status").getAsInt() != 0) { c.fail(400, "No approved direct debit"); return true; }
        double amount = Double.parseDouble(Optional.ofNullable(str(b, "amount")).orElse("0"));
        JsonObject bi = w.table("buy_info").getAsJsonObject(String.valueOf(str(b, "code")));   // the limit is in rials: the token's price (the KYC payment sends a price)
        double price = amount * (bi == null ? 1 : bi.get("unit_price").getAsDouble());
        List<JsonObject> debits = s.list("debits", a.phone);
        String day = Store.now().substring(0, 10);
        long today = debits.stream().filter(d -> str(d, "date").startsWith(day)).count(), month = debits.stream().filter(d -> str(d, "date").startsWith(day.substring(0, 7))).count();
        if (amount <= 0 || price > m.get("max_transaction_amount").getAsDouble()) { c.fail(400, "The amount is over the mandate's limit"); return true; }
        if (today >= m.get("max_daily_transaction_count").getAsInt() || month >= m.get("max_monthly_transaction_count").getAsInt()) { c.fail(400, "The mandate's transaction count is used up"); return true; }
        JsonObject pay = obj("code", str(b, "code"), "amount", str(b, "amount"), "destination", str(b, "destination"), "bank_code", m.get("bank_code"),
            "tracking_code", String.valueOf(100000 + s.id()), "date", Store.now());
        debits.add(pay);
        if (bi != null) w.deliver(str(b, "destination"), w.asset(str(b, "code")), str(b, "amount"));   // the bought tokens reach the buyer, as a paid sale's do
        JsonObject receipt = WalletReplacement.factor("Direct debit payment", pay);
        receipt.getAsJsonObject("payload").addProperty("status", "0");   // the SKYC pre-invoice reads payload.status "0" as paid
        c.ok(receipt);
        return true;
      }
      default: return false;
    }
  }

  void approveMandate(String phone) {
    JsonObject m = s.find("mandate", phone);
    if (m == null) return;
    m.addProperty("status", 0);
    m.addProperty("message", "Direct debit is active");
  }

  // ---------------------------------------------------------------- shaparak, invitations

  private boolean shaparak(Call c) throws IOException {
    if (w.auth(c) == null) return true;
    if (c.is("POST", "shaparak/mpl/confirm")) {
      JsonObject order = s.find("order", String.valueOf(str(c.json(), "token")));
      if (order == null) { c.fail(404, "Unknown token"); return true; }
      if (order.has("paid")) { c.fail(400, "This order is paid already"); return true; }
      // No payment gateway is contacted: this call alone marks the order paid and sends its tokens
      // through the deliverer.
      w.paid(order);
      order.addProperty("gateway", c.q("gateway"));
      JsonObject receipt = obj("code", order.get("code"), "amount", order.get("amount"), "price", order.get("price"),
          "gateway", c.q("gateway"), "tracking_code", String.valueOf(100000 + s.id()), "date", Store.now(),
          "order_id", order.get("order_id"), "created_at", Store.now(), "status", "0", "status_text", "Paid");   // the fields the purchase list's rows read
      s.list("shaparak", str(order, "public")).add(0, receipt);
      c.ok(WalletReplacement.factor("Purchase", receipt));
      return true;
    }
    if (c.method.equals("GET") && c.p.length == 3 && c.p[2].equals("effects")) {
      String pub = c.p[1].startsWith("G") ? c.p[1] : c.pub();
      List<JsonObject> list = new ArrayList<>(s.list("shaparak", pub));
      String day = c.q("date");   // the day picked on the list (y-M-d, Gregorian); empty for all
      if (day != null && !day.isEmpty()) {
        String iso = java.time.LocalDate.parse(day, java.time.format.DateTimeFormatter.ofPattern("y-M-d")).toString();
        list.removeIf(r -> !String.valueOf(str(r, "created_at")).startsWith(iso));
      }
      c.page(list, page -> WalletReplacement.listOf("Purchases", page));
      return true;
    }
    return false;
  }

  private static final int QUOTA = 5;

  private boolean invitation(Call c) throws IOException {
    Store.Account a = w.auth(c);
    if (a == null) return true;
    List<JsonObject> sent = s.list("invited", a.phone);
    JsonArray phones = new JsonArray();
    sent.forEach(o -> phones.add(o.get("invited")));
    if (c.method.equals("GET")) { c.send(200, obj("results", phones, "quota", QUOTA - sent.size())); return true; }
    if (!c.method.equals("POST")) return false;
    String invited = str(c.json(), "invited");
    String why = invited == null || invited.isEmpty() ? "disabled" : invited.equals(a.phone) ? "own"
        : phones.toString().contains("\"" + invited + "\"") ? "duplicate" : sent.size() >= QUOTA ? "quota" : null;
    if (why != null) { c.send(400, obj("results", why)); return true; }
    sent.add(obj("invited", invited, "at", Store.now()));
    c.send(200, obj("results", "added"));
    return true;
  }
}
