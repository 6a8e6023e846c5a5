// Stand-in for the wallet back end that the app talks to and that can't be had: one request to the replacement
// server, with the envelope {meta{success, has_pagination?, links?{next}}, data, message} its answers use.
package replacement.wallet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Function;

final class Call {
  static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

  final HttpExchange ex;
  final String method, prefix, rest, base;   // base = absolute URL of this server + prefix
  final String[] p;                          // segments of rest
  final Map<String, String> q = new LinkedHashMap<>();
  final byte[] body;
  boolean stringMessage;                     // the models of /microservice read message as a string, the rest as {en,fa}
  String phone;                              // the account the Authorization token belongs to, once checked

  Call(HttpExchange ex, String prefix, String rest, String base) throws IOException {
    this.ex = ex;
    this.method = ex.getRequestMethod();
    this.prefix = prefix;
    this.rest = rest;
    this.base = base;
    this.p = rest.isEmpty() ? new String[0] : rest.split("/");
    this.body = ex.getRequestBody().readAllBytes();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw != null) for (String kv : raw.split("&")) {
      if (kv.isEmpty()) continue;
      int i = kv.indexOf('=');
      String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
      q.putIfAbsent(k, v);
    }
  }

  static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

  boolean is(String m, String path) { return method.equals(m) && rest.equals(path); }

  String q(String k) { return q.get(k); }

  String header(String k) { return ex.getRequestHeaders().getFirst(k); }

  /** The body as a JSON object; {} when empty or not an object. */
  JsonObject json() {
    try {
      JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
      return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    } catch (RuntimeException e) {
      return new JsonObject();
    }
  }

  /** The account id the call is about: a `public` query holding an account id, else the Public header. */
  String pub() {
    String v = q("public");
    if (v != null && v.length() == 56 && v.startsWith("G")) return v;
    String h = header("Public");
    return h != null && !h.isEmpty() ? h : v;
  }

  static String str(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  // ---------------------------------------------------------------- answers

  JsonObject envelope(boolean success, JsonElement data, String msg) {
    JsonObject meta = new JsonObject();
    meta.addProperty("success", success);
    JsonObject o = new JsonObject();
    o.add("meta", meta);
    o.add("data", data == null ? JsonNull.INSTANCE : data);
    if (msg == null) o.add("message", JsonNull.INSTANCE);
    else if (stringMessage) o.addProperty("message", msg);
    else { JsonObject m = new JsonObject(); m.addProperty("en", msg); m.addProperty("fa", msg); o.add("message", m); }
    return o;
  }

  void ok(JsonElement data) throws IOException { send(200, envelope(true, data, null)); }

  void ok(JsonElement data, String msg) throws IOException { send(200, envelope(true, data, msg)); }

  void ok(boolean b) throws IOException { ok(new JsonPrimitive(b)); }

  void fail(int status, String msg) throws IOException { send(status, envelope(false, null, msg)); }

  /** A page (query page from 1, limit default 10) of list, wrapped by wrap; meta.links.next points back here. */
  void page(List<? extends JsonElement> list, Function<JsonArray, JsonElement> wrap) throws IOException {
    int page = Math.max(1, intQ("page", 1)), limit = Math.max(1, intQ("limit", 10));
    JsonArray slice = new JsonArray();
    for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) slice.add(list.get(i));
    JsonObject o = envelope(true, wrap.apply(slice), null);
    JsonObject meta = o.getAsJsonObject("meta");
    boolean more = page * limit < list.size();
    meta.addProperty("has_pagination", more);
    JsonObject links = new JsonObject();
    if (more) {
      Map<String, String> next = new LinkedHashMap<>(q);
      next.put("page", String.valueOf(page + 1));
      StringBuilder u = new StringBuilder(base + rest + "?");
      next.forEach((k, v) -> u.append(enc(k)).append('=').append(enc(v)).append('&'));
      links.addProperty("next", u.substring(0, u.length() - 1));
    } else links.add("next", JsonNull.INSTANCE);
    meta.add("links", links);
    send(200, o);
  }

  static String enc(String s) { return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8); }

  int intQ(String k, int def) {
    try { return Integer.parseInt(q(k)); } catch (RuntimeException e) { return def; }
  }

  void send(int status, JsonElement json) throws IOException {
    raw(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
  }

  void raw(int status, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(bytes); }
  }
}
