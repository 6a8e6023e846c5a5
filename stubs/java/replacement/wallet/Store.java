// Stand-in for the wallet back end that the app talks to and that can't be had: the in-memory state of the
// replacement server (accounts by phone, their tokens, what the app wrote, uploaded files), with no persistence.
package replacement.wallet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

final class Store {
  static final class Account {
    final String phone;
    String code, token, refresh, invitationCode, inviter, pushToken, giftDestination, nonce;
    boolean verified, newUser = true;
    final List<String> children = new ArrayList<>();

    Account(String phone) { this.phone = phone; }
  }

  static final SecureRandom RANDOM = new SecureRandom();

  final Map<String, Account> accounts = new LinkedHashMap<>();    // phone -> account
  final Map<String, String> tokens = new HashMap<>();              // token -> phone
  final Map<String, String> names = new HashMap<>();               // "name*domain" -> account id
  final Map<String, String> owners = new HashMap<>();              // account id -> phone
  final Map<String, JsonObject> docs = new HashMap<>();            // "kind:key" -> record
  final Map<String, List<JsonObject>> lists = new HashMap<>();     // "kind:key" -> records, oldest first
  final Map<String, byte[]> files = new HashMap<>();               // hash -> content
  final Map<String, String> fileTypes = new HashMap<>();           // hash -> mime type
  private int nextId = 1;

  Account account(String phone) { return accounts.computeIfAbsent(phone, Account::new); }

  Account byToken(String token) { String ph = token == null ? null : tokens.get(token); return ph == null ? null : accounts.get(ph); }

  Account byCode(String code) {
    for (Account a : accounts.values()) if (code != null && code.equals(a.code)) return a;
    return null;
  }

  /** The inviter by invitation code or by phone (the app sends the phone its user types, e.g. 0912...). */
  Account byInvitation(String code) {
    String phone = code != null && code.startsWith("0") ? "98" + code.substring(1) : code;
    for (Account a : accounts.values()) if (code != null && (code.equals(a.invitationCode) || a.phone.equals(phone))) return a;
    return null;
  }

  /** Issues a new token and refresh token for the account; the old token stops working. */
  void login(Account a) {
    if (a.token != null) tokens.remove(a.token);
    a.token = hex(20);
    a.refresh = hex(20);
    if (a.invitationCode == null) a.invitationCode = "INV" + hex(3).toUpperCase(Locale.ROOT);
    tokens.put(a.token, a.phone);
  }

  /** The record of kind for key, created empty when missing. */
  JsonObject doc(String kind, String key) { return docs.computeIfAbsent(kind + ":" + key, k -> new JsonObject()); }

  JsonObject find(String kind, String key) { return docs.get(kind + ":" + key); }

  List<JsonObject> list(String kind, String key) { return lists.computeIfAbsent(kind + ":" + key, k -> new ArrayList<>()); }

  int id() { return nextId++; }

  /** Stores content and answers its hash (hex SHA-256, the address it is served back under). */
  String putFile(byte[] content, String mime) {
    String h = sha256(content);
    files.put(h, content);
    fileTypes.put(h, mime);
    return h;
  }

  /** A PKI contract over a stored file, its signers unsigned (content type "pdf" for a PDF); stored and listed. */
  JsonObject pkiContract(String owner, String title, String description, String file, JsonArray signerList) {
    JsonArray signers = new JsonArray();
    for (JsonElement e : signerList) signers.add(obj("signer_public", e, "signed_hash", null, "signed_at", null));
    String id = String.valueOf(id());
    JsonObject k = obj("id", id, "title", title, "description", description, "hash", file, "file_name", file, "ipfs_address", file,
        "content_type", fileTypes.getOrDefault(file, "").contains("pdf") ? "pdf" : fileTypes.get(file), "owner_public", owner,
        "created_at", now(), "signers", signers, "signer_list", signerList);
    docs.put("pki:" + id, k);
    list("pki-contracts", "all").add(k);
    return k;
  }

  String nameOf(String accountId) {
    for (Map.Entry<String, String> e : names.entrySet()) if (e.getValue().equals(accountId)) return e.getKey();
    return null;
  }

  static String hex(int bytes) {
    byte[] b = new byte[bytes];
    RANDOM.nextBytes(b);
    return toHex(b);
  }

  static String toHex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x));
    return s.toString();
  }

  static String sha256(byte[] b) {
    try { return toHex(MessageDigest.getInstance("SHA-256").digest(b)); }
    catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
  }

  static String sha256(String s) { return sha256(s.getBytes(StandardCharsets.UTF_8)); }

  static String now() { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT) {{ setTimeZone(TimeZone.getTimeZone("UTC")); }}.format(new Date()); }

  /** An Ed25519 signature (hex or base64) of data by the account id. */
  static boolean verify(String accountId, byte[] data, String signature) {
    if (accountId == null || signature == null) return false;
    try {
      byte[] sig = signature.matches("[0-9a-fA-F]{128}") ? fromHex(signature) : Base64.getDecoder().decode(signature);
      return org.stellar.sdk.KeyPair.fromAccountId(accountId).verify(data, sig);
    } catch (RuntimeException e) {
      return false;
    }
  }

  static byte[] fromHex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  static JsonArray array(Collection<? extends JsonElement> items) {
    JsonArray a = new JsonArray();
    items.forEach(a::add);
    return a;
  }

  static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], Call.GSON.toJsonTree(kv[i + 1]));
    return o;
  }
}
