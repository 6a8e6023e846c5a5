/*
 * Runs ledger scenarios against a HorizonReplacement started fresh for each test and reached
 * through the SDK layer's Server at a wallet-style base path. Every submit goes through send: it
 * clears the Server's status fields, wraps the signed envelope in a JSON body and calls
 * submitTransactionCalrerex, after which ok and fails read the fields that call has set. Results
 * are then checked by reading accounts, offers, the order book, trades and effects back through
 * the same Server. submit fetches the source account anew for each transaction so that its
 * sequence number is current.
 */
package org.calrerex.sdk;

import static org.junit.Assert.*;

import java.util.List;
import okhttp3.HttpUrl;
import org.calrerex.sdk.responses.AccountResponse;
import org.calrerex.sdk.responses.OfferResponse;
import org.calrerex.sdk.responses.OrderBookResponse;
import org.calrerex.sdk.responses.Page;
import org.calrerex.sdk.responses.SubmitTransactionResponse;
import org.calrerex.sdk.responses.TradeResponse;
import org.calrerex.sdk.requests.RequestBuilder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import replacement.horizon.HorizonReplacement;

/** Drives the Horizon replacement through the SDK layer as HorizonClient does: layer Server and builders, the app's JSON
 *  submit body, then statusChecker/errorBody/resultCodes. Robolectric, so that org.json is the real one. */
@RunWith(RobolectricTestRunner.class)
public class SdkLayerHorizonTest {
  /**
   * Token, app version and language are passed with every request, as the layer's calls take them.
   */
  private static final String TOKEN = "Bearer test-token", VER = "4.1.0", LANG = "en-US";
  private HorizonReplacement horizon;
  private Server server;
  private Network network;

  @Before
  public void setUp() throws Exception {
    // A new replacement per test keeps ledgers apart; tearDown stops it again.
    horizon = new HorizonReplacement(0, true);
    horizon.start();
    server = new Server(horizon.url() + "api/wallet-test/v4.1.0/horizon/", LANG);
    // The network passphrase enters each transaction's hash, so it must be the replacement's own
    // for the signatures to verify there.
    network = new Network(horizon.networkPassphrase());
  }

  @After
  public void tearDown() { horizon.stop(); }

  /** A funded account; the random key (setup only) comes from the real SDK, the pair the app uses from its seed. */
  private KeyPair funded(String xlm) {
    // The random key is turned into the layer's KeyPair through its secret seed, so signing runs
    // through the layer's code; a null amount never creates the account in the replacement, for
    // keys that only sign.
    KeyPair k = KeyPair.fromSecretSeed(org.stellar.sdk.KeyPair.random().getSecretSeed());
    if (xlm != null) horizon.createAccount(k.getAccountId(), xlm);
    return k;
  }

  /**
   * Fetched anew for each transaction so the builder starts from the account's current sequence
   * number.
   */
  private AccountResponse account(KeyPair k) throws Exception { return server.accounts().account(k.getAccountId(), TOKEN, VER, LANG); }

  private Transaction build(AccountResponse source, Operation op) {
    // Each transaction carries a text memo, a 10800-second time bound and a base fee of 100
    // stroops, the 0.0000100 taken from the source in the balance checks below.
    return new Transaction.Builder(source, network).addOperation(op).addMemo(Memo.text("test")).setTimeout(10800L).setBaseFee(100).build();
  }

  private static PaymentOperation payment(KeyPair to, String amount) {
    return new PaymentOperation.Builder(to.getAccountId(), new AssetTypeNative(), amount).build();
  }

  private SubmitTransactionResponse submit(KeyPair source, Operation op, KeyPair... signers) throws Exception {
    Transaction tx = build(account(source), op);
    // Signers are given apart from the source, so a test can sign with a key other than the
    // source's, with two keys, or with none.
    for (KeyPair s : signers) tx.sign(s);
    return send(tx, source);
  }

  /** The body and call of HorizonClient's send task; the status fields are put back to idle first, as the app does after reading them. */
  private SubmitTransactionResponse send(Transaction tx, KeyPair source) throws Exception {
    // submitTransactionCalrerex overwrites these shared fields; resetting them first keeps a value
    // from an earlier submit, such as a previous hash or a 400, from satisfying this submit's
    // checks.
    server.resultCodes = null;
    server.statusChecker = 200;
    server.errorBody = "empty";
    server.hash = "";
    // The envelope goes in base64 under "tx", next to fixed registry_code and nonce values.
    JSONObject body = new JSONObject("{\"registry_code\":\"1234\",\"nonce\":\"n-1\",\"tx\":\"" + tx.toEnvelopeXdrBase64() + "\"}");
    return server.submitTransactionCalrerex(body, TOKEN, VER, false, source.getAccountId(), tx, false);
  }

  private void ok(SubmitTransactionResponse r) {
    // errorBody is the assertion message, so a failed status check shows what the server answered.
    assertEquals(server.errorBody, 200, server.statusChecker);
    assertTrue(r.isSuccess());
  }

  /** Checks the failure as HorizonClient reads it: status, the server's result codes and the response's. */
  private void fails(SubmitTransactionResponse r, String txCode, String... opCodes) {
    assertEquals(400, server.statusChecker);
    assertFalse(r.isSuccess());
    // The transaction code is checked twice, in the Server's resultCodes field and in the
    // response's extras, and must also appear in errorBody.
    assertEquals(txCode, server.resultCodes.getTransactionResultCode());
    assertEquals(txCode, r.getExtras().getResultCodes().getTransactionResultCode());
    // Operation codes are compared only when given; the tx_bad_seq and tx_bad_auth checks pass
    // none, as those failures come before any operation runs.
    if (opCodes.length > 0) assertEquals(List.of(opCodes), server.resultCodes.getOperationsResultCodes());
    assertTrue(server.errorBody.contains(txCode));
  }

  private String balance(KeyPair k, String code) throws Exception {
    // A null code picks the native balance, any other the balance with that asset code; null comes
    // back when the account has no such line, which trustLineAddedAndRemoved uses to see a line
    // gone.
    for (org.stellar.sdk.responses.AccountResponse.Balance b : account(k).getBalances())
      if (code == null ? b.getAssetType().equals("native") : code.equals(b.getAssetCode().orElse(null))) return b.getBalance();
    return null;
  }

  private void trust(KeyPair k, Asset a, String limit) throws Exception { ok(submit(k, new ChangeTrustOperation.Builder(ChangeTrustAsset.create(a), limit).build(), k)); }

  private void pay(KeyPair from, KeyPair to, Asset a, String amount) throws Exception { ok(submit(from, new PaymentOperation.Builder(to.getAccountId(), a, amount).build(), from)); }

  /** An issuer's EUR, trusted by the given accounts; the first of them gets 500 EUR. */
  private Asset eur(KeyPair issuer, KeyPair... holders) throws Exception {
    Asset eur = Asset.createNonNativeAsset("EUR", issuer.getAccountId());
    for (KeyPair k : holders) trust(k, eur, "10000");
    // Trust lines are set before the payment because a holder cannot receive EUR without one; at
    // least one holder is needed, since holders[0] gets the 500.
    pay(issuer, holders[0], eur, "500");
    return eur;
  }

  @Test
  public void paymentMovesBalances() throws Exception {
    KeyPair a = funded("100"), b = funded("50");
    Transaction tx = build(account(a), payment(b, "10.5"));
    tx.sign(a);
    ok(send(tx, a));
    assertEquals(tx.hashHex(), server.hash);
    // b: 50 + 10.5 = 60.5; a: 100 - 10.5 - 0.00001 fee = 89.49999, both shown with seven decimals.
    assertEquals("60.5000000", balance(b, null));
    assertEquals("89.4999900", balance(a, null));
    // DESC puts the newest effect first, which for b is the credit from this payment.
    assertEquals("account_credited", server.effects().forAccount(b.getAccountId()).order(RequestBuilder.Order.DESC).limit(5)
        .execute(TOKEN, VER, LANG).getRecords().get(0).toReal().getType());
  }

  @Test
  public void trustLineAddedAndRemoved() throws Exception {
    KeyPair issuer = funded("100"), holder = funded("100");
    Asset usd = Asset.createNonNativeAsset("USD", issuer.getAccountId());
    trust(holder, usd, "1000");
    assertEquals("0.0000000", balance(holder, "USD"));
    pay(issuer, holder, usd, "20");
    // A limit of 0 while 20 USD are held fails with op_invalid_limit and leaves the balance; once
    // the 20 are paid back, the same change removes the line and balance() gives null.
    fails(submit(holder, new ChangeTrustOperation.Builder(ChangeTrustAsset.create(usd), "0.0000000").build(), holder), "tx_failed", "op_invalid_limit");
    assertEquals("20.0000000", balance(holder, "USD"));
    pay(holder, issuer, usd, "20");
    trust(holder, usd, "0.0000000");
    assertNull(balance(holder, "USD"));
  }

  @Test
  public void offerCrossesAnother() throws Exception {
    KeyPair issuer = funded("100"), maker = funded("1000"), taker = funded("1000");
    Asset eur = eur(issuer, maker, taker), xlm = new AssetTypeNative();
    // The maker sells 100 EUR at 2 XLM each, so the offer's price is 2/1 and the book shows one
    // ask of 100 at 2.
    ok(submit(maker, new ManageSellOfferOperation.Builder(eur, xlm, "100", "2").build(), maker));
    Page<OfferResponse> first = server.offers().forAccount(maker.getAccountId()).limit(10).execute(TOKEN, VER, LANG);
    OfferResponse made = first.getRecords().get(0);
    // the next page, as the offers screen asks for it: by the link the previous page gave
    assertTrue(server.offers().limit(10).forAccount(maker.getAccountId())
        .execute(TOKEN, VER, HttpUrl.get(first.getLinks().getNext().getHref()), LANG).getRecords().isEmpty());
    assertEquals(eur, made.getSelling());
    assertEquals(2, made.getPrice_r().getNumerator());
    OrderBookResponse book = server.orderBook().sellingAsset(eur).buyingAsset(xlm).limit(15).execute(TOKEN, VER, LANG);
    assertEquals("100.0000000", book.getAsks()[0].getAmount());
    assertEquals("2.0000000", book.getAsks()[0].getPrice());

    // taker buys 30 EUR offering up to 2.5 XLM each: crosses at the maker's price
    ok(submit(taker, new ManageBuyOfferOperation.Builder(xlm, eur, "30", "2.5").build(), taker));
    // 30 EUR at 2 cost 60 XLM: the buy is filled and leaves no taker offer, while the maker's
    // offer and its ask fall from 100 to 70.
    assertEquals("30.0000000", balance(taker, "EUR"));
    assertTrue(server.offers().forAccount(taker.getAccountId()).limit(10).execute(TOKEN, VER, LANG).getRecords().isEmpty());
    assertEquals("70.0000000", server.offers().forAccount(maker.getAccountId()).limit(10).execute(TOKEN, VER, LANG).getRecords().get(0).getAmount());
    assertEquals("70.0000000", server.orderBook().sellingAsset(eur).buyingAsset(xlm).limit(15).execute(TOKEN, VER, LANG).getAsks()[0].getAmount());
    // The trade is found by the maker's offer ID; its base is the 30 EUR sold and its counter the
    // 60 XLM paid, and the taker has exactly one trade.
    List<TradeResponse> trades = server.trades().offerId(made.getId()).limit(200).order(RequestBuilder.Order.DESC).execute().getRecords();
    assertEquals("30.0000000", trades.get(0).getBaseAmount());
    assertEquals("EUR", trades.get(0).getBaseAssetCode());
    assertEquals("60.0000000", trades.get(0).getCounterAmount());
    assertEquals(1, server.trades().forAccount(taker.getAccountId()).limit(200).execute().getRecords().size());
  }

  @Test
  public void pathPaymentBuysThroughTheBook() throws Exception {
    KeyPair issuer = funded("100"), maker = funded("1000"), payer = funded("1000"), payee = funded("100");
    Asset eur = eur(issuer, maker, payee), xlm = new AssetTypeNative();
    ok(submit(maker, new ManageSellOfferOperation.Builder(eur, xlm, "100", "2").build(), maker));
    // strict send: 20 XLM buy 10 EUR at 2
    ok(submit(payer, new PathPaymentStrictSendOperation.Builder(xlm, "20", payee.getAccountId(), eur, "9").setPath(new Asset[0]).build(), payer));
    // With an empty path XLM is traded for EUR directly in the book: 20 XLM at 2 give 10 EUR,
    // above the destination minimum of 9.
    assertEquals("10.0000000", balance(payee, "EUR"));
    // The payer keeps 1000 - 20 - 0.00001 fee = 979.99999. The next payment wants 10 EUR, which at
    // 2 cost 20 XLM, but allows a sendMax of only 1, hence op_over_source_max.
    assertEquals("979.9999900", balance(payer, null));
    // strict receive with too small a sendMax
    fails(submit(payer, new PathPaymentStrictReceiveOperation.Builder(xlm, "1", payee.getAccountId(), eur, "10").build(), payer),
        "tx_failed", "op_over_source_max");
  }

  @Test
  public void secondSignerThenBothSignaturesNeeded() throws Exception {
    KeyPair a = funded("100"), cosigner = funded(null), b = funded("10");
    // Adds cosigner's key at weight 1 and raises all thresholds to 2; this change is judged under
    // the account's earlier thresholds, so a alone can sign it, but afterwards a's own key, of
    // weight 1, needs the cosigner's weight too.
    ok(submit(a, new SetOptionsOperation.Builder().setSigner(KeyPair.fromAccountId(cosigner.getAccountId()).getXdrSignerKey(), 1)
        .setLowThreshold(2).setMediumThreshold(2).setHighThreshold(2).build(), a));
    AccountResponse acc = account(a);
    // Two signers: the account's own key and the one just added.
    assertEquals(2, acc.getSigners().length);
    assertEquals(2, acc.getThresholds().getMedThreshold());
    // Signed by a alone the weight is 1 of the 2 needed, so tx_bad_auth and b keeps 10; signed by
    // both it reaches 2 and the payment goes through.
    fails(submit(a, payment(b, "1"), a), "tx_bad_auth");
    assertEquals("10.0000000", balance(b, null));
    ok(submit(a, payment(b, "1"), a, cosigner));
    assertEquals("11.0000000", balance(b, null));
  }

  @Test
  public void failedSubmitsCarryResultCodes() throws Exception {
    KeyPair a = funded("100"), b = funded("10"), stranger = funded(null);
    // bad sequence: a second transaction built from the same account answer skips the first's number
    AccountResponse acc = account(a);
    long seq = acc.getSequenceNumber();
    // Building from acc advances its sequence number, so this unsent transaction takes seq + 1 and
    // the next one gets seq + 2, which the ledger rejects.
    build(acc, payment(b, "1"));
    Transaction skipped = build(acc, payment(b, "1"));
    skipped.sign(a);
    fails(send(skipped, a), "tx_bad_seq");
    // The rejected transaction leaves hash as send reset it, so no hash is reported for it.
    assertEquals("", server.hash);
    // underfunded: fails, yet takes the fee and the sequence number
    fails(submit(a, payment(b, "99.5"), a), "tx_failed", "op_underfunded");
    // Only the underfunded transaction was applied, so the sequence moved by one from seq, and a
    // lost just the fee: 100 - 0.00001 = 99.99999.
    assertEquals(seq + 1, (long) account(a).getSequenceNumber());
    assertEquals("99.9999900", balance(a, null));
    // missing signature: signed by a key that is no signer of the source
    fails(submit(a, payment(b, "1"), stranger), "tx_bad_auth");
    // b still holds its original 10, since none of the failed payments moved any XLM.
    assertEquals("10.0000000", balance(b, null));
  }
}
