// Stand-in for the Horizon server (and the Stellar-style ledger behind it) that the app talks to and that can't be had:
// the in-memory ledger, the checks a submitted transaction passes and the operations it applies.
package replacement.horizon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.*;
import java.util.Base64;
import org.stellar.sdk.*;
import org.stellar.sdk.xdr.DecoratedSignature;
import org.stellar.sdk.xdr.SignerKeyType;

final class Ledger {
  static final long BASE_FEE = 100, BASE_RESERVE = 5_000_000L, ONE = 10_000_000L;
  static final int AUTH_REQUIRED = 1, AUTH_REVOCABLE = 2, AUTH_IMMUTABLE = 4, AUTH_CLAWBACK = 8;

  final Network network;
  final KeyPair root;
  Map<String, Acct> accounts = new LinkedHashMap<>();
  TreeMap<Long, Offer> offers = new TreeMap<>();
  long nextOfferId = 1;
  long ledgerSeq = 2;
  long closedAt = now();
  final List<Rec> ledgers = new ArrayList<>(), txs = new ArrayList<>(), ops = new ArrayList<>(),
      effects = new ArrayList<>(), trades = new ArrayList<>();

  Ledger(String passphrase) {
    network = new Network(passphrase);
    root = KeyPair.fromSecretSeed(sha256(passphrase.getBytes(StandardCharsets.UTF_8)));
    Acct r = new Acct(root.getAccountId(), 0);
    r.balance = 100_000_000_000L * ONE;
    accounts.put(r.id, r);
    closeLedger(0, 0, 0);
  }

  // ---------------------------------------------------------------- state

  static final class Acct {
    final String id;
    long seq, balance;
    int master = 1, low, med, high, flags, lastLedger;
    String home = "";
    String inflation;   // the inflation destination that set options names
    LinkedHashMap<String, Line> lines = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> signers = new LinkedHashMap<>();
    LinkedHashMap<String, byte[]> data = new LinkedHashMap<>();

    Acct(String id, long seq) { this.id = id; this.seq = seq; }

    Acct copy() {
      Acct a = new Acct(id, seq);
      a.balance = balance; a.master = master; a.low = low; a.med = med; a.high = high; a.flags = flags;
      a.home = home; a.lastLedger = lastLedger; a.signers.putAll(signers); a.data.putAll(data);
      lines.forEach((k, l) -> a.lines.put(k, l.copy()));
      return a;
    }
  }

  static final class Line {
    final String asset;
    long balance, limit;
    boolean authorized;
    int lastLedger;
    Line(String asset, long limit, boolean authorized) { this.asset = asset; this.limit = limit; this.authorized = authorized; }
    Line copy() { Line l = new Line(asset, limit, authorized); l.balance = balance; l.lastLedger = lastLedger; return l; }
  }

  /** A sell offer: `amount` of `selling`, price n/d = units of `buying` per unit of `selling`. */
  static final class Offer {
    final long id;
    final String seller, selling, buying;
    long amount;
    final int n, d;
    final boolean passive;
    int lastLedger;
    Offer(long id, String seller, String selling, String buying, long amount, int n, int d, boolean passive) {
      this.id = id; this.seller = seller; this.selling = selling; this.buying = buying; this.amount = amount;
      this.n = n; this.d = d; this.passive = passive;
    }
    Offer copy() { Offer o = new Offer(id, seller, selling, buying, amount, n, d, passive); o.lastLedger = lastLedger; return o; }
  }

  /** A history record: sort key, paging token, JSON body and the accounts it concerns. */
  static final class Rec {
    final long key;
    final JsonObject json;
    final Set<String> accounts;
    Rec(long key, JsonObject json, Set<String> accounts) { this.key = key; this.json = json; this.accounts = accounts; }
  }

  static final class OpFail extends RuntimeException {
    final String code;
    OpFail(String code) { super(code, null, false, false); this.code = code; }
  }

  // ---------------------------------------------------------------- helpers

  static long now() { return System.currentTimeMillis() / 1000; }
  static String iso(long secs) { return Instant.ofEpochSecond(secs).toString(); }

  static byte[] sha256(byte[] b) {
    try { return MessageDigest.getInstance("SHA-256").digest(b); } catch (Exception e) { throw new IllegalStateException(e); }
  }

  static String key(Asset a) {
    if (a instanceof AssetTypeNative) return "native";
    AssetTypeCreditAlphaNum c = (AssetTypeCreditAlphaNum) a;
    return c.getCode() + ":" + c.getIssuer();
  }

  static String key(ChangeTrustAsset a) {
    if (!(a instanceof ChangeTrustAsset.Wrapper)) throw new OpFail("op_malformed");
    return key(((ChangeTrustAsset.Wrapper) a).getAsset());
  }

  static boolean isNative(String asset) { return "native".equals(asset); }
  static String issuer(String asset) { return isNative(asset) ? null : asset.substring(asset.indexOf(':') + 1); }
  static String code(String asset) { return isNative(asset) ? null : asset.substring(0, asset.indexOf(':')); }
  static String type(String asset) { return isNative(asset) ? "native" : code(asset).length() <= 4 ? "credit_alphanum4" : "credit_alphanum12"; }

  static long stroops(String amount) {
    try { return new BigDecimal(amount).movePointRight(7).longValueExact(); } catch (RuntimeException e) { throw new OpFail("op_malformed"); }
  }

  static String amount(long stroops) { return BigDecimal.valueOf(stroops, 7).toPlainString(); }

  static String price(long n, long d) { return new BigDecimal(n).divide(new BigDecimal(d), 7, RoundingMode.HALF_UP).toPlainString(); }

  /** a * b / c, rounded down or up, saturating at Long.MAX_VALUE. */
  static long mulDiv(long a, long b, long c, boolean up) {
    BigInteger[] qr = BigInteger.valueOf(a).multiply(BigInteger.valueOf(b)).divideAndRemainder(BigInteger.valueOf(c));
    BigInteger q = up && qr[1].signum() > 0 ? qr[0].add(BigInteger.ONE) : qr[0];
    return q.bitLength() > 63 ? Long.MAX_VALUE : q.longValue();
  }

  Acct acct(String id) { return accounts.get(id); }

  int subentries(Acct a) {
    int n = a.lines.size() + a.signers.size() + a.data.size();
    for (Offer o : offers.values()) if (o.seller.equals(a.id)) n++;
    return n;
  }

  long minBalance(Acct a) { return (2L + subentries(a)) * BASE_RESERVE; }

  long sellingLiabilities(String id, String asset) {
    long s = 0;
    for (Offer o : offers.values()) if (o.seller.equals(id) && o.selling.equals(asset)) s += o.amount;
    return s;
  }

  long buyingLiabilities(String id, String asset) {
    long s = 0;
    for (Offer o : offers.values()) if (o.seller.equals(id) && o.buying.equals(asset)) s += mulDiv(o.amount, o.n, o.d, true);
    return s;
  }

  /** What `a` can spend of `asset`; -1 when it holds no trust line. */
  long available(Acct a, String asset) {
    if (isNative(asset)) return a.balance - minBalance(a) - sellingLiabilities(a.id, asset);
    if (a.id.equals(issuer(asset))) return Long.MAX_VALUE;
    Line l = a.lines.get(asset);
    return l == null ? -1 : l.balance - sellingLiabilities(a.id, asset);
  }

  /** How much more of `asset` `a` can receive. */
  long room(Acct a, String asset) {
    if (isNative(asset)) return Long.MAX_VALUE - a.balance - buyingLiabilities(a.id, asset);
    if (a.id.equals(issuer(asset))) return Long.MAX_VALUE;
    Line l = a.lines.get(asset);
    return l == null ? 0 : l.limit - l.balance - buyingLiabilities(a.id, asset);
  }

  void credit(Acct a, String asset, long amt) {
    if (isNative(asset)) a.balance += amt;
    else if (!a.id.equals(issuer(asset))) { Line l = a.lines.get(asset); l.balance += amt; l.lastLedger = (int) ledgerSeq; }
    a.lastLedger = (int) ledgerSeq;
  }

  void debit(Acct a, String asset, long amt) { credit(a, asset, -amt); }

  /** Checks that `a` may hold and receive `amt` of `asset`; codes as for a payment's destination. */
  void checkReceive(Acct a, String asset, long amt, String noTrust, String notAuth) {
    if (!isNative(asset) && !a.id.equals(issuer(asset))) {
      Line l = a.lines.get(asset);
      if (l == null) throw new OpFail(noTrust);
      if (!l.authorized) throw new OpFail(notAuth);
    }
    if (room(a, asset) < amt) throw new OpFail("op_line_full");
  }

  void checkSend(Acct a, String asset, long amt, String noTrust, String notAuth) {
    if (!isNative(asset) && !a.id.equals(issuer(asset))) {
      Line l = a.lines.get(asset);
      if (l == null) throw new OpFail(noTrust);
      if (!l.authorized) throw new OpFail(notAuth);
    }
    if (available(a, asset) < amt) throw new OpFail("op_underfunded");
  }

  // ---------------------------------------------------------------- ledgers and records

  void closeLedger(int okTx, int failedTx, int opCount) {
    JsonObject l = new JsonObject();
    // The id and hash here are the SHA-256 of a text built from the sequence number alone. On
    // Stellar the ledger hash is the SHA-256 of the ledger header, so it depends on what the
    // ledger contains.
    l.addProperty("id", hex(sha256(("ledger" + ledgerSeq).getBytes(StandardCharsets.UTF_8))));
    l.addProperty("paging_token", String.valueOf(ledgerSeq << 32));
    l.addProperty("hash", l.get("id").getAsString());
    l.addProperty("sequence", ledgerSeq);
    l.addProperty("successful_transaction_count", okTx);
    l.addProperty("failed_transaction_count", failedTx);
    l.addProperty("operation_count", opCount);
    l.addProperty("tx_set_operation_count", opCount);
    l.addProperty("closed_at", iso(closedAt));
    l.addProperty("total_coins", "100000000000.0000000");
    // fee_pool is always zero in this stub, even though submit deducts a fee from every applied
    // transaction's source. Horizon reports the fees the network has collected in this field.
    l.addProperty("fee_pool", "0.0000000");
    l.addProperty("base_fee_in_stroops", BASE_FEE);
    l.addProperty("base_reserve_in_stroops", BASE_RESERVE);
    l.addProperty("max_tx_set_size", 1000);
    // The protocol version is fixed at 19 here. Horizon reports the version the network is
    // running.
    l.addProperty("protocol_version", 19);
    ledgers.add(new Rec(ledgerSeq << 32, l, Set.of()));
  }

  static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x));
    return s.toString();
  }

  /** Collects what one operation records, committed only when its transaction succeeds. */
  final class Ctx {
    final long opId;
    final String source;
    final List<Rec> effects = new ArrayList<>(), trades = new ArrayList<>();
    final Set<String> involved = new LinkedHashSet<>();
    Object detail;
    Ctx(long opId, String source) { this.opId = opId; this.source = source; involved.add(source); }

    JsonObject effect(String account, String type, int typeI) {
      JsonObject e = new JsonObject();
      long k = opId * 1000 + effects.size() + 1;
      String id = String.format("%019d-%010d", opId, effects.size() + 1);
      e.addProperty("id", id);
      e.addProperty("paging_token", id);
      e.addProperty("account", account);
      e.addProperty("type", type);
      e.addProperty("type_i", typeI);
      e.addProperty("created_at", iso(closedAt));
      effects.add(new Rec(k, e, Set.of(account)));
      involved.add(account);
      return e;
    }

    void assetEffect(String account, String type, int typeI, String asset, long amt) {
      JsonObject e = effect(account, type, typeI);
      e.addProperty("amount", amount(amt));
      putAsset(e, "", asset);
    }

    void trade(Offer maker, String taker, Long takerOffer, long sold, long bought) {
      // maker sold `sold` of maker.selling and bought `bought` of maker.buying; the maker is the base side.
      JsonObject t = new JsonObject();
      int i = trades.size() + 1;
      String id = String.format("%019d-%d", opId, i);
      t.addProperty("id", id);
      t.addProperty("paging_token", id);
      t.addProperty("ledger_close_time", iso(closedAt));
      t.addProperty("trade_type", "orderbook");
      t.addProperty("offer_id", String.valueOf(maker.id));
      t.addProperty("base_offer_id", String.valueOf(maker.id));
      t.addProperty("base_account", maker.seller);
      t.addProperty("base_amount", amount(sold));
      putAsset(t, "base_", maker.selling);
      t.addProperty("counter_offer_id", String.valueOf(takerOffer != null ? takerOffer : (opId | (1L << 62))));
      t.addProperty("counter_account", taker);
      t.addProperty("counter_amount", amount(bought));
      putAsset(t, "counter_", maker.buying);
      t.addProperty("base_is_seller", true);
      JsonObject p = new JsonObject();
      p.addProperty("n", String.valueOf(maker.n));
      p.addProperty("d", String.valueOf(maker.d));
      t.add("price", p);
      trades.add(new Rec(opId * 1000 + i, t, Set.of(maker.seller, taker)));
      for (int side = 0; side < 2; side++) {
        String acc = side == 0 ? maker.seller : taker;
        JsonObject e = effect(acc, "trade", 33);
        e.addProperty("seller", side == 0 ? taker : maker.seller);
        e.addProperty("offer_id", String.valueOf(maker.id));
        e.addProperty("sold_amount", amount(side == 0 ? sold : bought));
        putAsset(e, "sold_", side == 0 ? maker.selling : maker.buying);
        e.addProperty("bought_amount", amount(side == 0 ? bought : sold));
        putAsset(e, "bought_", side == 0 ? maker.buying : maker.selling);
      }
    }
  }

  static void putAsset(JsonObject o, String prefix, String asset) {
    o.addProperty(prefix + "asset_type", type(asset));
    if (!isNative(asset)) {
      o.addProperty(prefix + "asset_code", code(asset));
      o.addProperty(prefix + "asset_issuer", issuer(asset));
    }
  }

  // ---------------------------------------------------------------- submission

  /** Outcome of a submission: HTTP status and Horizon's body. */
  static final class Outcome {
    final int status;
    final JsonObject body;
    Outcome(int status, JsonObject body) { this.status = status; this.body = body; }
  }

  synchronized Outcome submit(String envelope) {
    AbstractTransaction parsed;
    try {
      parsed = Transaction.fromEnvelopeXdr(envelope, network);
    } catch (Exception | Error e) {
      return failure(envelope, "tx_malformed", List.of(), null);
    }
    if (!(parsed instanceof Transaction)) return failure(envelope, "tx_not_supported", List.of(), null);
    Transaction tx = (Transaction) parsed;
    Operation[] opList = tx.getOperations();
    // --- validity: nothing is consumed when these fail
    if (opList.length == 0) return failure(envelope, "tx_missing_operation", List.of(), null);
    long t = now();
    TimeBounds tb = tx.getTimeBounds();
    if (tb != null && tb.getMinTime().longValue() > t) return failure(envelope, "tx_too_early", List.of(), null);
    if (tb != null && tb.getMaxTime().signum() > 0 && tb.getMaxTime().longValue() < t) return failure(envelope, "tx_too_late", List.of(), null);
    if (tx.getFee() < BASE_FEE * opList.length) return failure(envelope, "tx_insufficient_fee", List.of(), null);
    Acct src = acct(tx.getSourceAccount());
    if (src == null) return failure(envelope, "tx_no_source_account", List.of(), null);
    if (tx.getSequenceNumber() != src.seq + 1) return failure(envelope, "tx_bad_seq", List.of(), null);

    byte[] hash = tx.hash();
    List<DecoratedSignature> sigs = tx.getSignatures();
    boolean[] used = new boolean[sigs.size()];
    Set<String> signed = new HashSet<>();
    Set<String> candidates = new LinkedHashSet<>();
    addCandidates(src, candidates);
    for (Operation op : opList) if (op.getSourceAccount() != null && acct(op.getSourceAccount()) != null) addCandidates(acct(op.getSourceAccount()), candidates);
    for (Operation op : opList) if (op.getSourceAccount() != null && acct(op.getSourceAccount()) == null) candidates.add(op.getSourceAccount());
    for (String c : candidates) {
      KeyPair kp = KeyPair.fromAccountId(c);
      byte[] hint = kp.getSignatureHint().getSignatureHint();
      for (int i = 0; i < sigs.size(); i++) {
        if (!Arrays.equals(hint, sigs.get(i).getHint().getSignatureHint())) continue;
        if (kp.verify(hash, sigs.get(i).getSignature().getSignature())) { signed.add(c); used[i] = true; }
      }
    }
    if (!authorized(src, signed, src.low)) return failure(envelope, "tx_bad_auth", List.of(), null);
    List<String> codes = new ArrayList<>();
    boolean bad = false;
    for (Operation op : opList) {
      String code = "op_success";
      Acct os = op.getSourceAccount() == null ? src : acct(op.getSourceAccount());
      try {
        // an account that an earlier operation creates is checked by its own key here, and must exist when applied
        if (os == null) { if (!signed.contains(op.getSourceAccount())) code = "op_bad_auth"; else checkMalformed(op, op.getSourceAccount()); }
        else if (!authorized(os, signed, threshold(os, op))) code = "op_bad_auth";
        else checkMalformed(op, os.id);
      } catch (OpFail f) { code = f.code; }
      if (!code.equals("op_success")) bad = true;
      codes.add(code);
    }
    if (bad) return failure(envelope, "tx_failed", codes, opList);
    long feeCharged = BASE_FEE * opList.length;
    if (src.balance - minBalance(src) < feeCharged) return failure(envelope, "tx_insufficient_balance", List.of(), null);
    for (boolean u : used) if (!u) return failure(envelope, "tx_bad_auth_extra", List.of(), null);

    // --- apply: fee and sequence number are consumed whatever the operations do
    src.balance -= feeCharged;
    src.seq = tx.getSequenceNumber();
    // Each applied transaction closes a ledger of its own in this stub, so a ledger never holds
    // more than one transaction. On Stellar, ledgers close on a schedule and each can include many
    // transactions from many sources.
    ledgerSeq++;
    closedAt = Math.max(now(), closedAt);
    Map<String, Acct> savedAccounts = new LinkedHashMap<>();
    accounts.forEach((k, a) -> savedAccounts.put(k, a.copy()));
    TreeMap<Long, Offer> savedOffers = new TreeMap<>();
    offers.forEach((k, o) -> savedOffers.put(k, o.copy()));
    long savedNextOffer = nextOfferId;
    long txId = ledgerSeq << 32 | 1L << 12;
    List<Ctx> ctxs = new ArrayList<>();
    List<Object> details = new ArrayList<>();
    codes.clear();
    boolean ok = true;
    for (int i = 0; i < opList.length; i++) {
      Operation op = opList[i];
      Ctx c = new Ctx(txId + i + 1, op.getSourceAccount() == null ? src.id : op.getSourceAccount());
      Object detail = null;
      String code = "op_success";
      try {
        if (acct(c.source) == null) throw new OpFail("op_no_source_account");
        detail = apply(op, c);
      } catch (OpFail f) {
        code = f.code;
        ok = false;
      }
      codes.add(code);
      c.detail = detail;
      details.add(detail);
      ctxs.add(c);
    }
    if (!ok) {
      accounts = savedAccounts;
      offers = savedOffers;
      nextOfferId = savedNextOffer;
    }
    closeLedger(ok ? 1 : 0, ok ? 0 : 1, opList.length);
    String resultXdr = Results.encode(feeCharged, ok ? "tx_success" : "tx_failed", codes, opList, details);
    JsonObject txJson = txJson(tx, envelope, resultXdr, feeCharged, ok, txId);
    Set<String> txAccounts = new LinkedHashSet<>();
    txAccounts.add(src.id);
    if (ok) {
      for (int i = 0; i < opList.length; i++) {
        Ctx c = ctxs.get(i);
        txAccounts.addAll(c.involved);
        ops.add(new Rec(c.opId, opJson(opList[i], c, tx, txJson), c.involved));
        effects.addAll(c.effects);
        trades.addAll(c.trades);
      }
    }
    txs.add(new Rec(txId, txJson, txAccounts));
    if (ok) return new Outcome(200, txJson);
    JsonObject body = failure(envelope, "tx_failed", codes, null).body;
    body.getAsJsonObject("extras").addProperty("result_xdr", resultXdr);
    return new Outcome(400, body);
  }

  /** Creates `accountId` with `xlm` (a decimal amount) sent from the network's root account, as friendbot does. */
  synchronized Outcome fund(String accountId, String xlm) {
    Transaction tx = new Transaction.Builder(new Account(root.getAccountId(), acct(root.getAccountId()).seq), network)
        .addOperation(new CreateAccountOperation.Builder(accountId, xlm).build())
        .setBaseFee(BASE_FEE)
        .setTimeout(TransactionPreconditions.TIMEOUT_INFINITE)
        .build();
    tx.sign(root);
    return submit(tx.toEnvelopeXdrBase64());
  }

  private void addCandidates(Acct a, Set<String> out) {
    out.add(a.id);
    out.addAll(a.signers.keySet());
  }

  static boolean authorized(Acct a, Set<String> signed, int needed) {
    int total = 0;
    boolean any = false;
    if (a.master > 0 && signed.contains(a.id)) { total += a.master; any = true; }
    for (Map.Entry<String, Integer> s : a.signers.entrySet())
      if (s.getValue() > 0 && signed.contains(s.getKey())) { total += s.getValue(); any = true; }
    return any && total >= needed;
  }

  static int threshold(Acct a, Operation op) {
    if (op instanceof AllowTrustOperation || op instanceof BumpSequenceOperation) return a.low;
    if (op instanceof AccountMergeOperation) return a.high;
    if (op instanceof SetOptionsOperation) {
      SetOptionsOperation s = (SetOptionsOperation) op;
      if (s.getMasterKeyWeight() != null || s.getLowThreshold() != null || s.getMediumThreshold() != null
          || s.getHighThreshold() != null || s.getSigner() != null) return a.high;
    }
    return a.med;
  }

  Outcome failure(String envelope, String txCode, List<String> opCodes, Operation[] opList) {
    JsonObject body = new JsonObject();
    body.addProperty("type", "https://stellar.org/horizon-errors/transaction_failed");
    body.addProperty("title", "Transaction Failed");
    body.addProperty("status", 400);
    body.addProperty("detail", "The transaction failed when submitted to the stellar network. The `extras.result_codes` field on this response contains further details.");
    JsonObject extras = new JsonObject();
    extras.addProperty("envelope_xdr", envelope);
    if (opList != null || !txCode.equals("tx_failed"))
      extras.addProperty("result_xdr", Results.encode(0, txCode, opCodes, opList, null));
    JsonObject rc = new JsonObject();
    rc.addProperty("transaction", txCode);
    if (!opCodes.isEmpty()) {
      JsonArray a = new JsonArray();
      opCodes.forEach(a::add);
      rc.add("operations", a);
    }
    extras.add("result_codes", rc);
    body.add("extras", extras);
    return new Outcome(400, body);
  }

  void checkMalformed(Operation op, String source) {
    if (op instanceof CreateAccountOperation) {
      if (stroops(((CreateAccountOperation) op).getStartingBalance()) < 0) throw new OpFail("op_malformed");
    } else if (op instanceof PaymentOperation) {
      if (stroops(((PaymentOperation) op).getAmount()) <= 0) throw new OpFail("op_malformed");
    } else if (op instanceof PathPaymentStrictReceiveOperation) {
      PathPaymentStrictReceiveOperation p = (PathPaymentStrictReceiveOperation) op;
      if (stroops(p.getSendMax()) <= 0 || stroops(p.getDestAmount()) <= 0) throw new OpFail("op_malformed");
    } else if (op instanceof PathPaymentStrictSendOperation) {
      PathPaymentStrictSendOperation p = (PathPaymentStrictSendOperation) op;
      if (stroops(p.getSendAmount()) <= 0 || stroops(p.getDestMin()) <= 0) throw new OpFail("op_malformed");
    } else if (op instanceof ManageSellOfferOperation) {
      ManageSellOfferOperation o = (ManageSellOfferOperation) op;
      offerMalformed(o.getSelling(), o.getBuying(), o.getAmount(), o.getPrice());
      if (o.getOfferId() == 0 && stroops(o.getAmount()) == 0) throw new OpFail("op_malformed");
    } else if (op instanceof ManageBuyOfferOperation) {
      ManageBuyOfferOperation o = (ManageBuyOfferOperation) op;
      offerMalformed(o.getSelling(), o.getBuying(), o.getAmount(), o.getPrice());
      if (o.getOfferId() == 0 && stroops(o.getAmount()) == 0) throw new OpFail("op_malformed");
    } else if (op instanceof CreatePassiveSellOfferOperation) {
      CreatePassiveSellOfferOperation o = (CreatePassiveSellOfferOperation) op;
      offerMalformed(o.getSelling(), o.getBuying(), o.getAmount(), o.getPrice());
      if (stroops(o.getAmount()) == 0) throw new OpFail("op_malformed");
    } else if (op instanceof ChangeTrustOperation) {
      ChangeTrustOperation c = (ChangeTrustOperation) op;
      if (isNative(key(c.getAsset())) || stroops(c.getLimit()) < 0) throw new OpFail("op_malformed");
      if (source.equals(issuer(key(c.getAsset())))) throw new OpFail("op_self_not_allowed");
    } else if (op instanceof SetOptionsOperation) {
      SetOptionsOperation s = (SetOptionsOperation) op;
      int set = s.getSetFlags() == null ? 0 : s.getSetFlags(), clear = s.getClearFlags() == null ? 0 : s.getClearFlags();
      if ((set & clear) != 0) throw new OpFail("op_bad_flags");
      if (((set | clear) & ~15) != 0) throw new OpFail("op_unknown_flag");
      for (Integer v : new Integer[] {s.getMasterKeyWeight(), s.getLowThreshold(), s.getMediumThreshold(), s.getHighThreshold()})
        if (v != null && (v < 0 || v > 255)) throw new OpFail("op_threshold_out_of_range");
      if (s.getSigner() != null) {
        // Only ed25519 signer keys are accepted here, and submit matches signatures only against
        // account ids. Stellar also accepts pre-authorized transaction and hash(x) signer keys.
        if (s.getSigner().getDiscriminant() != SignerKeyType.SIGNER_KEY_TYPE_ED25519) throw new OpFail("op_bad_signer");
        if (s.getSignerWeight() == null || s.getSignerWeight() < 0 || s.getSignerWeight() > 255) throw new OpFail("op_bad_signer");
      }
      if (s.getHomeDomain() != null && s.getHomeDomain().length() > 32) throw new OpFail("op_invalid_home_domain");
    } else if (op instanceof AccountMergeOperation) {
      if (((AccountMergeOperation) op).getDestination().equals(source)) throw new OpFail("op_malformed");
    } else if (op instanceof ManageDataOperation) {
      String n = ((ManageDataOperation) op).getName();
      if (n == null || n.isEmpty() || n.length() > 64) throw new OpFail("op_data_invalid_name");
    } else if (op instanceof BumpSequenceOperation) {
      if (((BumpSequenceOperation) op).getBumpTo() < 0) throw new OpFail("op_bad_seq");
    } else if (op instanceof AllowTrustOperation) {
      if (((AllowTrustOperation) op).getTrustor().equals(source)) throw new OpFail("op_self_not_allowed");
    } else {
      throw new OpFail("op_not_supported");
    }
  }

  private static void offerMalformed(Asset selling, Asset buying, String amount, Price price) {
    if (key(selling).equals(key(buying)) || stroops(amount) < 0 || price.getNumerator() <= 0 || price.getDenominator() <= 0)
      throw new OpFail("op_malformed");
  }

  // ---------------------------------------------------------------- operations

  private Object apply(Operation op, Ctx c) {
    Acct src = acct(c.source);
    src.lastLedger = (int) ledgerSeq;
    if (op instanceof CreateAccountOperation) return createAccount(src, (CreateAccountOperation) op, c);
    if (op instanceof PaymentOperation) {
      PaymentOperation p = (PaymentOperation) op;
      pay(src, p.getDestination(), key(p.getAsset()), stroops(p.getAmount()), c);
      return null;
    }
    if (op instanceof PathPaymentStrictReceiveOperation) {
      PathPaymentStrictReceiveOperation p = (PathPaymentStrictReceiveOperation) op;
      return pathPayment(src, p.getDestination(), key(p.getSendAsset()), key(p.getDestAsset()), p.getPath(),
          stroops(p.getSendMax()), stroops(p.getDestAmount()), true, c);
    }
    if (op instanceof PathPaymentStrictSendOperation) {
      PathPaymentStrictSendOperation p = (PathPaymentStrictSendOperation) op;
      return pathPayment(src, p.getDestination(), key(p.getSendAsset()), key(p.getDestAsset()), p.getPath(),
          stroops(p.getSendAmount()), stroops(p.getDestMin()), false, c);
    }
    if (op instanceof ManageSellOfferOperation) {
      ManageSellOfferOperation o = (ManageSellOfferOperation) op;
      return manageOffer(src, o.getOfferId(), key(o.getSelling()), key(o.getBuying()), stroops(o.getAmount()), o.getPrice(), false, false, c);
    }
    if (op instanceof ManageBuyOfferOperation) {
      ManageBuyOfferOperation o = (ManageBuyOfferOperation) op;
      return manageOffer(src, o.getOfferId(), key(o.getSelling()), key(o.getBuying()), stroops(o.getAmount()), o.getPrice(), true, false, c);
    }
    if (op instanceof CreatePassiveSellOfferOperation) {
      CreatePassiveSellOfferOperation o = (CreatePassiveSellOfferOperation) op;
      return manageOffer(src, 0, key(o.getSelling()), key(o.getBuying()), stroops(o.getAmount()), o.getPrice(), false, true, c);
    }
    if (op instanceof ChangeTrustOperation) {
      ChangeTrustOperation t = (ChangeTrustOperation) op;
      changeTrust(src, key(t.getAsset()), stroops(t.getLimit()), c);
      return null;
    }
    if (op instanceof SetOptionsOperation) { setOptions(src, (SetOptionsOperation) op, c); return null; }
    if (op instanceof AccountMergeOperation) return merge(src, ((AccountMergeOperation) op).getDestination(), c);
    if (op instanceof ManageDataOperation) {
      ManageDataOperation d = (ManageDataOperation) op;
      manageData(src, d.getName(), d.getValue(), c);
      return null;
    }
    if (op instanceof BumpSequenceOperation) {
      long to = ((BumpSequenceOperation) op).getBumpTo();
      if (to > src.seq) {
        src.seq = to;
        c.effect(src.id, "sequence_bumped", 43).addProperty("new_seq", String.valueOf(to));
      }
      return null;
    }
    if (op instanceof AllowTrustOperation) { allowTrust(src, (AllowTrustOperation) op, c); return null; }
    throw new OpFail("op_not_supported");
  }

  private Object createAccount(Acct src, CreateAccountOperation op, Ctx c) {
    long amt = stroops(op.getStartingBalance());
    if (acct(op.getDestination()) != null) throw new OpFail("op_already_exists");
    if (amt < 2 * BASE_RESERVE) throw new OpFail("op_low_reserve");
    if (available(src, "native") < amt) throw new OpFail("op_underfunded");
    src.balance -= amt;
    Acct a = new Acct(op.getDestination(), ledgerSeq << 32);
    a.balance = amt;
    a.lastLedger = (int) ledgerSeq;
    accounts.put(a.id, a);
    c.effect(a.id, "account_created", 0).addProperty("starting_balance", amount(amt));
    c.assetEffect(src.id, "account_debited", 3, "native", amt);
    JsonObject s = c.effect(a.id, "signer_created", 10);
    s.addProperty("weight", 1);
    s.addProperty("public_key", a.id);
    s.addProperty("key", "");
    return null;
  }

  private void pay(Acct src, String destId, String asset, long amt, Ctx c) {
    Acct dest = acct(destId);
    if (dest == null) throw new OpFail("op_no_destination");
    checkSend(src, asset, amt, "op_src_no_trust", "op_src_not_authorized");
    if (!isNative(asset) && !src.id.equals(issuer(asset)) && acct(issuer(asset)) == null) throw new OpFail("op_no_issuer");
    checkReceive(dest, asset, amt, "op_no_trust", "op_not_authorized");
    debit(src, asset, amt);
    credit(dest, asset, amt);
    c.assetEffect(dest.id, "account_credited", 2, asset, amt);
    c.assetEffect(src.id, "account_debited", 3, asset, amt);
  }

  /** strict receive: limit = send max, amount = dest amount; strict send: amount = send amount, limit = dest min. */
  private long[] pathPayment(Acct src, String destId, String send, String destAsset, Asset[] path, long a1, long a2, boolean strictReceive, Ctx c) {
    Acct dest = acct(destId);
    if (dest == null) throw new OpFail("op_no_destination");
    List<String> hops = new ArrayList<>();
    hops.add(send);
    if (path != null) for (Asset p : path) hops.add(key(p));
    hops.add(destAsset);
    for (String h : hops) if (!isNative(h) && acct(issuer(h)) == null) throw new OpFail("op_no_issuer");
    long sent, received;
    if (strictReceive) {
      received = a2;
      checkReceive(dest, destAsset, received, "op_no_trust", "op_not_authorized");
      long need = received;
      for (int i = hops.size() - 2; i >= 0; i--) {
        if (hops.get(i).equals(hops.get(i + 1))) continue;
        long[] r = cross(src.id, null, hops.get(i), hops.get(i + 1), Long.MAX_VALUE, need, null, false, "op_offer_cross_self", c);
        if (r[1] < need) throw new OpFail("op_too_few_offers");
        need = r[0];
      }
      sent = need;
      if (sent > a1) throw new OpFail("op_over_source_max");
      checkSend(src, send, sent, "op_src_no_trust", "op_src_not_authorized");
    } else {
      sent = a1;
      checkSend(src, send, sent, "op_src_no_trust", "op_src_not_authorized");
      long have = sent;
      for (int i = 0; i + 1 < hops.size(); i++) {
        if (hops.get(i).equals(hops.get(i + 1))) continue;
        long[] r = cross(src.id, null, hops.get(i), hops.get(i + 1), have, Long.MAX_VALUE, null, false, "op_offer_cross_self", c);
        if (r[0] < have) throw new OpFail("op_too_few_offers");
        have = r[1];
      }
      received = have;
      if (received < a2) throw new OpFail("op_under_dest_min");
      checkReceive(dest, destAsset, received, "op_no_trust", "op_not_authorized");
    }
    debit(src, send, sent);
    credit(dest, destAsset, received);
    c.assetEffect(dest.id, "account_credited", 2, destAsset, received);
    c.assetEffect(src.id, "account_debited", 3, send, sent);
    return new long[] {sent, received};
  }

  /**
   * The taker gives `give` and takes `get` from offers selling `get` for `give`, best price first, at each maker's
   * price. limit = {n, d}: the highest maker price (give per get) the taker accepts; strict: only better prices.
   * Moves the makers' balances; returns {given, got} for the caller to move the taker's.
   */
  long[] cross(String taker, Long takerOffer, String give, String get, long maxGive, long maxGet, long[] limit, boolean strict, String selfCode, Ctx c) {
    long gave = 0, got = 0;
    while (gave < maxGive && got < maxGet) {
      Offer best = null;
      for (Offer o : offers.values()) {
        if (!o.selling.equals(get) || !o.buying.equals(give)) continue;
        if (best == null || (long) o.n * best.d < (long) best.n * o.d) best = o;
      }
      if (best == null) break;
      if (limit != null) {
        int cmp = BigInteger.valueOf(best.n).multiply(BigInteger.valueOf(limit[1])).compareTo(BigInteger.valueOf(limit[0]).multiply(BigInteger.valueOf(best.d)));
        if (cmp > 0 || (strict && cmp == 0)) break;
      }
      if (best.seller.equals(taker)) throw new OpFail(selfCode);
      Acct maker = acct(best.seller);
      long b = Math.min(best.amount, maxGet - got);
      b = Math.min(b, mulDiv(maxGive - gave, best.d, best.n, false));
      if (b <= 0) break;
      // Each fill rounds the taker's payment up with a plain a*b/c and applies no price-error
      // bound. stellar-core's exchange rules round differently and can refuse very small fills, so
      // crossed amounts may differ from the network's by a few stroops.
      long a = mulDiv(b, best.n, best.d, true);
      debit(maker, get, b);
      credit(maker, give, a);
      best.amount -= b;
      best.lastLedger = (int) ledgerSeq;
      if (best.amount == 0 || mulDiv(best.amount, best.n, best.d, false) == 0) offers.remove(best.id);
      gave += a;
      got += b;
      c.trade(best, taker, takerOffer, b, a);
    }
    return new long[] {gave, got};
  }

  /** Returns the offer left on the book (null when none), as the result's detail. */
  private Object manageOffer(Acct src, long offerId, String selling, String buying, long amount, Price price, boolean buy, boolean passive, Ctx c) {
    boolean update = offerId != 0;
    if (update) {
      Offer old = offers.get(offerId);
      if (old == null || !old.seller.equals(src.id)) throw new OpFail("op_offer_not_found");
      offers.remove(offerId);
      if (amount == 0) return new Object[] {"deleted", null};
    }
    for (int side = 0; side < 2; side++) {
      String asset = side == 0 ? selling : buying;
      if (isNative(asset) || src.id.equals(issuer(asset))) continue;
      if (acct(issuer(asset)) == null) throw new OpFail("op_" + (side == 0 ? "sell" : "buy") + "_no_issuer");
      Line l = src.lines.get(asset);
      if (l == null) throw new OpFail(side == 0 ? "op_sell_no_trust" : "op_buy_no_trust");
      if (!l.authorized) throw new OpFail(side == 0 ? "op_sell_not_authorized" : "op_buy_not_authorized");
    }
    int pn = price.getNumerator(), pd = price.getDenominator();
    long sellAmount = buy ? mulDiv(amount, pn, pd, true) : amount;   // price of a buy offer: selling per buying
    long buyAmount = buy ? amount : mulDiv(amount, pn, pd, true);
    if (available(src, selling) < sellAmount) throw new OpFail("op_underfunded");
    if (room(src, buying) < buyAmount) throw new OpFail("op_line_full");
    long id = update ? offerId : nextOfferId++;
    long[] r = buy
        ? cross(src.id, id, selling, buying, Long.MAX_VALUE, amount, new long[] {pn, pd}, passive, "op_cross_self", c)
        : cross(src.id, id, selling, buying, amount, Long.MAX_VALUE, new long[] {pd, pn}, passive, "op_cross_self", c);
    debit(src, selling, r[0]);
    credit(src, buying, r[1]);
    long restSell;
    int n = pn, d = pd;
    if (buy) {
      long restBuy = amount - r[1];
      restSell = mulDiv(restBuy, pn, pd, false);
      n = pd; d = pn;   // stored as a sell offer: buying per selling
    } else {
      restSell = amount - r[0];
    }
    if (restSell <= 0 || mulDiv(restSell, n, d, false) == 0) return new Object[] {"deleted", null};
    Offer o = new Offer(id, src.id, selling, buying, restSell, n, d, passive);
    o.lastLedger = (int) ledgerSeq;
    offers.put(id, o);
    if (available(src, "native") < 0) throw new OpFail("op_low_reserve");
    if (available(src, selling) < 0) throw new OpFail("op_underfunded");
    return new Object[] {update ? "updated" : "created", o};
  }

  private void changeTrust(Acct src, String asset, long limit, Ctx c) {
    if (acct(issuer(asset)) == null) throw new OpFail("op_no_issuer");
    Line l = src.lines.get(asset);
    String type;
    if (limit == 0) {
      if (l == null) throw new OpFail("op_invalid_limit");
      if (l.balance > 0 || buyingLiabilities(src.id, asset) > 0 || sellingLiabilities(src.id, asset) > 0) throw new OpFail("op_invalid_limit");
      src.lines.remove(asset);
      type = "trustline_removed";
    } else if (l == null) {
      Acct iss = acct(issuer(asset));
      l = new Line(asset, limit, (iss.flags & AUTH_REQUIRED) == 0);
      l.lastLedger = (int) ledgerSeq;
      src.lines.put(asset, l);
      if (available(src, "native") < 0) throw new OpFail("op_low_reserve");
      type = "trustline_created";
    } else {
      if (limit < l.balance + buyingLiabilities(src.id, asset)) throw new OpFail("op_invalid_limit");
      l.limit = limit;
      l.lastLedger = (int) ledgerSeq;
      type = "trustline_updated";
    }
    JsonObject e = c.effect(src.id, type, type.equals("trustline_created") ? 20 : type.equals("trustline_removed") ? 21 : 22);
    putAsset(e, "", asset);
    e.addProperty("limit", amount(limit));
  }

  private void setOptions(Acct src, SetOptionsOperation s, Ctx c) {
    if (s.getInflationDestination() != null && acct(s.getInflationDestination()) == null) throw new OpFail("op_invalid_inflation");
    if (s.getSetFlags() != null || s.getClearFlags() != null) {
      if ((src.flags & AUTH_IMMUTABLE) != 0) throw new OpFail("op_cant_change");
      int f = src.flags;
      if (s.getClearFlags() != null) f &= ~s.getClearFlags();
      // Setting the clawback flag (8) without the revocable flag (2) succeeds in this stub.
      // Stellar fails that set options with op_auth_revocable_required.
      if (s.getSetFlags() != null) f |= s.getSetFlags();
      src.flags = f;
      JsonObject e = c.effect(src.id, "account_flags_updated", 6);
      e.addProperty("auth_required_flag", (f & AUTH_REQUIRED) != 0);
      e.addProperty("auth_revokable_flag", (f & AUTH_REVOCABLE) != 0);
    }
    if (s.getMasterKeyWeight() != null) src.master = s.getMasterKeyWeight();
    if (s.getLowThreshold() != null) src.low = s.getLowThreshold();
    if (s.getMediumThreshold() != null) src.med = s.getMediumThreshold();
    if (s.getHighThreshold() != null) src.high = s.getHighThreshold();
    if (s.getLowThreshold() != null || s.getMediumThreshold() != null || s.getHighThreshold() != null) {
      JsonObject e = c.effect(src.id, "account_thresholds_updated", 4);
      e.addProperty("low_threshold", src.low);
      e.addProperty("med_threshold", src.med);
      e.addProperty("high_threshold", src.high);
    }
    if (s.getMasterKeyWeight() != null) {
      JsonObject e = c.effect(src.id, src.master == 0 ? "signer_removed" : "signer_updated", src.master == 0 ? 11 : 12);
      e.addProperty("weight", src.master);
      e.addProperty("public_key", src.id);
    }
    if (s.getInflationDestination() != null) src.inflation = s.getInflationDestination();
    if (s.getHomeDomain() != null) {
      src.home = s.getHomeDomain();
      c.effect(src.id, "account_home_domain_updated", 5).addProperty("home_domain", src.home);
    }
    if (s.getSigner() != null) {
      String key = StrKey.encodeEd25519PublicKey(s.getSigner().getEd25519().getUint256());
      if (key.equals(src.id)) throw new OpFail("op_bad_signer");
      int w = s.getSignerWeight();
      String type;
      if (w == 0) {
        if (src.signers.remove(key) == null) return;
        type = "signer_removed";
      } else {
        type = src.signers.containsKey(key) ? "signer_updated" : "signer_created";
        if (type.equals("signer_created") && src.signers.size() >= 20) throw new OpFail("op_too_many_signers");
        src.signers.put(key, w);
        if (type.equals("signer_created") && available(src, "native") < 0) throw new OpFail("op_low_reserve");
      }
      JsonObject e = c.effect(src.id, type, type.equals("signer_created") ? 10 : type.equals("signer_removed") ? 11 : 12);
      e.addProperty("weight", w);
      e.addProperty("public_key", key);
      e.addProperty("key", "");
    }
  }

  private Object merge(Acct src, String destId, Ctx c) {
    Acct dest = acct(destId);
    if (dest == null) throw new OpFail("op_no_account");
    if ((src.flags & AUTH_IMMUTABLE) != 0) throw new OpFail("op_immutable_set");
    if (subentries(src) != src.signers.size()) throw new OpFail("op_has_sub_entries");
    long bal = src.balance;
    // The merged balance is added to the destination with no overflow check. Stellar fails a merge
    // that would overflow the destination with op_dest_full.
    dest.balance += bal;
    accounts.remove(src.id);
    c.assetEffect(dest.id, "account_credited", 2, "native", bal);
    c.effect(src.id, "account_removed", 1);
    return bal;
  }

  private void manageData(Acct src, String name, byte[] value, Ctx c) {
    boolean had = src.data.containsKey(name);
    if (value == null) {
      if (!had) throw new OpFail("op_data_name_not_found");
      src.data.remove(name);
      c.effect(src.id, "data_removed", 41).addProperty("name", name);
      return;
    }
    src.data.put(name, value);
    if (!had && available(src, "native") < 0) throw new OpFail("op_low_reserve");
    JsonObject e = c.effect(src.id, had ? "data_updated" : "data_created", had ? 42 : 40);
    e.addProperty("name", name);
    e.addProperty("value", Base64.getEncoder().encodeToString(value));
  }

  private void allowTrust(Acct src, AllowTrustOperation a, Ctx c) {
    String asset = a.getAssetCode() + ":" + src.id;
    Acct trustor = acct(a.getTrustor());
    Line l = trustor == null ? null : trustor.lines.get(asset);
    if (l == null) throw new OpFail("op_no_trustline");
    boolean auth = a.getAuthorize();
    if (!auth && (src.flags & AUTH_REVOCABLE) == 0) throw new OpFail("op_cant_revoke");
    l.authorized = auth;
    if (!auth) offers.values().removeIf(o -> o.seller.equals(trustor.id) && (o.selling.equals(asset) || o.buying.equals(asset)));
    JsonObject e = c.effect(src.id, auth ? "trustline_authorized" : "trustline_deauthorized", auth ? 23 : 24);
    e.addProperty("trustor", trustor.id);
    e.addProperty("asset_type", type(asset));
    e.addProperty("asset_code", a.getAssetCode());
    c.involved.add(trustor.id);
  }

  // ---------------------------------------------------------------- records as JSON

  private JsonObject txJson(Transaction tx, String envelope, String resultXdr, long fee, boolean ok, long txId) {
    JsonObject t = new JsonObject();
    t.addProperty("id", tx.hashHex());
    t.addProperty("paging_token", String.valueOf(txId));
    t.addProperty("successful", ok);
    t.addProperty("hash", tx.hashHex());
    t.addProperty("ledger", ledgerSeq);
    t.addProperty("created_at", iso(closedAt));
    t.addProperty("source_account", tx.getSourceAccount());
    t.addProperty("source_account_sequence", String.valueOf(tx.getSequenceNumber()));
    t.addProperty("fee_account", tx.getSourceAccount());
    t.addProperty("fee_charged", String.valueOf(fee));
    t.addProperty("max_fee", String.valueOf(tx.getFee()));
    t.addProperty("operation_count", tx.getOperations().length);
    t.addProperty("envelope_xdr", envelope);
    t.addProperty("result_xdr", resultXdr);
    // Both meta fields are empty strings here. Horizon returns base64 XDR of the ledger changes
    // the transaction made and of its fee charge.
    t.addProperty("result_meta_xdr", "");
    t.addProperty("fee_meta_xdr", "");
    JsonArray sigs = new JsonArray();
    for (DecoratedSignature s : tx.getSignatures()) sigs.add(Base64.getEncoder().encodeToString(s.getSignature().getSignature()));
    t.add("signatures", sigs);
    Memo m = tx.getMemo();
    String memoType = m instanceof MemoText ? "text" : m instanceof MemoId ? "id" : m instanceof MemoHash ? "hash" : m instanceof MemoReturnHash ? "return" : "none";
    t.addProperty("memo_type", memoType);
    if (m instanceof MemoText) t.addProperty("memo", ((MemoText) m).getText());
    else if (m instanceof MemoId) t.addProperty("memo", String.valueOf(((MemoId) m).getId()));
    else if (m instanceof MemoHash || m instanceof MemoReturnHash) t.addProperty("memo", Base64.getEncoder().encodeToString(m instanceof MemoHash ? ((MemoHash) m).getBytes() : ((MemoReturnHash) m).getBytes()));
    return t;
  }

  private JsonObject opJson(Operation op, Ctx c, Transaction tx, JsonObject txJson) {
    JsonObject o = new JsonObject();
    org.stellar.sdk.xdr.OperationType type = op.toXdr().getBody().getDiscriminant();
    o.addProperty("id", String.valueOf(c.opId));
    o.addProperty("paging_token", String.valueOf(c.opId));
    o.addProperty("transaction_successful", true);
    o.addProperty("source_account", c.source);
    o.addProperty("type", type.name().toLowerCase(Locale.ROOT));
    o.addProperty("type_i", type.getValue());
    o.addProperty("created_at", iso(closedAt));
    o.addProperty("transaction_hash", tx.hashHex());
    if (op instanceof CreateAccountOperation) {
      CreateAccountOperation p = (CreateAccountOperation) op;
      o.addProperty("starting_balance", amount(stroops(p.getStartingBalance())));
      o.addProperty("funder", c.source);
      o.addProperty("account", p.getDestination());
    } else if (op instanceof PaymentOperation) {
      PaymentOperation p = (PaymentOperation) op;
      putAsset(o, "", key(p.getAsset()));
      o.addProperty("from", c.source);
      o.addProperty("to", p.getDestination());
      o.addProperty("amount", amount(stroops(p.getAmount())));
    } else if (op instanceof PathPaymentStrictReceiveOperation || op instanceof PathPaymentStrictSendOperation) {
      boolean recv = op instanceof PathPaymentStrictReceiveOperation;
      PathPaymentStrictReceiveOperation r = recv ? (PathPaymentStrictReceiveOperation) op : null;
      PathPaymentStrictSendOperation s = recv ? null : (PathPaymentStrictSendOperation) op;
      long[] moved = (long[]) c.detail;
      putAsset(o, "", key(recv ? r.getDestAsset() : s.getDestAsset()));
      putAsset(o, "source_", key(recv ? r.getSendAsset() : s.getSendAsset()));
      o.addProperty("from", c.source);
      o.addProperty("to", recv ? r.getDestination() : s.getDestination());
      o.addProperty("amount", amount(moved[1]));
      o.addProperty("source_amount", amount(moved[0]));
      if (recv) o.addProperty("source_max", amount(stroops(r.getSendMax())));
      else o.addProperty("destination_min", amount(stroops(s.getDestMin())));
      JsonArray path = new JsonArray();
      for (Asset a : recv ? r.getPath() : s.getPath()) { JsonObject j = new JsonObject(); putAsset(j, "", key(a)); path.add(j); }
      o.add("path", path);
    } else if (op instanceof ManageSellOfferOperation || op instanceof ManageBuyOfferOperation || op instanceof CreatePassiveSellOfferOperation) {
      Asset selling, buying; String amt; Price p; long id = 0;
      if (op instanceof ManageSellOfferOperation) { ManageSellOfferOperation m = (ManageSellOfferOperation) op; selling = m.getSelling(); buying = m.getBuying(); amt = m.getAmount(); p = m.getPrice(); id = m.getOfferId(); }
      else if (op instanceof ManageBuyOfferOperation) { ManageBuyOfferOperation m = (ManageBuyOfferOperation) op; selling = m.getSelling(); buying = m.getBuying(); amt = m.getAmount(); p = m.getPrice(); id = m.getOfferId(); }
      else { CreatePassiveSellOfferOperation m = (CreatePassiveSellOfferOperation) op; selling = m.getSelling(); buying = m.getBuying(); amt = m.getAmount(); p = m.getPrice(); }
      Object[] d = (Object[]) c.detail;
      if (id == 0 && d != null && d[1] != null) id = ((Offer) d[1]).id;
      o.addProperty("offer_id", String.valueOf(id));
      o.addProperty("amount", amount(stroops(amt)));
      o.addProperty("price", price(p.getNumerator(), p.getDenominator()));
      JsonObject pr = new JsonObject();
      pr.addProperty("n", p.getNumerator());
      pr.addProperty("d", p.getDenominator());
      o.add("price_r", pr);
      putAsset(o, "buying_", key(buying));
      putAsset(o, "selling_", key(selling));
    } else if (op instanceof ChangeTrustOperation) {
      ChangeTrustOperation t = (ChangeTrustOperation) op;
      putAsset(o, "", key(t.getAsset()));
      o.addProperty("limit", amount(stroops(t.getLimit())));
      o.addProperty("trustee", issuer(key(t.getAsset())));
      o.addProperty("trustor", c.source);
    } else if (op instanceof SetOptionsOperation) {
      SetOptionsOperation s = (SetOptionsOperation) op;
      if (s.getLowThreshold() != null) o.addProperty("low_threshold", s.getLowThreshold());
      if (s.getMediumThreshold() != null) o.addProperty("med_threshold", s.getMediumThreshold());
      if (s.getHighThreshold() != null) o.addProperty("high_threshold", s.getHighThreshold());
      if (s.getMasterKeyWeight() != null) o.addProperty("master_key_weight", s.getMasterKeyWeight());
      if (s.getHomeDomain() != null) o.addProperty("home_domain", s.getHomeDomain());
      if (s.getSigner() != null) {
        o.addProperty("signer_key", StrKey.encodeEd25519PublicKey(s.getSigner().getEd25519().getUint256()));
        o.addProperty("signer_weight", s.getSignerWeight());
      }
    } else if (op instanceof AccountMergeOperation) {
      o.addProperty("account", c.source);
      o.addProperty("into", ((AccountMergeOperation) op).getDestination());
    } else if (op instanceof ManageDataOperation) {
      ManageDataOperation d = (ManageDataOperation) op;
      o.addProperty("name", d.getName());
      o.addProperty("value", d.getValue() == null ? "" : Base64.getEncoder().encodeToString(d.getValue()));
    } else if (op instanceof BumpSequenceOperation) {
      o.addProperty("bump_to", String.valueOf(((BumpSequenceOperation) op).getBumpTo()));
    } else if (op instanceof AllowTrustOperation) {
      AllowTrustOperation a = (AllowTrustOperation) op;
      String asset = a.getAssetCode() + ":" + c.source;
      putAsset(o, "", asset);
      o.addProperty("trustee", c.source);
      o.addProperty("trustor", a.getTrustor());
      o.addProperty("authorize", a.getAuthorize());
    }
    return o;
  }

  /**
   * The balance appears here without any transaction: the holder gets an authorized trust line
   * with the largest limit and is credited directly. No sequence number, fee, effect or history
   * record is involved, and the issuer is not touched. On Stellar, a credit asset reaches a holder
   * only through an operation, such as a payment from the issuer or a trade.
   */
  synchronized void issue(String accountId, String asset, String amount) {
    Acct a = acct(accountId);
    if (!isNative(asset)) a.lines.computeIfAbsent(asset, k -> new Line(k, Long.MAX_VALUE, true));
    credit(a, asset, stroops(amount));
  }
}
