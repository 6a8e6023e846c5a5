// Stand-in for the card payment gateways of the payment module (ir.draritra.paymentmodule), which can't be had:
// api.gateway.example/api/0/ (SDK config, merchant checks, device registration, saved cards, buy, bill, charge and
// top-up with their verifies, the top-up catalogue) and transfer.gateway.example:8443/api/ (card to card). It keeps
// the cards it knows (PAN, PIN2, CVV2, expiry YYMM, balance), each user's saved cards, the payments it made (each
// with a reference number) and the card-to-card transfers, which move balance between two of its cards.
// Replacements hands it every request whose X-Original-Host is a gateway host.
package replacement.gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class GatewayReplacement {
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  static final class Card { String pan, pin2, cvv2, expire; long balance; }

  private final Map<String, Card> cards = new LinkedHashMap<>();            // by PAN
  private final Map<String, String> tokens = new LinkedHashMap<>();         // card token -> PAN
  private final Map<String, List<String>> saved = new LinkedHashMap<>();    // user id -> saved PANs
  private final Map<String, String> devices = new LinkedHashMap<>();        // device -> user id
  private final Map<String, String> keys = new LinkedHashMap<>();           // user id -> working key
  private final Map<String, String> merchants = new LinkedHashMap<>();      // terminal id (or buy token) -> store name
  private final Map<String, JsonObject> pending = new LinkedHashMap<>();    // payment token -> request
  private final List<JsonObject> payments = new ArrayList<>();
  private final Map<String, String> otps = new LinkedHashMap<>();            // PAN -> dynamic PIN sent by SMS
  private long next = 100000;

  public synchronized void addCard(String pan, String pin2, String cvv2, String expire, long balance) {
    Card c = new Card();
    c.pan = pan; c.pin2 = pin2; c.cvv2 = cvv2; c.expire = expire; c.balance = balance;
    cards.put(pan, c);
  }

  /** A merchant by terminal id, or a buy token that names one. */
  public synchronized void addMerchant(String terminalOrToken, String storeName) { merchants.put(strip(terminalOrToken), storeName); }

  public synchronized long balance(String pan) { return cards.get(pan).balance; }

  /** The payments and transfers made, as a JSON array. */
  public synchronized String payments() { return GSON.toJson(payments); }

  /** The PANs users saved. */
  public synchronized List<String> savedCards() { List<String> all = new ArrayList<>(); saved.values().forEach(all::addAll); return all; }

  /** The dynamic PIN last sent for a card (what the SMS would carry), or null. */
  public synchronized String otp(String pan) { return otps.get(pan); }

  public synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String name = path.startsWith("/api/0/") ? path.substring(7) : path.startsWith("/api/") ? path.substring(5) : path;
    JsonObject in;
    try {
      JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    } catch (RuntimeException e) {
      in = new JsonObject();
    }
    String user = user(ex.getRequestHeaders().getFirst("Authorization"));
    JsonObject out;
    switch (name) {
      case "SdkConfiguration": out = config(); break;
      case "VerifayMerchant": out = merchant(s(in, "TerminalId")); break;
      case "MobileUtiltiyApi/VerifyMerchant": out = merchant(s(in, "Token")); break;
      case "BaleRegisteration": out = register(in); break;
      case "GetCardList": out = cardList(s(in, "CardHolderUserId")); break;
      case "AddCardHolder": out = addSaved(in); break;
      case "HarimRequestOtp": out = otp(in); break;
      case "GetTopUpOperatorServices": out = operators(s(in, "Category")); break;
      case "ChargeCataloge": out = chargeCatalogue(); break;
      case "BuyRequest": case "BillRequest": case "ChargeRequest": case "TopupRequest": out = request(name, in, user); break;
      case "BuyVerify": case "BillVerify": case "ChargeVerify": case "TopupVerify": out = verify(s(in, "Token")); break;
      case "CardToCardAppBlock": out = appBlock(in, user); break;
      case "CardNotPresentTransfer/GetActiveBanks": out = banks(); break;
      case "CardNotPresentTransfer/CTCAuthorize": out = authorize(s(in, "CTCToken")); break;
      case "CardNotPresentTransfer/CTCTransfer": out = transfer(s(in, "CTCToken")); break;
      default: send(ex, 404, "{}"); return;
    }
    send(ex, 200, GSON.toJson(out));
  }

  private JsonObject config() {
    JsonObject o = ok();
    o.addProperty("Enabled", true);
    o.addProperty("ServerTime", System.currentTimeMillis());
    o.addProperty("ServerDate", today());
    o.addProperty("RegistrationId", UUID.randomUUID().toString());
    o.addProperty("AuthToken", UUID.randomUUID().toString());
    o.addProperty("DirectFlag", 1);
    o.addProperty("PreApprovedFlag", 1);
    return o;
  }

  private JsonObject merchant(String key) {
    String store = merchants.get(strip(key));
    JsonObject o = ok(), m = new JsonObject();
    m.addProperty("IsValid", store != null);
    m.addProperty("StoreName", store);
    o.add("MerchantVerify", m);
    return o;
  }

  // One user per device (Imei carries the device model, RandomKey is fresh each time); a new working key each time.
  private JsonObject register(JsonObject in) {
    String device = s(in, "Imei") + "/" + s(in, "DeviceType");
    String id = devices.computeIfAbsent(device, d -> String.valueOf(++next));
    String key = UUID.randomUUID().toString().replace("-", "");
    keys.put(id, key);
    JsonObject o = ok();
    o.addProperty("ServiceResult", 0);
    o.addProperty("WorkingKey", key);
    o.addProperty("UserId", id);
    return o;
  }

  private JsonObject cardList(String userId) {
    JsonArray list = new JsonArray();
    for (String pan : saved.getOrDefault(userId, new ArrayList<>())) {
      JsonObject c = new JsonObject();
      c.addProperty("PrimaryAccNo", mask(pan));
      c.addProperty("Token", tokenOf(pan));
      c.addProperty("HasExpDate", true);
      list.add(c);
    }
    JsonObject o = ok();
    o.add("CardTokens", list);
    o.addProperty("Succssed", true);
    return o;
  }

  private JsonObject addSaved(JsonObject in) {
    String user = s(in, "CardHolderUserID");
    String pan = decrypt(user, s(in, "PrimaryAccNo"));
    JsonObject o = new JsonObject();
    if (!cards.containsKey(pan)) return fail(o, "کارت نامعتبر است");
    List<String> list = saved.computeIfAbsent(user, u -> new ArrayList<>());
    if (!list.contains(pan)) list.add(pan);
    return ok();
  }

  // A dynamic PIN for the card (by number or saved token), usable once in place of PIN2.
  private JsonObject otp(JsonObject in) {
    String token = s(in, "CardToken");
    String pan = token != null && !token.isEmpty() ? tokens.get(token) : s(in, "CardNumber");
    JsonObject o = new JsonObject();
    if (pan == null || !cards.containsKey(pan)) return fail(o, "کارت نامعتبر است");
    otps.put(pan, String.format(Locale.ROOT, "%06d", ++next % 1000000));
    o = ok();
    o.addProperty("Message", "رمز پویا ارسال شد");
    return o;
  }

  // The card checks a bank makes (known card, PIN2, CVV2 and expiry as held, not expired, balance), then a token to verify.
  private JsonObject request(String kind, JsonObject in, String user) {
    JsonObject o = new JsonObject();
    String token = s(in, "CardToken");
    String pan = token != null && !token.isEmpty() ? tokens.get(token) : s(in, "PrimaryAccNo");
    Card c = pan == null ? null : cards.get(pan);
    long amount = in.has("Amount") && !in.get("Amount").isJsonNull() ? in.get("Amount").getAsLong() : 0;
    boolean savedCard = token != null && !token.isEmpty();
    if (c == null) return code(o, "14", "کارت نامعتبر است");
    String pin = s(in, "Pin2");
    if (!c.pin2.equals(pin) && (pin == null || !pin.equals(otps.remove(pan)))) return code(o, "55", "رمز دوم کارت اشتباه است");
    if (!savedCard && !(c.cvv2.equals(s(in, "CVV2")) && c.expire.equals(s(in, "ExpireDate")))) {
      return code(o, "56", "اطلاعات کارت صحیح نیست");
    }
    if (c.expire.compareTo(today()) < 0) return code(o, "54", "تاریخ انقضای کارت گذشته است");
    if (c.balance < amount) return code(o, "51", "موجودی کافی نیست");
    for (JsonObject paid : payments) if (kind.equals("BillRequest") && s(in, "BillId") != null && s(in, "BillId").equals(s(paid, "BillId")) && String.valueOf(s(in, "PayId")).equals(s(paid, "PayId"))) return code(o, "77", "این قبض قبلاً پرداخت شده است");
    JsonObject p = in.deepCopy();
    p.addProperty("Kind", kind.replace("Request", ""));
    p.addProperty("Pan", pan);
    p.addProperty("Amount", amount);
    p.remove("Pin2"); p.remove("CVV2"); p.remove("PrimaryAccNo");
    String t = UUID.randomUUID().toString();
    pending.put(t, p);
    o.addProperty("ResponseCode", "0");
    o.addProperty("Token", t);
    o.addProperty("OrderId", s(in, "OrderId") == null ? String.valueOf(++next) : s(in, "OrderId"));
    return o;
  }

  private JsonObject verify(String token) {
    JsonObject p = pending.remove(token), o = new JsonObject();
    if (p == null) return code(o, "25", "تراکنش یافت نشد");
    Card c = cards.get(p.get("Pan").getAsString());
    long amount = p.get("Amount").getAsLong();
    c.balance -= amount;
    String ref = String.valueOf(100000000000L + ++next), trace = String.valueOf(next % 1000000);
    p.addProperty("Reference", ref);
    payments.add(p);
    o.addProperty("ResponseCode", "0");
    o.addProperty("IsSuccessful", true);
    o.addProperty("Amount", String.valueOf(amount));
    o.addProperty("AmountSeprated", String.format("%,d", amount));
    o.addProperty("RetrivalRefNo", ref);
    o.addProperty("SystemTraceNo", trace);
    o.addProperty("PrimaryAccNo", mask(c.pan));
    // The issuing bank's name is one fixed word here for every card, while a real gateway's
    // receipt names the bank that issued the card.
    o.addProperty("IssBankName", "بانک");
    o.addProperty("TransactionTypeName", p.get("Kind").getAsString());
    o.addProperty("StoreName", storeOf(p));
    o.addProperty("OrderId", s(p, "OrderId") == null ? "" : s(p, "OrderId"));
    o.addProperty("TerminalId", s(p, "TerminalId"));
    o.addProperty("CardAcqId", s(p, "MerchantNo") == null ? "" : s(p, "MerchantNo"));
    o.addProperty("TransactionDate", LocalDate.now().toString());
    o.addProperty("Token", token);
    o.addProperty("BillId", s(p, "BillId"));
    o.addProperty("PayId", s(p, "PayId"));
    if ("Charge".equals(p.get("Kind").getAsString())) o.addProperty("PinCharge", String.valueOf(1000000000000L + next));
    o.addProperty("Serial", String.valueOf(next));
    return o;
  }

  private String storeOf(JsonObject p) {
    String store = merchants.get(strip(s(p, "ReagentNo")));
    if (store == null) store = merchants.get(strip(s(p, "TerminalId")));
    return store == null ? "" : store;
  }

  // Card to card: the block checks the source card and keeps the transfer; authorize names the destination; transfer moves the money.
  private JsonObject appBlock(JsonObject in, String user) {
    JsonObject param = in.has("CardToCardTransferParam") ? in.getAsJsonObject("CardToCardTransferParam") : new JsonObject();
    String token = s(param, "Token");
    String pan = token != null && !token.isEmpty() && tokens.containsKey(token) ? tokens.get(token) : decrypt(user, s(param, "SourcePan"));
    String dest = decrypt(user, s(param, "DestinationPan"));
    Card c = cards.get(pan);
    JsonObject o = new JsonObject();
    // The amount field's text as the module sends it: in Persian, Persian digits grouped by U+066C, read as the module reads it.
    long amount = Long.parseLong(s(param, "Amount").replaceAll("[\u066c,\u060c]", ""));
    if (c == null || !cards.containsKey(dest)) return fail(o, "کارت نامعتبر است");
    if (!c.pin2.equals(decrypt(user, s(param, "Pin2")))) return fail(o, "رمز دوم کارت اشتباه است");
    if (c.expire.compareTo(today()) < 0) return fail(o, "تاریخ انقضای کارت گذشته است");
    if (c.balance < amount) return fail(o, "موجودی کافی نیست");
    JsonObject p = new JsonObject();
    p.addProperty("Kind", "CardToCard");
    p.addProperty("Pan", pan);
    p.addProperty("Destination", dest);
    p.addProperty("Amount", amount);
    String t = UUID.randomUUID().toString();
    pending.put(t, p);
    o.addProperty("ErrorCode", 0);
    o.addProperty("CTCToken", t);
    o.addProperty("AuthorizeSignData", UUID.randomUUID().toString());
    o.addProperty("TransferSignData", UUID.randomUUID().toString());
    return o;
  }

  // The issuers that take part: the BINs of the cards it keeps.
  private JsonObject banks() {
    JsonArray list = new JsonArray();
    for (String pan : cards.keySet()) {
      JsonObject b = new JsonObject();
      b.addProperty("IssuerBIN", pan.substring(0, 6));
      b.addProperty("TwoStepVerification", false);
      list.add(b);
    }
    JsonObject o = new JsonObject();
    o.add("Results", list);
    return o;
  }

  private JsonObject authorize(String token) {
    JsonObject p = pending.get(token), o = new JsonObject();
    if (p == null) { o.addProperty("status", "Failed"); o.addProperty("statusMessage", "تراکنش یافت نشد"); return o; }
    o.addProperty("status", "Success");
    o.addProperty("responseCode", "00");
    o.addProperty("sourcePAN", mask(s(p, "Pan")));
    o.addProperty("destinationPAN", mask(s(p, "Destination")));
    // The holder's name is a made-up label: fixed words followed by the destination PAN from index
    // 12 on. A real card-to-card inquiry returns the name registered to the destination card.
    o.addProperty("fullName", "دارنده کارت " + s(p, "Destination").substring(12));
    o.addProperty("traceNo", String.valueOf(++next % 1000000));
    o.addProperty("serverDateTime", LocalDate.now().toString());
    return o;
  }

  private JsonObject transfer(String token) {
    JsonObject p = pending.remove(token), o = new JsonObject();
    if (p == null) { o.addProperty("status", "Failed"); o.addProperty("statusMessage", "تراکنش یافت نشد"); return o; }
    long amount = p.get("Amount").getAsLong();
    cards.get(s(p, "Pan")).balance -= amount;
    cards.get(s(p, "Destination")).balance += amount;
    String ref = String.valueOf(100000000000L + ++next);
    p.addProperty("Reference", ref);
    payments.add(p);
    o.addProperty("status", "Success");
    o.addProperty("responseCode", "00");
    o.addProperty("amount", String.valueOf(amount));
    o.addProperty("referenceNo", ref);
    o.addProperty("traceNo", String.valueOf(next % 1000000));
    o.addProperty("sourcePAN", mask(s(p, "Pan")));
    o.addProperty("destinationPAN", mask(s(p, "Destination")));
    o.addProperty("serverDateTime", LocalDate.now().toString());
    return o;
  }

  // Category 1 = top-up charge, 2 = internet packages; operator codes are the numbers' prefixes (919, 935, 921).
  private JsonObject operators(String category) {
    JsonArray ops = new JsonArray();
    String[][] names = {{"همراه اول", "919"}, {"ایرانسل", "935"}, {"رایتل", "921"}};
    for (String[] n : names) {
      JsonObject op = new JsonObject(), cat = new JsonObject();
      op.addProperty("Name", n[0]);
      op.addProperty("OperatorCode", Integer.parseInt(n[1]));
      JsonArray services = new JsonArray();
      if ("2".equals(category)) {
        services.add(service(201, "بسته یک گیگ ماهانه", 50000, true));
        services.add(service(202, "بسته پنج گیگ ماهانه", 150000, true));
      } else {
        services.add(service(101, "شارژ مستقیم", 0, false));
      }
      cat.addProperty("ServiceCategoryCode", category);
      cat.addProperty("ServiceCategoryName", "2".equals(category) ? "اینترنت" : "شارژ");
      cat.add("Services", services);
      JsonArray cats = new JsonArray();
      cats.add(cat);
      op.add("ServiceCategories", cats);
      ops.add(op);
    }
    JsonObject o = ok();
    o.add("Operators", ops);
    return o;
  }

  private static JsonObject service(int code, String name, long amount, boolean fixed) {
    JsonObject s = new JsonObject();
    s.addProperty("ServiceCode", code);
    s.addProperty("ServiceName", name);
    s.addProperty("Amount", amount);
    s.addProperty("IsFixedAmount", fixed);
    s.addProperty("MinAmount", 5000);
    s.addProperty("MaxAmount", 2000000);
    s.addProperty("Vat", 9);
    s.addProperty("Enabled", true);
    return s;
  }

  private JsonObject chargeCatalogue() {
    JsonArray list = new JsonArray();
    for (String provider : new String[]{"0919", "0935", "0921"}) {
      JsonObject c = new JsonObject();
      c.addProperty("ProviderId", provider);
      c.add("ChargeAmount", GSON.toJsonTree(new long[]{10000, 20000, 50000}));
      list.add(c);
    }
    JsonObject o = ok();
    o.add("Cataloges", list);
    return o;
  }

  // The Authorization value is Basic base64("userId:signature").
  private static String user(String authorization) {
    if (authorization == null || !authorization.startsWith("Basic ")) return null;
    String s = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
    return s.contains(":") ? s.substring(0, s.indexOf(':')) : null;
  }

  // The card values the module encrypts: AES/ECB under the first 16 bytes of SHA-256 of the user's working key.
  private String decrypt(String user, String value) {
    if (value == null || value.isEmpty()) return value;
    try {
      String key = keys.getOrDefault(user, "");
      byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"));
      return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return "";
    }
  }

  private String tokenOf(String pan) {
    for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(pan)) return e.getKey();
    String t = UUID.randomUUID().toString();
    tokens.put(t, pan);
    return t;
  }

  // Today in the Solar Hijri calendar the cards' expiry uses, as YYMM (approximate: the year starts on 21 March).
  static String today() {
    // The real Solar Hijri year begins at the March equinox, so its first day falls on 20 or 21
    // March. This count only steps back 79 days, so in a Gregorian leap year 21 March is day 81,
    // lands on 2 January, and the month boundaries run one day off.
    LocalDate d = LocalDate.now().minusDays(79);
    int day = d.getDayOfYear(), month = day <= 186 ? (day - 1) / 31 + 1 : Math.min(12, 6 + (day - 187) / 30 + 1);
    return String.format(Locale.ROOT, "%02d%02d", (d.getYear() - 621) % 100, month);
  }

  private static String mask(String pan) { return pan.substring(0, 6) + "******" + pan.substring(12); }

  private static String strip(String id) { return id == null ? null : id.replaceFirst("^0+", ""); }

  private static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }

  private static JsonObject ok() { JsonObject o = new JsonObject(); o.addProperty("ErrorCode", 0); return o; }

  private static JsonObject fail(JsonObject o, String message) {
    o.addProperty("ErrorCode", 1);
    JsonArray m = new JsonArray();
    m.add(message);
    o.add("Messages", m);
    o.addProperty("Message", message);
    return o;
  }

  private static JsonObject code(JsonObject o, String code, String message) {
    o.addProperty("ResponseCode", code);
    o.addProperty("Message", message);
    return o;
  }

  private static void send(HttpExchange ex, int status, String body) throws IOException {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, b.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(b); }
  }
}
