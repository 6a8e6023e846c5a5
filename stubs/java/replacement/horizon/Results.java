// Stand-in for the Horizon server that the app talks to and that can't be had: writes a transaction's result_xdr
// (Stellar's TransactionResult) from the result codes, with the SDK's XDR classes.
package replacement.horizon;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.stellar.sdk.Asset;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Operation;
import org.stellar.sdk.PathPaymentStrictReceiveOperation;
import org.stellar.sdk.PathPaymentStrictSendOperation;
import org.stellar.sdk.Price;
import org.stellar.sdk.xdr.*;

/**
 * Builds a base64 TransactionResult XDR from result-code strings, with reflection picking each
 * operation's result class and code enum, so outcomes are not computed from a ledger as on a real
 * Stellar network.
 */
final class Results {
  private Results() {}

  private static final Map<String, String> ALIAS = Map.of(
      "OFFER_NOT_FOUND", "NOT_FOUND", "ALREADY_EXISTS", "ALREADY_EXIST", "NO_TRUSTLINE", "NO_TRUST_LINE",
      "UNDER_DEST_MIN", "UNDER_DESTMIN", "OVER_SOURCE_MAX", "OVER_SENDMAX", "DATA_NAME_NOT_FOUND", "NAME_NOT_FOUND",
      "DATA_INVALID_NAME", "INVALID_NAME", "NO_SOURCE_ACCOUNT", "NO_ACCOUNT");

  /** details[i]: long[]{sent, received} for path payments, Object[]{effect, Ledger.Offer} for offers, Long for merges. */
  static String encode(long fee, String txCode, List<String> codes, Operation[] ops, List<Object> details) {
    try {
      TransactionResult r = new TransactionResult();
      r.setFeeCharged(new Int64(fee));
      TransactionResult.TransactionResultResult res = new TransactionResult.TransactionResultResult();
      String name = "tx" + upper(txCode.substring(3));
      res.setDiscriminant(TransactionResultCode.valueOf(name.equals("txNO_SOURCE_ACCOUNT") ? "txNO_ACCOUNT" : name));
      if (txCode.equals("tx_success") || txCode.equals("tx_failed")) {
        OperationResult[] results = new OperationResult[codes.size()];
        for (int i = 0; i < results.length; i++)
          results[i] = op(ops[i], codes.get(i), details == null ? null : details.get(i));
        res.setResults(results);
      }
      r.setResult(res);
      TransactionResult.TransactionResultExt ext = new TransactionResult.TransactionResultExt();
      ext.setDiscriminant(0);
      r.setExt(ext);
      return r.toXdrBase64();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String upper(String s) { return s.toUpperCase(Locale.ROOT); }

  private static OperationResult op(Operation op, String code, Object detail) throws Exception {
    OperationResult r = new OperationResult();
    switch (code) {
      case "op_bad_auth": r.setDiscriminant(OperationResultCode.opBAD_AUTH); return r;
      case "op_no_source_account": r.setDiscriminant(OperationResultCode.opNO_ACCOUNT); return r;
      case "op_not_supported": r.setDiscriminant(OperationResultCode.opNOT_SUPPORTED); return r;
      default: r.setDiscriminant(OperationResultCode.opINNER);
    }
    OperationType type = op.toXdr().getBody().getDiscriminant();
    StringBuilder camel = new StringBuilder();
    for (String part : type.name().split("_")) camel.append(part.charAt(0)).append(part.substring(1).toLowerCase(Locale.ROOT));
    String setter = type == OperationType.BUMP_SEQUENCE ? "setBumpSeqResult" : "set" + camel + "Result";
    Method set = null;
    for (Method m : OperationResult.OperationResultTr.class.getMethods()) if (m.getName().equals(setter)) set = m;
    Class<?> resultClass = set.getParameterTypes()[0];
    Object inner = resultClass.getConstructor().newInstance();
    Method setCode = resultClass.getMethod("setDiscriminant", resultClass.getMethod("getDiscriminant").getReturnType());
    Class<?> codeClass = setCode.getParameterTypes()[0];
    String prefix = null;
    for (Object c : codeClass.getEnumConstants()) if (c.toString().endsWith("_SUCCESS")) prefix = c.toString().replace("SUCCESS", "");
    String suffix = upper(code.substring(3));
    suffix = ALIAS.getOrDefault(suffix, suffix);
    Object value = null;
    for (Object c : codeClass.getEnumConstants()) if (c.toString().equals(prefix + suffix)) value = c;
    // A code with no match in the operation's enum is written as that operation's MALFORMED code,
    // a fallback a real network never needs because its codes come from the operation's actual
    // outcome.
    if (value == null) for (Object c : codeClass.getEnumConstants()) if (c.toString().equals(prefix + "MALFORMED")) value = c;
    setCode.invoke(inner, value);
    if (code.equals("op_success")) success(op, inner, detail);
    if (code.equals("op_no_issuer") && (op instanceof PathPaymentStrictReceiveOperation || op instanceof PathPaymentStrictSendOperation))
      resultClass.getMethod("setNoIssuer", org.stellar.sdk.xdr.Asset.class).invoke(inner, new org.stellar.sdk.AssetTypeNative().toXdr());
    OperationResult.OperationResultTr tr = new OperationResult.OperationResultTr();
    tr.setDiscriminant(type);
    set.invoke(tr, inner);
    r.setTr(tr);
    return r;
  }

  private static void success(Operation op, Object inner, Object detail) throws Exception {
    if (inner instanceof AccountMergeResult) {
      ((AccountMergeResult) inner).setSourceAccountBalance(new Int64(detail == null ? 0L : (Long) detail));
    } else if (inner instanceof PathPaymentStrictReceiveResult || inner instanceof PathPaymentStrictSendResult) {
      long[] moved = detail == null ? new long[2] : (long[]) detail;
      SimplePaymentResult last = new SimplePaymentResult();
      boolean recv = op instanceof PathPaymentStrictReceiveOperation;
      String dest = recv ? ((PathPaymentStrictReceiveOperation) op).getDestination() : ((PathPaymentStrictSendOperation) op).getDestination();
      Asset destAsset = recv ? ((PathPaymentStrictReceiveOperation) op).getDestAsset() : ((PathPaymentStrictSendOperation) op).getDestAsset();
      last.setDestination(KeyPair.fromAccountId(dest).getXdrAccountId());
      last.setAsset(destAsset.toXdr());
      last.setAmount(new Int64(moved[1]));
      if (recv) {
        PathPaymentStrictReceiveResult.PathPaymentStrictReceiveResultSuccess s = new PathPaymentStrictReceiveResult.PathPaymentStrictReceiveResultSuccess();
        // No crossed offers are listed, unlike a real network, which records each offer the path
        // payment claimed.
        s.setOffers(new ClaimAtom[0]);
        s.setLast(last);
        ((PathPaymentStrictReceiveResult) inner).setSuccess(s);
      } else {
        PathPaymentStrictSendResult.PathPaymentStrictSendResultSuccess s = new PathPaymentStrictSendResult.PathPaymentStrictSendResultSuccess();
        s.setOffers(new ClaimAtom[0]);
        s.setLast(last);
        ((PathPaymentStrictSendResult) inner).setSuccess(s);
      }
    } else if (inner instanceof ManageSellOfferResult || inner instanceof ManageBuyOfferResult) {
      Object[] d = detail == null ? new Object[] {"deleted", null} : (Object[]) detail;
      ManageOfferSuccessResult s = new ManageOfferSuccessResult();
      // Claimed offers stay empty even when the offer crossed others, which a real network would
      // list.
      s.setOffersClaimed(new ClaimAtom[0]);
      ManageOfferSuccessResult.ManageOfferSuccessResultOffer o = new ManageOfferSuccessResult.ManageOfferSuccessResultOffer();
      o.setDiscriminant(ManageOfferEffect.valueOf("MANAGE_OFFER_" + upper((String) d[0])));
      if (d[1] != null) {
        Ledger.Offer offer = (Ledger.Offer) d[1];
        OfferEntry e = new OfferEntry();
        e.setSellerID(KeyPair.fromAccountId(offer.seller).getXdrAccountId());
        e.setOfferID(new Int64(offer.id));
        e.setSelling(Asset.create(offer.selling).toXdr());
        e.setBuying(Asset.create(offer.buying).toXdr());
        e.setAmount(new Int64(offer.amount));
        e.setPrice(new Price(offer.n, offer.d).toXdr());
        e.setFlags(new Uint32(new XdrUnsignedInteger(offer.passive ? 1 : 0)));
        OfferEntry.OfferEntryExt ext = new OfferEntry.OfferEntryExt();
        ext.setDiscriminant(0);
        e.setExt(ext);
        o.setOffer(e);
      }
      s.setOffer(o);
      if (inner instanceof ManageSellOfferResult) ((ManageSellOfferResult) inner).setSuccess(s);
      else ((ManageBuyOfferResult) inner).setSuccess(s);
    }
  }
}
