// Stand-in for the wallet back end that the app talks to and that can't be had: the /microservice and /directories
// routes of the replacement server: asset catalogue and markets, sales and refunds, dynamic KYC forms and segments,
// SKYC tracking codes, smart contracts, NFT records, IPFS-style file storage, certificates and PKI contracts.
package replacement.wallet;

import static replacement.wallet.Call.str;
import static replacement.wallet.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class MicroRoutes {
  private final WalletReplacement w;
  private final Store s;

  MicroRoutes(WalletReplacement w) { this.w = w; this.s = w.store; }

  boolean route(Call c) throws IOException {
    if (c.prefix.equals("/directories/")) return directories(c);
    String head = c.p.length > 0 ? c.p[0] : "";
    if (head.equals("bita")) return nft(c);                       // the NFT viewer calls without a token
    if (head.equals("ipfs") && c.method.equals("GET") && c.p.length > 1 && !c.p[1].equals("file") && c.header("Authorization") == null) return ipfs(c);
    if (w.auth(c) == null) return true;
    switch (head) {
      case "asset": return asset(c);
      case "market": return market(c);
      case "sale": return sale(c);
      case "refund": return refund(c);
      case "coop": return coop(c);
      case "federation": return forms(c);
      case "skyc": return skyc(c);
      case "contract": return contract(c);
      case "directory": {
        JsonElement list = w.table("directory").get(c.rest.substring(10));
        c.send(list == null ? 404 : 200, list == null ? new JsonArray() : list);
        return true;
      }
      case "dapps": c.ok(w.catalogue("dapps")); return true;
      case "ipfs": return ipfs(c);
      case "pki": return pki(c);
      case "sabtman": return sabtman(c);
      default: return false;
    }
  }

  private boolean directories(Call c) throws IOException {
    String key = Map.of("faraboom-banks", "banks", "province-ir", "provinces", "business-category-code", "business_categories", "countries", "countries").get(c.rest);
    if (key == null || !c.method.equals("GET")) return false;
    if (w.auth(c) != null) c.send(200, w.catalogue(key));
    return true;
  }

  // ---------------------------------------------------------------- assets and markets

  private boolean asset(Call c) throws IOException {
    String code = c.q("code");
    JsonObject a = w.asset(code);
    switch (c.rest) {
      case "asset/directory": {
        String type = c.q("type");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : w.catalogue("assets")) {
          String t = e.getAsJsonObject().get("type").getAsString();
          if (type == null || type.isEmpty() || type.equals("all") || type.equals(t) || ((type.equals("crowdfunding") || type.equals("main")) && t.equals("cf"))) out.add(e.getAsJsonObject());
        }
        for (JsonObject o : out) if (o.has("cf_total_price")) o.addProperty("participation", participation(o));
        c.page(out, x -> x);
        return true;
      }
      case "asset/description":
        if (a == null) c.fail(404, "Unknown asset");
        else c.ok(a.get("description"), "");
        return true;
      case "asset/buy-info": {
        JsonObject bi = a == null ? null : w.table("buy_info").getAsJsonObject(a.get("code").getAsString());
        if (bi == null) { c.fail(404, "This asset is not for sale"); return true; }
        c.ok(obj("irr", bi.get("unit_price"), "unit_price", bi.get("unit_price"), "sale_limit_min", bi.get("sale_limit_min"), "sale_limit_max", bi.get("sale_limit_max"),
            "divergence24h", a.get("divergence_24h"), "disclaimer", "Prices are invented.", "contract", "", "gateway", "sadad", "status", "active",
            "sale_address", a.get("issuer"), "terminal_id", w.table("terminals").keySet().stream().findFirst().orElse("")));
        return true;
      }
      case "asset/irr-info": {
        JsonElement info = w.table("irr_info").get(String.valueOf(code));
        if (info == null) c.fail(404, "Unknown asset");
        else c.ok(info);
        return true;
      }
      case "asset/portfo": {
        Map<String, BigDecimal> held = new TreeMap<>();
        for (JsonObject o : s.list("orders", String.valueOf(c.pub())))
          if (o.has("paid")) held.merge(str(o, "code"), new BigDecimal(str(o, "amount")), BigDecimal::add);
        JsonArray out = new JsonArray();
        held.forEach((k, v) -> {
          JsonObject as = w.asset(k);
          if (c.q("type") == null || (as != null && as.get("type").getAsString().equals(c.q("type"))))
            out.add(obj("code", k, "amount", v.toPlainString(), "value", as == null ? "0" : v.multiply(new BigDecimal(as.get("irr").getAsString())).toPlainString()));
        });
        c.ok(out);
        return true;
      }
      default: return false;
    }
  }

  /** A crowdfunding token's participation: the share of its total price that its paid orders come to, in whole percent. */
  private int participation(JsonObject a) {
    BigDecimal paid = BigDecimal.ZERO;
    for (Map.Entry<String, List<JsonObject>> e : s.lists.entrySet())
      if (e.getKey().startsWith("orders:"))
        for (JsonObject o : e.getValue()) if (o.has("paid") && str(a, "code").equals(str(o, "code"))) paid = paid.add(o.get("price").getAsBigDecimal());
    return paid.multiply(BigDecimal.valueOf(100)).divide(a.get("cf_total_price").getAsBigDecimal(), 0, RoundingMode.DOWN).intValue();
  }

  private boolean market(Call c) throws IOException {
    switch (c.rest) {
      case "market/parameters-history": {
        c.stringMessage = false;   // CandleResponse reads {en,fa}
        JsonArray prices = w.table("candles").getAsJsonArray(String.valueOf(c.q("code")));
        JsonArray out = new JsonArray();
        int n = prices == null ? 0 : prices.size(), limit = c.intQ("limit", n);
        long step = 3600_000L * Math.max(1, c.intQ("resolution", 1));
        for (int i = Math.max(0, n - limit); i < n; i++)
          out.add(obj("price", prices.get(i), "created_at", new Date(System.currentTimeMillis() - (n - 1 - i) * step).toInstant().toString()));
        c.ok(out);
        return true;
      }
      case "market/counter": c.ok(w.table("markets").get("counter")); return true;
      case "market/base": {
        JsonArray out = new JsonArray();
        for (JsonElement e : w.table("markets").getAsJsonArray("base"))
          if (c.q("code") == null || e.getAsJsonObject().get("counter").getAsString().equals(c.q("code"))) out.add(e);
        JsonArray shown = new JsonArray();
        for (JsonElement e : out) {
          JsonObject m = e.getAsJsonObject().deepCopy();
          m.add("counter_value", m.get("price"));
          shown.add(m);
        }
        c.ok(shown);
        return true;
      }
      default: return false;
    }
  }

  // ---------------------------------------------------------------- sales (get a token, then pay by gateway or wallet)

  private boolean sale(Call c) throws IOException {
    JsonObject b = c.json();
    if (c.is("POST", "sale/get-token")) {
      JsonObject a = w.asset(str(b, "code")), bi = a == null ? null : w.table("buy_info").getAsJsonObject(a.get("code").getAsString());
      BigDecimal amount;
      try { amount = new BigDecimal(String.valueOf(str(b, "amount"))); } catch (RuntimeException e) { amount = BigDecimal.ZERO; }
      if (bi == null) { c.fail(404, "This asset is not for sale"); return true; }
      if (amount.compareTo(bi.get("sale_limit_min").getAsBigDecimal()) < 0 || amount.compareTo(bi.get("sale_limit_max").getAsBigDecimal()) > 0) { c.fail(400, "The amount is out of the sale limits"); return true; }
      String pub = str(b, "public") != null && str(b, "public").startsWith("G") ? str(b, "public") : c.pub();
      long unit = bi.get("unit_price").getAsLong(), price = amount.multiply(BigDecimal.valueOf(unit)).setScale(0, RoundingMode.UP).longValueExact();
      String token = Store.hex(12);
      int id = s.id();
      JsonObject mandate = s.find("mandate", c.phone);
      String hash = Store.sha256(token + ":" + pub + ":" + a.get("code").getAsString() + ":" + amount.toPlainString());
      JsonObject order = obj("token", token, "order_id", id, "code", a.get("code"), "issuer", a.get("issuer"), "amount", amount.toPlainString(),
          "unit_price", unit, "price", price, "gateway", str(b, "gateway") == null || str(b, "gateway").isEmpty() ? (bi.has("gateway") ? str(bi, "gateway") : "sadad") : str(b, "gateway"),
          "contract", w.url() + "pay/contract", "redirect", w.url() + "pay/" + token, "disclaimer", "Prices are invented.", "status", "pending",
          "direct_debit_status", mandate == null ? -1 : mandate.get("status").getAsInt(), "display_direct_debit", mandate != null,
          "hash", hash, "recipient", pub, "public", pub);
      s.docs.put("order:" + token, order);
      s.docs.put("order:" + hash, order);
      s.list("orders", pub).add(order);
      c.ok(order, "");
      return true;
    }
    if (c.is("POST", "sale/wallet-payment/confirm")) {
      JsonObject order = s.find("order", String.valueOf(str(b, "hash")));
      if (order == null) { c.fail(404, "Unknown order"); return true; }
      if (order.has("paid")) { c.fail(400, "This order is paid already"); return true; }
      if (!signed(str(order, "public"), str(b, "hash"), str(b, "signature"))) { c.fail(400, "The signature is not valid"); return true; }
      Long irt = w.ledger.apply(str(order, "public"), "IRT");   // stroops of IRT, each token worth the IRT asset's irr in rials
      JsonObject irtAsset = w.asset("IRT");
      BigDecimal irr = new BigDecimal(irtAsset.get("irr").getAsString());
      if (irt == null || BigDecimal.valueOf(irt, 7).multiply(irr).compareTo(order.get("price").getAsBigDecimal()) < 0) { c.fail(400, "Your IRT balance is not enough"); return true; }
      w.deliver(str(order, "public"), irtAsset, order.get("price").getAsBigDecimal().divide(irr, 7, RoundingMode.UP).negate().toPlainString());   // the price in IRT leaves the buyer
      w.paid(order);
      JsonObject receipt = obj("code", order.get("code"), "amount", order.get("amount"), "price", order.get("price"), "order_id", order.get("order_id"), "date", Store.now(),
          "created_at", Store.now(), "status", "0", "status_text", "Paid");   // the fields the purchase list's rows read
      s.list("shaparak", str(order, "public")).add(0, receipt);
      c.ok(WalletReplacement.factor("Purchase", receipt), "");
      return true;
    }
    return false;
  }

  /** A signature of a hex hash, made over the hash's bytes (or its text). */
  static boolean signed(String pub, String hash, String signature) {
    if (hash == null) return false;
    boolean hex = hash.matches("([0-9a-fA-F]{2})+");
    return (hex && Store.verify(pub, Store.fromHex(hash), signature)) || Store.verify(pub, hash.getBytes(StandardCharsets.UTF_8), signature);
  }

  // ---------------------------------------------------------------- refunds (first call: a hash to sign; final call: the record)

  private boolean refund(Call c) throws IOException {
    JsonObject b = c.json();
    String pub = c.pub();
    if (c.is("GET", "refund")) {
      JsonObject r = w.table("refund_rates").getAsJsonObject(String.valueOf(c.q("code")));
      if (r == null) { c.fail(404, "This asset can't be refunded"); return true; }
      JsonObject out = r.deepCopy();
      JsonObject info = s.find("refund-info", pub);
      out.addProperty("iban", info == null ? "" : String.valueOf(str(info, "iban")));
      for (String k : out.keySet()) out.addProperty(k, str(out, k));   // RefundData reads strings
      c.ok(out);
      return true;
    }
    if (c.is("GET", "refund/list")) {
      String from = c.q("date");   // the app's date filter ("2028-3-20"): the refunds from that day on
      List<JsonObject> list = new ArrayList<>(s.list("refunds", c.phone));
      if (from != null && !from.isEmpty()) list.removeIf(r -> java.time.LocalDate.parse(str(r, "created_at").substring(0, 10)).isBefore(java.time.LocalDate.parse(from, java.time.format.DateTimeFormatter.ofPattern("y-M-d"))));
      c.page(list, page -> WalletReplacement.listOf("Refunds", page));
      return true;
    }
    if (c.is("POST", "refund/v2") && str(b, "refund_id") == null) {
      JsonObject r = w.table("refund_rates").getAsJsonObject(String.valueOf(str(b, "code")));
      JsonObject info = s.find("refund-info", pub);
      if (r == null) { c.fail(404, "This asset can't be refunded"); return true; }
      if (info == null || str(info, "iban") == null) { c.fail(400, "Register your refund information first"); return true; }
      BigDecimal amount;
      try { amount = new BigDecimal(String.valueOf(str(b, "amount"))); } catch (RuntimeException e) { c.fail(400, "amount is not a number"); return true; }
      if ("packaged".equals(str(b, "type"))) amount = amount.multiply(r.get("package_size").getAsBigDecimal());   // a packaged refund counts packages
      if (amount.compareTo(r.get("refund_limit_min").getAsBigDecimal()) < 0 || amount.compareTo(r.get("refund_limit_max").getAsBigDecimal()) > 0) { c.fail(400, "The amount is out of the refund limits"); return true; }
      BigDecimal price = amount.multiply(r.get("unit_price").getAsBigDecimal()), fee = price.multiply(r.get("fee_percentage").getAsBigDecimal()).divide(BigDecimal.valueOf(100), 0, RoundingMode.UP);
      String id = String.valueOf(s.id()), hash = Store.sha256("refund:" + id + ":" + pub + ":" + amount.toPlainString());
      JsonObject rec = obj("refund_id", id, "hash", hash, "amount", amount.toPlainString(), "total_amount", amount.toPlainString(), "fee_amount", "0",
          "refund_price", price.toPlainString(), "fee_price", fee.toPlainString(), "total_price", price.subtract(fee).toPlainString(),
          "code", str(b, "code"), "type", str(b, "type"), "sum_package", str(b, "amount"), "destination", str(info, "iban"), "bank_logo", "", "public", pub,
          "preview_desc", "Refund of " + amount.toPlainString() + " " + str(b, "code") + " to " + str(info, "iban"));
      s.docs.put("refund:" + id, rec);
      c.ok(rec, "");
      return true;
    }
    if (c.is("POST", "refund/v2") || c.is("POST", "refund/merchant")) {
      JsonObject rec = s.find("refund", String.valueOf(str(b, "refund_id")));
      if (rec == null) { c.fail(404, "Unknown refund"); return true; }
      if (rec.has("done")) { c.fail(400, "This refund is done already"); return true; }
      String signedText = c.is("POST", "refund/merchant") ? str(b, "refund_id") : str(rec, "hash");   // a commercial refund signs its id
      if (!signed(str(rec, "public"), signedText, str(b, "signature"))) { c.fail(400, "The signature is not valid"); return true; }
      rec.addProperty("done", Store.now());
      JsonObject receipt = obj("refund_id", rec.get("refund_id"), "code", rec.get("code"), "amount", rec.get("amount"), "price", rec.get("total_price"),
          "destination", rec.get("destination"), "date", rec.get("done"),
          "type", rec.get("type"), "sum_package", rec.get("sum_package"), "refund_price", rec.get("refund_price"), "tracking_code", rec.get("refund_id"), "created_at", rec.get("done"), "status", "0", "status_text", "Paid");   // the fields the history rows read
      s.list("refunds", c.phone).add(0, receipt);
      c.ok(WalletReplacement.factor("Refund", receipt), "");
      return true;
    }
    return false;
  }

  private boolean coop(Call c) throws IOException {
    if (!c.is("GET", "coop/person")) return false;
    JsonArray list = new JsonArray();
    for (JsonElement e : w.catalogue("coop")) if (e.getAsJsonObject().get("national_code").getAsString().equals(c.q("national_code"))) list.add(e);
    c.ok(obj("list", list));
    return true;
  }

  // ---------------------------------------------------------------- dynamic forms, segments, merchant info, KYC payment

  private boolean forms(Call c) throws IOException {
    JsonObject b = c.json();
    String pub = c.pub();
    JsonObject values = s.doc("fields", c.phone);
    if (c.is("GET", "federation/merchant-info")) {
      JsonObject m = s.find("merchant", pub);
      if (m == null) { c.fail(404, "No merchant information"); return true; }
      c.ok(obj("name", m.get("name_fa"), "telephone", m.get("telephone"), "address", m.get("address"), "description", m.get("description"), "business_cert_number", m.get("business_cert_num")), "");
      return true;
    }
    if (c.is("GET", "federation/sections")) {
      JsonArray out = new JsonArray();
      for (JsonElement e : w.catalogue("sections")) {
        JsonObject sec = e.getAsJsonObject();
        boolean done = filled(sec, values);
        out.add(obj("id", sec.get("id"), "title", sec.get("title"), "status", done ? 1 : 0, "message", done ? "Completed" : "Not completed",
            "redirect_url", sec.get("redirect_url"), "max_custom_layers", sec.get("max_custom_layers"), "meta_status", obj("status", done, "disable", false, "hide", false)));
      }
      c.ok(out, "");
      return true;
    }
    if (c.method.equals("GET") && c.p.length == 3 && c.p[1].equals("sections")) {
      JsonObject sec = byId(w.catalogue("sections"), c.p[2]);
      if (sec == null) { c.fail(404, "Unknown section"); return true; }
      JsonArray out = new JsonArray();
      // a segment's status is the code the screens read: "0" filled (ready to be signed), "-1" not filled yet
      for (JsonElement e : sec.getAsJsonArray("segments")) out.add(segmentItem(e.getAsJsonObject().get("id"), e.getAsJsonObject().get("title"), filled(e.getAsJsonObject(), values)));
      for (JsonObject cs : s.list("custom-segments", c.phone)) out.add(segmentItem(cs.get("id"), cs.get("name"), cs.has("data")));
      boolean done = filled(sec, values), tracked = !s.list("tracking", String.valueOf(pub)).isEmpty();
      c.ok(obj("status", tracked ? "3" : done ? "1" : "0", "message", tracked ? "Sent for authentication" : done ? "Completed" : "", "redirect_url", sec.get("redirect_url"), "items", out), "");
      return true;
    }
    if (c.method.equals("GET") && c.p.length >= 4 && c.p[1].equals("segments") && c.p[3].equals("fields")) {
      JsonObject seg = segment(c.p[2]);
      if (seg == null) { c.fail(404, "Unknown segment"); return true; }
      boolean validOnly = c.p.length == 5 && c.p[4].equals("valid");
      JsonArray fields = new JsonArray();
      for (JsonElement e : seg.getAsJsonArray("fields")) {
        JsonObject f = e.getAsJsonObject().deepCopy();
        f.add("content", values.get(f.get("id").getAsString()));
        if (!validOnly || f.get("content") != null) fields.add(f);
      }
      c.ok(obj("aes_key", key(c.phone), "fields", fields), "");
      return true;
    }
    if (c.is("PUT", "federation/segments")) {
      JsonArray data = b.has("data") && b.get("data").isJsonArray() ? b.getAsJsonArray("data") : new JsonArray();
      for (JsonElement e : data) values.add(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().get("value"));
      // data: whether the segment of these fields is now complete (the form then moves on to its authentication)
      JsonObject seg = data.size() == 0 ? null : segmentOfField(str(data.get(0).getAsJsonObject(), "id"));
      boolean complete = seg != null && filled(seg, values);
      c.ok(new com.google.gson.JsonPrimitive(complete), complete ? "" : "Saved");
      return true;
    }
    if (c.is("POST", "federation/custom-segment")) {
      JsonObject cs = obj("id", s.id(), "name", str(b, "name"), "aes_key", Store.hex(16), "created_at", Store.now());
      s.list("custom-segments", c.phone).add(cs);
      c.ok(obj("aes_key", cs.get("aes_key"), "id", cs.get("id")), "");
      return true;
    }
    if (c.is("POST", "federation/custom-segment/fields")) {
      for (JsonObject cs : s.list("custom-segments", c.phone))
        if (cs.get("id").getAsString().equals(str(b, "id"))) { cs.add("data", b.get("data")); c.ok(true); return true; }   // stored as sent (encrypted)
      c.fail(404, "Unknown segment");
      return true;
    }
    if (c.is("POST", "federation/pay")) {
      JsonArray layers = b.has("layers") && b.get("layers").isJsonArray() ? b.getAsJsonArray("layers") : new JsonArray();
      if (layers.size() == 0) { c.fail(400, "Choose at least one layer"); return true; }
      int id = s.id();
      long each = 100_000, price = each * layers.size();
      JsonArray items = new JsonArray();
      for (JsonElement l : layers) items.add(obj("id", l, "description", "Layer " + (l.isJsonPrimitive() ? l.getAsString() : l.toString()), "price", String.valueOf(each)));
      String token = Store.hex(12);
      JsonObject order = obj("token", token, "gateway", "sadad", "price", String.valueOf(price), "disclaimer", "Prices are invented.", "redirect", w.url() + "pay/" + token,
          "direct_debit_status", s.find("mandate", c.phone) == null ? -1 : s.find("mandate", c.phone).get("status").getAsInt(), "order_id", id, "items", items, "public", pub, "authenticator_public", str(b, "authenticator_public"),
          "layers", layers, "csr", str(b, "csr"), "code", "SKYC", "amount", String.valueOf(layers.size()));
      s.docs.put("order:" + token, order);
      s.docs.put("skyc-order:" + id, order);
      c.ok(order, "");
      return true;
    }
    return false;
  }

  private static boolean filled(JsonObject sectionOrSegment, JsonObject values) {
    if (sectionOrSegment.has("segments")) {
      for (JsonElement e : sectionOrSegment.getAsJsonArray("segments")) if (!filled(e.getAsJsonObject(), values)) return false;
      return true;
    }
    for (JsonElement f : sectionOrSegment.getAsJsonArray("fields"))
      if (!f.getAsJsonObject().get("is_optional").getAsBoolean() && (str(values, f.getAsJsonObject().get("id").getAsString()) == null || str(values, f.getAsJsonObject().get("id").getAsString()).isEmpty())) return false;
    return true;
  }

  private static JsonObject segmentItem(JsonElement id, JsonElement title, boolean filled) {
    return obj("id", id, "title", title, "status", filled ? "0" : "-1", "message", filled ? "Completed" : "Not completed", "is_optional", false, "latest_authenticated", false);
  }

  private JsonObject segmentOfField(String fieldId) {
    for (JsonElement sec : w.catalogue("sections"))
      for (JsonElement seg : sec.getAsJsonObject().getAsJsonArray("segments"))
        if (byId(seg.getAsJsonObject().getAsJsonArray("fields"), String.valueOf(fieldId)) != null) return seg.getAsJsonObject();
    return null;
  }

  private JsonObject segment(String id) {
    for (JsonElement sec : w.catalogue("sections")) {
      JsonObject seg = byId(sec.getAsJsonObject().getAsJsonArray("segments"), id);
      if (seg != null) return seg;
    }
    return null;
  }

  private static JsonObject byId(JsonArray list, String id) {
    for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
    return null;
  }

  private String key(String phone) {
    JsonObject k = s.doc("aes", phone);
    if (!k.has("key")) k.addProperty("key", Store.hex(16));
    return k.get("key").getAsString();
  }

  // ---------------------------------------------------------------- SKYC: authenticators, tracking codes, layers

  private boolean skyc(Call c) throws IOException {
    JsonObject b = c.json();
    String pub = c.pub();
    if (c.is("GET", "skyc/authenticators")) {
      JsonArray out = new JsonArray();
      for (JsonElement e : w.catalogue("authenticators")) {
        JsonObject a = e.getAsJsonObject();
        boolean seg = c.q("segment_id") == null || a.getAsJsonArray("segments").toString().matches(".*\\b" + c.q("segment_id") + "\\b.*");
        if (seg && (c.q("public") == null || a.get("public").getAsString().equals(c.q("public")))) out.add(a);
      }
      c.ok(out, "");
      return true;
    }
    if (c.method.equals("GET") && c.p.length == 4 && c.p[1].equals("tracking-codes")) { c.ok(Store.array(s.list("tracking", c.p[2])), ""); return true; }
    if (c.is("POST", "skyc")) {
      JsonObject order = s.find("skyc-order", String.valueOf(str(b, "order_id")));
      if (order == null) { c.fail(404, "Unknown order"); return true; }
      String owner = str(order, "public");
      String csr = str(b, "csr") != null && !str(b, "csr").isEmpty() ? str(b, "csr") : str(order, "csr");
      if (csr != null && !csr.isEmpty() && w.pki.issue(owner, csr) == null) { c.fail(400, "The CSR can't be read"); return true; }
      JsonObject auth = null;
      for (JsonElement e : w.catalogue("authenticators")) if (e.getAsJsonObject().get("public").getAsString().equals(str(order, "authenticator_public"))) auth = e.getAsJsonObject();
      JsonObject t = obj("tracking_code", String.valueOf(700000 + s.id()), "created_at", Store.now(), "layers", order.get("layers"),
          "authenticator_address", auth == null ? "" : auth.get("address"), "authenticator_name", auth == null ? "" : auth.get("name"),
          "authenticator_phone", auth == null ? "" : auth.get("telephone"), "authenticator_public", str(order, "authenticator_public"), "public", owner);
      s.list("tracking", owner).add(0, t);
      c.ok(Store.array(s.list("tracking", owner)), "");
      return true;
    }
    if (c.is("GET", "skyc/latest")) {
      List<JsonObject> list = s.list("tracking", String.valueOf(c.q("public")));
      if (list.isEmpty()) { c.fail(404, "No tracking code"); return true; }
      JsonObject t = list.get(0), layers = s.find("issue", str(t, "public"));
      c.ok(obj("tracking_code", t.get("tracking_code"), "ipfs_issue_address", layers == null ? null : layers.get("ipfs"), "transaction_issue_hash", layers == null ? null : layers.get("memo"),
          "authenticator_public", t.get("authenticator_public"), "public", t.get("public"), "layers", t.get("layers"), "message", ""), "");
      return true;
    }
    if (c.is("POST", "skyc/receptor")) {
      String hash = s.putFile(c.body, "application/json");
      String memo = Store.sha256(hash + ":" + str(b, "receptor_public"));
      s.list("receptions", String.valueOf(str(b, "receptor_public"))).add(obj("ipfs_hash", hash, "memo_hash", memo, "applicant_public", str(b, "applicant_public")));
      c.ok(obj("ipfs_hash", hash, "memo_hash", memo), "");
      return true;
    }
    if (c.is("POST", "skyc/issue/self-sign")) {
      JsonArray layers = b.has("layers") && b.get("layers").isJsonArray() ? b.getAsJsonArray("layers") : new JsonArray();
      JsonArray signs = new JsonArray(), stored = new JsonArray();
      for (JsonElement l : layers) {
        JsonObject lo = l.getAsJsonObject();
        JsonObject sign = obj("datetime", b.get("datetime"), "public", b.get("applicant_public"), "signature", lo.get("signature"));
        signs.add(sign);
        stored.add(obj("address", lo.get("raw"), "layer_id", lo.get("layer_id"), "self_sign_data", sign, "auth_sign_data", new JsonArray()));
      }
      String hash = s.putFile(Call.GSON.toJson(stored).getBytes(StandardCharsets.UTF_8), "application/json");
      s.doc("issue", String.valueOf(str(b, "applicant_public"))).addProperty("ipfs", hash);
      c.ok(signs, "");
      return true;
    }
    return false;
  }

  // ---------------------------------------------------------------- smart contracts (create, co-sign, list)

  private boolean contract(Call c) throws IOException {
    JsonObject b = c.json();
    String pub = c.pub();
    List<JsonObject> all = s.list("contracts", "all");
    if (c.is("GET", "contract")) {
      JsonArray mine = new JsonArray();
      for (JsonObject k : all) if (c.phone.equals(str(k, "phone")) || k.getAsJsonArray("signers").toString().contains("\"" + pub + "\"") || Objects.equals(str(k, "created_by"), pub)
          || k.getAsJsonArray("accounts").toString().contains("\"" + pub + "\"")) mine.add(view(k, pub));
      c.ok(mine, "");
      return true;
    }
    if (c.is("PUT", "contract")) {
      if (str(b, "envelope") == null) { c.fail(400, "envelope is required"); return true; }
      // The accounts that must sign are the envelope's source and its operations' sources; the bounds are its time bounds.
      org.stellar.sdk.Transaction tx;
      try { tx = (org.stellar.sdk.Transaction) org.stellar.sdk.Transaction.fromEnvelopeXdr(str(b, "envelope"), org.stellar.sdk.Network.TESTNET); }
      catch (Exception e) { c.fail(400, "The envelope is not valid"); return true; }
      JsonArray accounts = new JsonArray();
      accounts.add(tx.getSourceAccount());
      for (org.stellar.sdk.Operation op : tx.getOperations()) if (op.getSourceAccount() != null && !accounts.contains(new com.google.gson.JsonPrimitive(op.getSourceAccount()))) accounts.add(op.getSourceAccount());
      String min = tx.getTimeBounds() == null ? "0" : tx.getTimeBounds().getMinTime().toString(), max = tx.getTimeBounds() == null ? "0" : tx.getTimeBounds().getMaxTime().toString();
      JsonObject k = obj("id", String.valueOf(s.id()), "name", str(b, "name"), "envelope", str(b, "envelope"), "status", "1", "status_text", "Waiting for signatures",
          "num_of_accounts", String.valueOf(accounts.size()), "num_of_signatures", "0", "time_bound_min", min, "time_bound_max", max, "created_at", Store.now(),
          "created_by", pub, "phone", c.phone, "accounts", accounts, "signers", new JsonArray(), "signatures", new JsonArray(), "message", "");
      all.add(k);
      c.ok(view(k, pub), "");
      return true;
    }
    if (c.is("GET", "contract/escrow-account")) {
      org.stellar.sdk.KeyPair kp = org.stellar.sdk.KeyPair.random();
      c.ok(obj("public", kp.getAccountId(), "secret", new String(kp.getSecretSeed())), "");
      return true;
    }
    if (c.is("POST", "contract/sign")) {
      JsonObject k = find(all, str(b, "id"));
      if (k == null) { c.fail(404, "Unknown contract"); return true; }
      if (k.getAsJsonArray("signers").toString().contains("\"" + pub + "\"")) { c.fail(400, "You signed this contract already"); return true; }
      k.getAsJsonArray("signers").add(pub);
      k.getAsJsonArray("signatures").add(obj("public", pub, "signature", str(b, "signature"), "at", Store.now()));
      int n = k.getAsJsonArray("signers").size();
      k.addProperty("num_of_signatures", String.valueOf(n));
      if (n >= Integer.parseInt(str(k, "num_of_accounts"))) { k.addProperty("status", "2"); k.addProperty("status_text", "Waiting to be submitted"); }
      c.ok(view(k, pub), "");
      return true;
    }
    if (c.method.equals("GET") && c.p.length == 2) {
      JsonObject k = find(all, c.p[1]);
      if (k == null) c.fail(404, "Unknown contract");
      else c.ok(view(k, pub), "");
      return true;
    }
    return false;
  }

  private static JsonObject find(List<JsonObject> all, String id) {
    for (JsonObject k : all) if (str(k, "id").equals(id)) return k;
    return null;
  }

  private static JsonObject view(JsonObject k, String pub) {
    JsonObject v = k.deepCopy();
    v.remove("phone");
    boolean signedByMe = k.getAsJsonArray("signers").toString().contains("\"" + pub + "\"");
    v.addProperty("signable", String.valueOf(!signedByMe && str(k, "status").equals("1")));
    v.addProperty("editable", String.valueOf(Objects.equals(str(k, "created_by"), pub) && str(k, "num_of_signatures").equals("0")));
    return v;
  }

  // ---------------------------------------------------------------- NFT records, files

  private boolean nft(Call c) throws IOException {
    if (!c.method.equals("GET") || c.p.length < 3 || !c.p[1].equals("property")) return false;
    JsonObject n = byId(w.catalogue("nft"), c.p[2]);
    for (JsonElement e : w.catalogue("nft")) if (n == null && c.p[2].equals(str(e.getAsJsonObject(), "code"))) n = e.getAsJsonObject();  // the viewer asks by the token's code
    if (n == null) { c.fail(404, "Unknown property"); return true; }
    if (c.p.length == 3) { JsonObject v = n.deepCopy(); v.remove("specification"); c.ok(v, ""); }
    else if (c.p[3].equals("specification")) c.ok(n.get("specification"), "");
    else if (c.p[3].equals("images")) c.ok(n.get("images"), "");
    else return false;
    return true;
  }

  private boolean ipfs(Call c) throws IOException {
    if (c.is("POST", "ipfs/file")) {
      Multipart.Part f = Multipart.file(c.header("Content-Type"), c.body, "file");
      if (f == null) { c.fail(400, "No file part"); return true; }
      c.ok(new com.google.gson.JsonPrimitive(s.putFile(f.content, f.type)), "");
      return true;
    }
    if (c.is("GET", "ipfs/file/extention")) {
      String type = s.fileTypes.get(String.valueOf(c.q("hash")));
      if (type == null) { c.stringMessage = false; c.fail(404, "Unknown hash"); return true; }
      c.send(200, obj("mime_type", type.contains("pdf") ? "pdf" : type.substring(type.indexOf('/') + 1)));
      return true;
    }
    if (!c.method.equals("GET") || c.p.length < 2) return false;
    String hash = c.rest.substring(5);
    byte[] content = s.files.get(hash);
    if (content == null) { c.fail(404, "Unknown hash"); return true; }
    c.raw(200, s.fileTypes.getOrDefault(hash, "application/octet-stream"), content);
    return true;
  }

  // ---------------------------------------------------------------- certificates and PKI contracts

  private boolean pki(Call c) throws IOException {
    JsonObject b = c.json();
    String pub = c.pub();
    switch (c.method + " " + c.rest) {
      case "GET pki/certificate/v2": {
        String cert = w.pki.certificate(String.valueOf(c.q("public")));
        if (cert == null) { c.fail(404, "No certificate"); return true; }
        JsonObject sig = s.find("signature-image", String.valueOf(c.q("public")));
        cert = cert.replaceAll("-----[A-Z ]+-----|\\s", "");   // the app reads the base64 body and puts the armour back itself
        c.ok(obj("certificate", cert, "signature_image", sig == null ? null : sig.get("image"), "signature_image_hash", sig == null ? null : sig.get("hash")), "");
        return true;
      }
      case "DELETE pki/certificate": {
        int reason = b.has("reason_code") ? b.get("reason_code").getAsInt() : 0;
        if (!w.pki.revoke(String.valueOf(str(b, "certificate")), reason)) { c.fail(404, "Unknown certificate"); return true; }
        c.ok(obj("message", "The certificate is revoked", "status", 1), "The certificate is revoked");
        return true;
      }
      case "POST pki/ocsp": {
        BigInteger sn = Pki.serialOf(String.valueOf(str(b, "certificate")));
        if (sn == null && str(b, "serial_number") != null) try { sn = new BigInteger(str(b, "serial_number").replace(":", ""), 16); } catch (RuntimeException ignored) { }
        c.ok(w.pki.good(sn));
        return true;
      }
      case "GET pki/contract": {
        JsonObject k = s.find("pki", String.valueOf(c.q("id")));
        if (k == null) c.fail(404, "Unknown contract");
        else c.ok(k, "");
        return true;
      }
      case "GET pki/contracts": {
        String who = c.q("public") != null ? c.q("public") : pub;
        JsonArray out = new JsonArray();
        for (JsonObject k : s.list("pki-contracts", "all")) {
          boolean signer = k.getAsJsonArray("signer_list").toString().contains("\"" + who + "\"");
          if (!who.equals(str(k, "owner_public")) && !signer) continue;
          boolean signed = false;
          int signs = 0;
          for (JsonElement e : k.getAsJsonArray("signers")) {
            boolean done = !e.getAsJsonObject().get("signed_hash").isJsonNull();
            if (done) signs++;
            if (done && str(e.getAsJsonObject(), "signer_public").equals(who)) signed = true;
          }
          out.add(obj("id", k.get("id"), "title", k.get("title"), "number_of_signers", k.getAsJsonArray("signers").size(), "number_of_signs", signs,
              "created_at", k.get("created_at"), "owner_public", k.get("owner_public"), "is_signed", signed));
        }
        c.ok(out, "");
        return true;
      }
      case "POST pki/contracts": {
        String file = str(b, "file_name");
        if (file == null || !s.files.containsKey(file)) { c.fail(400, "Upload the file first"); return true; }
        JsonArray list = b.has("signers") && b.get("signers").isJsonArray() ? b.getAsJsonArray("signers") : new JsonArray();
        c.ok(s.pkiContract(str(b, "owner_public"), str(b, "title"), str(b, "description"), file, list), "");
        return true;
      }
      case "PUT pki/contracts": {
        JsonObject k = s.find("pki", String.valueOf(str(b, "contract_id")));
        if (k == null) { c.fail(404, "Unknown contract"); return true; }
        if (Objects.equals(str(b, "signer_public"), str(k, "owner_public")) && !k.getAsJsonArray("signers").toString().contains("\"" + str(b, "signer_public") + "\""))
          k.getAsJsonArray("signers").add(obj("signer_public", str(b, "signer_public"), "signed_hash", null, "signed_at", null));   // the owner may sign too
        for (JsonElement e : k.getAsJsonArray("signers")) {
          JsonObject sg = e.getAsJsonObject();
          if (!str(sg, "signer_public").equals(str(b, "signer_public"))) continue;
          sg.add("signed_hash", b.get("signed_hash"));
          sg.addProperty("signed_at", Store.now());
          sg.add("status", b.get("status"));
          if (str(b, "signed_file_name") != null && s.files.containsKey(str(b, "signed_file_name"))) { k.add("ipfs_address", b.get("signed_file_name")); k.add("hash", b.get("signed_file_name")); k.add("file_name", b.get("signed_file_name")); }
          c.ok(k, "");
          return true;
        }
        c.fail(403, "You are not a signer of this contract");
        return true;
      }
      default: return false;
    }
  }

  private boolean sabtman(Call c) throws IOException {
    JsonObject b = c.json();
    if (c.is("POST", "sabtman/Register")) {
      byte[] pdf = s.files.get(String.valueOf(str(b, "pdf_id")));
      String uuid = UUID.randomUUID().toString();
      JsonObject r = obj("hash", pdf == null ? Store.sha256(String.valueOf(str(b, "pdf_id"))) : Store.sha256(pdf), "pdf_id", str(b, "pdf_id"),
          "user_id", str(b, "user_id"), "uuid", uuid, "url", w.url() + "microservice/ipfs/" + str(b, "pdf_id"), "cert", str(b, "cert"));
      s.docs.put("sabtman:" + uuid, r);
      c.send(200, r);
      return true;
    }
    if (c.is("POST", "sabtman/Sign")) {
      JsonObject r = s.find("sabtman", String.valueOf(str(b, "uuid")));
      if (r == null) { c.send(404, obj("success", false, "message", "Unknown uuid")); return true; }
      r.add("signature", b.get("base64Signature"));
      r.addProperty("signed_at", Store.now());
      c.send(200, obj("success", true, "message", "Signed"));
      return true;
    }
    return false;
  }
}
