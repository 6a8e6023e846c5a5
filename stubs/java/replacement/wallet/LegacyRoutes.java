// Stand-in for the wallet back end that the app talks to and that can't be had: the legacy /wallet/api/v2.0.0 routes
// and the federation API of the fixed address (/api/v1/federation/) of the replacement server. Answers are bare JSON
// with a `results` code, as those clients read them.
package replacement.wallet;

import static replacement.wallet.Call.str;
import static replacement.wallet.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class LegacyRoutes {
  private final WalletReplacement w;
  private final Store s;

  LegacyRoutes(WalletReplacement w) { this.w = w; this.s = w.store; }

  boolean route(Call c) throws IOException {
    if (c.rest.equals("v1/federation")) return federationApi(c);   // no Authorization: the account id is in the call
    if (c.prefix.equals("/api/")) return false;
    Store.Account a = s.byToken(c.header("Authorization"));
    if (a == null) { c.send(401, obj("results", "unauthorized", "meta", obj("success", false), "data", null, "message", "Unauthorized")); return true; }
    c.phone = a.phone;
    JsonObject b = plain(c);
    switch (c.method + " " + c.rest) {
      case "POST request_nonce":
        a.nonce = Store.hex(8);
        c.send(200, obj("results", "added", "nonce", a.nonce));
        return true;
      case "GET federation": return federation(c);
      case "POST register": {
        if (!nonceOk(a, b)) { c.send(400, obj("results", "expired")); return true; }
        if (str(b, "first_name") == null && str(b, "emailac") != null && !str(b, "emailac").isEmpty()) {   // the e-mail code of the caller's record
          JsonObject own = null;
          for (Map.Entry<String, String> e : s.owners.entrySet()) if (e.getValue().equals(a.phone) && s.find("legacy", e.getKey()) != null) own = s.find("legacy", e.getKey());
          boolean ok = own != null && str(b, "emailac").equals(str(own, "mail_code"));
          if (ok) own.addProperty("email_verified", Store.now());
          c.send(ok ? 200 : 400, obj("results", ok ? "verified" : "not_verified"));
          return true;
        }
        JsonObject k = s.doc("legacy", String.valueOf(str(b, "id")));
        if (str(b, "first_name") != null) {   // the KYC form; otherwise only the e-mail code is (re)sent
          String id = str(b, "calrerex_id"), addr = id == null ? null : (id + "*" + V4Routes.DOMAIN).toLowerCase(Locale.ROOT);
          if (addr != null && s.names.containsKey(addr) && !s.names.get(addr).equals(str(b, "id"))) { c.send(400, obj("results", "duplicated")); return true; }
          for (String f : new String[] {"first_name", "last_name", "calrerex_id", "email", "national_id"}) if (b.has(f)) k.add(f, b.get(f));
          if (addr != null) s.names.put(addr, str(b, "id"));
          k.addProperty("mobile", a.phone);
          s.owners.putIfAbsent(str(b, "id"), a.phone);
        }
        c.send(200, codes(k, str(b, "id")));
        return true;
      }
      case "PUT federation": {
        if (!nonceOk(a, b)) { c.send(400, obj("results", "expired")); return true; }
        String id = str(b, "id") != null ? str(b, "id") : c.pub();
        JsonObject k = s.doc("legacy", String.valueOf(id));
        String newName = str(b, "new_calrerex_id");
        if (newName != null) {
          String addr = (newName + "*" + V4Routes.DOMAIN).toLowerCase(Locale.ROOT);
          if (s.names.containsKey(addr) && !s.names.get(addr).equals(id)) { c.send(400, obj("results", "duplicated")); return true; }
          s.names.values().remove(id);
          s.names.put(addr, id);
          k.addProperty("calrerex_id", newName);
        }
        for (String f : new String[] {"first_name", "last_name", "email", "national_id"}) if (b.has(f)) k.add(f, b.get(f));
        c.send(200, codes(k, id));
        return true;
      }
      case "POST mpl/get_token": {
        if (!nonceOk(a, b)) { c.send(400, obj("results", "expired")); return true; }
        JsonObject bi = w.table("buy_info").getAsJsonObject(String.valueOf(str(b, "code")));
        long amount;
        try { amount = Long.parseLong(String.valueOf(str(b, "amount"))); } catch (RuntimeException e) { amount = 0; }
        if (amount <= 0) { c.send(400, obj("results", "bad_amount")); return true; }
        long rate = bi == null ? 100_000 : bi.get("unit_price").getAsLong();   // SKYC (no catalogue entry) has a fixed price
        String token = Store.hex(12);
        s.docs.put("order:" + token, obj("token", token, "code", str(b, "code"), "amount", String.valueOf(amount), "price", amount * rate, "public", str(b, "public"), "legacy", true, "orderId", str(b, "OrderId")));
        c.send(200, obj("message", "Pay " + amount * rate + " rials", "token", token, "exchange_rate", rate, "price", amount * rate));
        return true;
      }
      case "POST mpl/confirm": {
        JsonObject order = s.find("order", String.valueOf(str(b, "encData")));
        if (order == null || order.has("paid")) { c.send(400, obj("results", order == null ? "not_found" : "duplicated")); return true; }
        order.addProperty("paid", Store.now());
        c.send(200, obj("results", "confirmed", "token", order.get("token"), "code", order.get("code"), "amount", order.get("amount"), "price", order.get("price"),
            "status", "0", "orderId", order.get("orderId")));   // BuyKyc reads status ("0": paid) and the invoice's orderId
        return true;
      }
      case "GET kyc/bank": {
        JsonArray banks = new JsonArray();
        for (JsonElement e : w.catalogue("legacy_banks")) { JsonObject bk = e.getAsJsonObject().deepCopy(); bk.remove("branches"); banks.add(bk); }
        c.send(200, obj("data", banks));
        return true;
      }
      case "POST kyc/branch": {
        for (JsonElement e : w.catalogue("legacy_banks"))
          if (e.getAsJsonObject().get("bank_code").getAsString().equals(str(b, "bank_code"))) { c.send(200, obj("res", "ok", "data", e.getAsJsonObject().get("branches"))); return true; }
        c.send(400, obj("res", "not_found", "data", new JsonArray()));
        return true;
      }
      case "GET kyc/country": c.send(200, w.catalogue("countries")); return true;
      case "POST kyc/retrieve_tracking": {   // the account's SKYC state and the branch of its latest KYC request
        String pub = String.valueOf(str(b, "public"));
        List<JsonObject> tr = s.list("legacy-tracking", pub);
        Long skyc = w.ledger.apply(pub, "SKYC");
        JsonObject r = obj("SKYC_approved", s.find("legacy", pub) != null, "SKYC_balance", skyc != null && skyc > 0, "SKYC_trustline", skyc != null,
            "bank_name_fa", "", "branch_name_fa", "", "branch_address_fa", "", "tracking_code", "");
        for (JsonObject t : tr) {
          if (t.has("tracking_code")) r.add("tracking_code", t.get("tracking_code"));
          for (JsonElement e : w.catalogue("legacy_banks"))
            for (JsonElement br : e.getAsJsonObject().getAsJsonArray("branches"))
              if (br.getAsJsonObject().get("branch_code").getAsString().equals(str(t, "branch_code"))) {
                r.add("bank_name_fa", e.getAsJsonObject().get("bank_name_fa"));
                r.add("branch_name_fa", br.getAsJsonObject().get("branch_name_fa"));
                r.add("branch_address_fa", br.getAsJsonObject().get("branch_address_fa"));
              }
        }
        c.send(200, obj("results", r, "data", Store.array(tr)));
        return true;
      }
      case "POST kyc/add2issu": {
        String tr = String.valueOf(500000 + s.id());
        JsonObject req = b.deepCopy();
        req.addProperty("tracking_code", tr);
        s.list("legacy-tracking", String.valueOf(str(b, "customer_public"))).add(req);
        c.send(200, obj("tr", tr));
        return true;
      }
      case "POST kyc/file2memo": {
        if (!nonceOk(a, b)) { c.send(400, obj("results", "expired")); return true; }
        String memo = s.putFile(Call.GSON.toJson(b.get("kyc_file")).getBytes(StandardCharsets.UTF_8), "application/json");
        s.doc("memo", String.valueOf(str(b, "customer_public"))).addProperty("hash", memo);
        c.send(200, obj("memohash", memo));
        return true;
      }
      case "POST kyc/get_memo_hash": {
        JsonObject m = s.find("memo", String.valueOf(str(b, "public")));
        if (m == null) { c.send(404, obj("results", "not_found")); return true; }
        c.send(200, obj("A2", m.get("hash")));
        return true;
      }
      case "POST kyc/memo2file": {
        if (!nonceOk(a, b)) { c.send(400, obj("results", "expired")); return true; }
        byte[] f = s.files.get(String.valueOf(str(b, "memohash")));
        if (f == null) { c.send(404, obj("results", "not_found")); return true; }
        c.send(200, obj("file", new String(f, StandardCharsets.UTF_8)));
        return true;
      }
      case "POST kyc/decrypt_AES": {
        if (!nonceOk(a, b)) { c.send(400, obj("results", "expired")); return true; }
        JsonObject k = s.find("legacy", String.valueOf(str(b, "public") != null ? str(b, "public") : c.pub()));
        c.send(200, obj("data", Base64.getEncoder().encodeToString(String.valueOf(k == null ? new JsonObject() : k).getBytes(StandardCharsets.UTF_8))));
        return true;
      }
      case "POST kyc/add_tracking": {
        if (!nonceOk(a, b)) { c.send(400, obj("results", "expired")); return true; }
        s.list("legacy-tracking", String.valueOf(str(b, "public"))).add(obj("tracking_code", str(b, "tracking_code"), "at", Store.now()));
        c.send(200, obj("results", "added"));
        return true;
      }
      default: return false;
    }
  }

  /** The body as JSON; a body whose only value is base64 of a JSON object is unwrapped. */
  private static JsonObject plain(Call c) {
    JsonObject b = c.json();
    if (b.size() == 1) {
      JsonElement v = b.entrySet().iterator().next().getValue();
      try {
        JsonElement in = JsonParser.parseString(new String(Base64.getDecoder().decode(v.getAsString()), StandardCharsets.UTF_8));
        if (in.isJsonObject()) return in.getAsJsonObject();
      } catch (RuntimeException ignored) { }
    }
    return b;
  }

  /** A nonce from request_nonce, used once; calls that send none pass. */
  private static boolean nonceOk(Store.Account a, JsonObject b) {
    String n = str(b, "nonce");
    if (n == null || n.isEmpty()) return true;
    boolean ok = n.equals(a.nonce);
    a.nonce = null;
    return ok;
  }

  /** New mobile and e-mail codes for the account id, written to the log. */
  private static JsonObject codes(JsonObject k, String id) {
    k.addProperty("mobile_code", String.format(Locale.ROOT, "%05d", Store.RANDOM.nextInt(100_000)));
    k.addProperty("mail_code", String.format(Locale.ROOT, "%05d", Store.RANDOM.nextInt(100_000)));
    System.out.println("wallet replacement: codes for " + id + ": mobile " + str(k, "mobile_code") + ", e-mail " + str(k, "mail_code"));
    return obj("mobile code", str(k, "mobile_code"), "mail code", str(k, "mail_code"), "results", "added");
  }

  private boolean federation(Call c) throws IOException {
    String type = String.valueOf(c.q("type")), q = String.valueOf(c.q("q"));
    if (type.equals("name")) {
      String id = s.names.get((q.contains("*") ? q : q + "*" + V4Routes.DOMAIN).toLowerCase(Locale.ROOT));
      c.send(id == null ? 404 : 200, id == null ? obj("code", "not_found", "message", "Not found") : obj("id", id));
    } else if (type.equals("id")) {
      String name = s.nameOf(q);
      c.send(name == null ? 404 : 200, name == null ? obj("code", "not_found", "message", "Not found") : obj("stellar_address", name, "account_id", q));
    } else if (type.equals("kyc")) {
      JsonObject k = s.find("legacy", q);
      if (k == null) { c.send(404, obj("code", "not_found", "message", "Not found")); return true; }
      JsonObject out = k.deepCopy();
      for (String f : new String[] {"first_name", "last_name", "calrerex_id", "email", "national_id", "mobile"}) if (!out.has(f)) out.addProperty(f, "");   // every profile field, as the screens read them
      out.remove("mobile_code");
      out.remove("mail_code");
      out.addProperty("calrerex_address", s.nameOf(q));
      out.addProperty("account_id", q);
      out.addProperty("emailverified", k.has("email_verified") ? "1" : "0");   // Kyc_zero_activity's flag
      c.send(200, out);
    } else return false;
    return true;
  }

  /** POST/GET v1/federation/: e-mail and mobile verification and the KYC edit of an account id (kuknosid). */
  private boolean federationApi(Call c) throws IOException {
    if (c.method.equals("GET")) {
      String id = c.q("q");
      JsonObject k = id == null ? null : s.find("legacy", id);
      if (k == null) { c.send(404, obj("results", "not_found")); return true; }
      if ("status".equals(c.q("type"))) { c.send(200, obj("email verified", k.has("email_verified") ? "1" : "0", "mobile verified", k.has("mobile_verified") ? "1" : "0")); return true; }
      String name = s.nameOf(id);
      String mobile = str(k, "mobile") != null && str(k, "mobile").startsWith("98") ? "0" + str(k, "mobile").substring(2) : str(k, "mobile");   // the app's 11-digit form
      c.send(200, obj("NationalID", str(k, "national_id"), "Mobile", mobile, "LastName", str(k, "last_name"), "FirstName", str(k, "first_name"),
          "Email", str(k, "email"), "AccountID", id, "KYCLevel", k.has("email_verified") && k.has("mobile_verified") ? "2" : "1", "calrerex_address", name == null ? "" : name));
      return true;
    }
    if (!c.method.equals("POST")) return false;
    JsonObject b = c.json();
    String id = str(b, "kuknosid");
    JsonObject k = id == null ? null : s.find("legacy", id);
    if (k == null && id != null) k = s.find("legacy", String.valueOf(s.names.get((id + "*" + V4Routes.DOMAIN).toLowerCase(Locale.ROOT))));   // the app's kuknosid is the name
    if (k == null) { c.send(404, obj("results", "not_found")); return true; }
    if (b.has("resend")) { codes(k, id); c.send(200, obj("mail code", "sent", "mobile code", "sent")); return true; }   // the codes go by SMS and e-mail (here: the log)
    if (b.has("cellphoneac") || b.has("emailac")) {
      boolean mob = Objects.equals(str(b, "cellphoneac"), str(k, "mobile_code")), mail = Objects.equals(str(b, "emailac"), str(k, "mail_code"));
      if (mob) k.addProperty("mobile_verified", Store.now());
      if (mail) k.addProperty("email_verified", Store.now());
      c.send(200, obj("results", mob && mail ? "verified" : mob ? "mobile_verified" : mail ? "email_verified" : "notverified"));
      return true;
    }
    if (b.has("firstname")) {
      k.add("first_name", b.get("firstname"));
      k.add("last_name", b.get("lastname"));
      k.add("email", b.get("email"));
      k.add("national_id", b.get("nationalcode"));
      k.add("mobile", b.get("mobilenumber"));
      c.send(201, obj("results", "updated"));
      return true;
    }
    return false;
  }
}
