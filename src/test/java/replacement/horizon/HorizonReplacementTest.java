package replacement.horizon;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.stellar.sdk.*;
import org.stellar.sdk.responses.*;
import org.stellar.sdk.responses.effects.EffectResponse;
import org.stellar.sdk.responses.operations.OperationResponse;

/** Drives the Horizon replacement with the real org.stellar.sdk client. */
public class HorizonReplacementTest {
  private HorizonReplacement horizon;
  private Server server;
  private Network network;
  private final OkHttpClient http = new OkHttpClient();

  @Before
  public void setUp() throws Exception {
    horizon = new HorizonReplacement(0, true);
    horizon.start();
    server = new Server(horizon.url());
    network = new Network(horizon.networkPassphrase());
  }

  @After
  public void tearDown() {
    server.close();
    horizon.stop();
  }

  private KeyPair funded(String xlm) {
    KeyPair k = KeyPair.random();
    horizon.createAccount(k.getAccountId(), xlm);
    return k;
  }

  private SubmitTransactionResponse submit(KeyPair source, Operation op, KeyPair... signers) throws Exception {
    AccountResponse a = server.accounts().account(source.getAccountId());
    Transaction tx = new Transaction.Builder(a, network).addOperation(op).setBaseFee(100).setTimeout(60).build();
    for (KeyPair s : signers) tx.sign(s);
    return server.submitTransaction(tx);
  }

  private static String balance(AccountResponse a, String code) {
    for (AccountResponse.Balance b : a.getBalances())
      if (code == null ? b.getAssetType().equals("native") : code.equals(b.getAssetCode().orElse(null))) return b.getBalance();
    return null;
  }

  private static List<String> opCodes(SubmitTransactionResponse r) { return r.getExtras().getResultCodes().getOperationsResultCodes(); }

  @Test
  public void paymentMovesNativeBalanceAndRecordsEffects() throws Exception {
    KeyPair a = funded("100"), b = funded("50");
    SubmitTransactionResponse r = submit(a, new PaymentOperation.Builder(b.getAccountId(), new AssetTypeNative(), "10.5").build(), a);
    assertTrue(r.isSuccess());
    assertEquals("60.5000000", balance(server.accounts().account(b.getAccountId()), null));
    assertEquals("89.4999900", balance(server.accounts().account(a.getAccountId()), null));
    Page<EffectResponse> effects = server.effects().forAccount(b.getAccountId()).order(org.stellar.sdk.requests.RequestBuilder.Order.DESC).execute();
    assertEquals("account_credited", effects.getRecords().get(0).getType());
    Page<OperationResponse> ops = server.operations().forAccount(a.getAccountId()).execute();
    assertEquals("payment", ops.getRecords().get(ops.getRecords().size() - 1).getType());
    assertTrue(ops.getLinks().getNext().getHref().startsWith(horizon.url()));
    Page<EffectResponse> first = server.effects().forAccount(b.getAccountId()).limit(1).execute();
    Page<EffectResponse> second = first.getNextPage(server.getHttpClient());
    assertEquals("account_created", first.getRecords().get(0).getType());
    assertEquals("signer_created", second.getRecords().get(0).getType());
    assertEquals(2, server.transactions().forAccount(b.getAccountId()).execute().getRecords().size());
  }

  @Test
  public void trustLineAddedUsedAndRemoved() throws Exception {
    KeyPair issuer = funded("100"), holder = funded("100");
    Asset usd = Asset.create("USD:" + issuer.getAccountId());
    assertTrue(submit(holder, new ChangeTrustOperation.Builder(ChangeTrustAsset.create(usd), "1000").build(), holder).isSuccess());
    assertEquals("0.0000000", balance(server.accounts().account(holder.getAccountId()), "USD"));
    assertEquals(List.of("op_line_full"), opCodes(submit(issuer, new PaymentOperation.Builder(holder.getAccountId(), usd, "1001").build(), issuer)));
    assertTrue(submit(issuer, new PaymentOperation.Builder(holder.getAccountId(), usd, "20").build(), issuer).isSuccess());
    SubmitTransactionResponse removeWithBalance = submit(holder, new ChangeTrustOperation.Builder(ChangeTrustAsset.create(usd), "0").build(), holder);
    assertEquals("tx_failed", removeWithBalance.getExtras().getResultCodes().getTransactionResultCode());
    assertEquals(List.of("op_invalid_limit"), opCodes(removeWithBalance));
    assertTrue(submit(holder, new PaymentOperation.Builder(issuer.getAccountId(), usd, "20").build(), holder).isSuccess());
    assertTrue(submit(holder, new ChangeTrustOperation.Builder(ChangeTrustAsset.create(usd), "0").build(), holder).isSuccess());
    assertNull(balance(server.accounts().account(holder.getAccountId()), "USD"));
  }

  @Test
  public void offersCrossAndPathPaymentGoesThroughTheBook() throws Exception {
    KeyPair issuer = funded("100"), maker = funded("1000"), taker = funded("1000"), payee = funded("100");
    Asset eur = Asset.create("EUR:" + issuer.getAccountId());
    for (KeyPair k : new KeyPair[] {maker, taker, payee})
      assertTrue(submit(k, new ChangeTrustOperation.Builder(ChangeTrustAsset.create(eur), "10000").build(), k).isSuccess());
    assertTrue(submit(issuer, new PaymentOperation.Builder(maker.getAccountId(), eur, "500").build(), issuer).isSuccess());

    // maker sells 100 EUR at 2 XLM each
    SubmitTransactionResponse made = submit(maker, new ManageSellOfferOperation.Builder(eur, new AssetTypeNative(), "100", "2").build(), maker);
    assertTrue(made.isSuccess());
    long makerOffer = made.getOfferIdFromResult(0).get();
    OrderBookResponse book = server.orderBook().sellingAsset(eur).buyingAsset(new AssetTypeNative()).execute();
    assertEquals("100.0000000", book.getAsks()[0].getAmount());
    assertEquals("2.0000000", book.getAsks()[0].getPrice());

    // taker buys 30 EUR, offering up to 2.5 XLM each: crosses at the maker's price, nothing left on the book
    SubmitTransactionResponse took = submit(taker, new ManageBuyOfferOperation.Builder(new AssetTypeNative(), eur, "30", "2.5").build(), taker);
    assertTrue(took.isSuccess());
    assertEquals("30.0000000", balance(server.accounts().account(taker.getAccountId()), "EUR"));
    assertEquals("939.9999800", balance(server.accounts().account(taker.getAccountId()), null));
    assertTrue(server.offers().forSeller(taker.getAccountId()).execute().getRecords().isEmpty());
    assertEquals("70.0000000", server.offers().forSeller(maker.getAccountId()).execute().getRecords().get(0).getAmount());
    Page<TradeResponse> trades = server.trades().offerId(makerOffer).execute();
    assertEquals(1, trades.getRecords().size());
    assertEquals("30.0000000", trades.getRecords().get(0).getBaseAmount());
    assertEquals("60.0000000", trades.getRecords().get(0).getCounterAmount());
    assertEquals(1, server.trades().forAccount(taker.getAccountId()).execute().getRecords().size());
    Page<TradeResponse> pair = server.trades().baseAsset(new AssetTypeNative()).counterAsset(eur).execute();
    assertEquals("60.0000000", pair.getRecords().get(0).getBaseAmount());

    // a path payment: taker pays XLM, payee receives exactly 10 EUR bought from the book
    SubmitTransactionResponse path = submit(taker, new PathPaymentStrictReceiveOperation.Builder(
        new AssetTypeNative(), "25", payee.getAccountId(), eur, "10").build(), taker);
    assertTrue(path.isSuccess());
    assertEquals("10.0000000", balance(server.accounts().account(payee.getAccountId()), "EUR"));
    assertEquals(List.of("op_over_source_max"), opCodes(submit(taker, new PathPaymentStrictReceiveOperation.Builder(
        new AssetTypeNative(), "1", payee.getAccountId(), eur, "10").build(), taker)));
    assertEquals(List.of("op_too_few_offers"), opCodes(submit(taker, new PathPaymentStrictSendOperation.Builder(
        new AssetTypeNative(), "500", payee.getAccountId(), eur, "1").build(), taker)));
    // crossing one's own offer
    assertEquals(List.of("op_cross_self"), opCodes(submit(maker, new ManageBuyOfferOperation.Builder(new AssetTypeNative(), eur, "1", "3").build(), maker)));
  }

  @Test
  public void secondSignerThenBothSignaturesNeeded() throws Exception {
    KeyPair a = funded("100"), cosigner = KeyPair.random(), b = funded("10");
    SetOptionsOperation add = new SetOptionsOperation.Builder()
        .setSigner(Signer.ed25519PublicKey(cosigner), 1).setMediumThreshold(2).setHighThreshold(2).build();
    assertTrue(submit(a, add, a).isSuccess());
    AccountResponse acc = server.accounts().account(a.getAccountId());
    assertEquals(2, acc.getSigners().length);
    assertEquals(2, acc.getThresholds().getMedThreshold());

    SubmitTransactionResponse one = submit(a, new PaymentOperation.Builder(b.getAccountId(), new AssetTypeNative(), "1").build(), a);
    assertFalse(one.isSuccess());
    assertEquals("tx_failed", one.getExtras().getResultCodes().getTransactionResultCode());
    assertEquals(List.of("op_bad_auth"), opCodes(one));
    assertEquals("10.0000000", balance(server.accounts().account(b.getAccountId()), null));

    assertTrue(submit(a, new PaymentOperation.Builder(b.getAccountId(), new AssetTypeNative(), "1").build(), a, cosigner).isSuccess());
    assertEquals("11.0000000", balance(server.accounts().account(b.getAccountId()), null));
  }

  @Test
  public void failuresAnswerWithStellarResultCodes() throws Exception {
    KeyPair a = funded("100"), b = funded("10"), stranger = KeyPair.random();
    AccountResponse acc = server.accounts().account(a.getAccountId());
    Transaction stale = new Transaction.Builder(new Account(a.getAccountId(), acc.getSequenceNumber() + 5), network)
        .addOperation(new PaymentOperation.Builder(b.getAccountId(), new AssetTypeNative(), "1").build()).setBaseFee(100).setTimeout(60).build();
    stale.sign(a);
    SubmitTransactionResponse badSeq = server.submitTransaction(stale);
    assertEquals("tx_bad_seq", badSeq.getExtras().getResultCodes().getTransactionResultCode());

    SubmitTransactionResponse under = submit(a, new PaymentOperation.Builder(b.getAccountId(), new AssetTypeNative(), "99.5").build(), a);
    assertEquals(List.of("op_underfunded"), opCodes(under));
    // a failed transaction still takes its fee and sequence number
    AccountResponse after = server.accounts().account(a.getAccountId());
    assertEquals(acc.getSequenceNumber() + 1, (long) after.getSequenceNumber());
    assertEquals("99.9999900", balance(after, null));

    SubmitTransactionResponse unsigned = submit(a, new PaymentOperation.Builder(b.getAccountId(), new AssetTypeNative(), "1").build(), stranger);
    assertEquals("tx_bad_auth", unsigned.getExtras().getResultCodes().getTransactionResultCode());
    assertEquals(List.of("op_no_destination"), opCodes(submit(a, new PaymentOperation.Builder(stranger.getAccountId(), new AssetTypeNative(), "1").build(), a)));
    assertEquals(List.of("op_low_reserve"), opCodes(submit(a, new CreateAccountOperation.Builder(stranger.getAccountId(), "0.5").build(), a)));
    assertEquals(List.of("op_already_exists"), opCodes(submit(a, new CreateAccountOperation.Builder(b.getAccountId(), "5").build(), a)));

    try (Response r = http.newCall(new Request.Builder().url(horizon.url() + "accounts/" + stranger.getAccountId()).build()).execute()) {
      assertEquals(404, r.code());
      assertEquals(404, JsonParser.parseString(r.body().string()).getAsJsonObject().get("status").getAsInt());
    }
  }

  @Test
  public void jsonSubmitFriendbotFederationAndNetworkInfo() throws Exception {
    KeyPair a = KeyPair.random(), b = funded("10");
    try (Response r = http.newCall(new Request.Builder().url(horizon.url() + "friendbot?addr=" + a.getAccountId()).build()).execute()) {
      assertEquals(200, r.code());
    }
    assertEquals("10000.0000000", balance(server.accounts().account(a.getAccountId()), null));

    Transaction tx = new Transaction.Builder(server.accounts().account(a.getAccountId()), network)
        .addOperation(new ManageDataOperation.Builder("nick", "ali".getBytes()).build()).setBaseFee(100).setTimeout(60).build();
    tx.sign(a);
    JsonObject body = new JsonObject();
    body.addProperty("registry_code", "1234");
    body.addProperty("tx", tx.toEnvelopeXdrBase64());
    String url = horizon.url() + "api/wallet-test/v4.1.0/horizon/transactions";
    try (Response r = http.newCall(new Request.Builder().url(url).post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build()).execute()) {
      assertEquals(200, r.code());
      assertEquals(tx.hashHex(), JsonParser.parseString(r.body().string()).getAsJsonObject().get("hash").getAsString());
    }
    assertEquals("YWxp", server.accounts().account(a.getAccountId()).getData().get("nick"));

    horizon.registerName("ali*wallet.example", a.getAccountId());
    try (Response r = http.newCall(new Request.Builder().url(horizon.url() + ".well-known/stellar.toml").build()).execute()) {
      assertTrue(r.body().string().contains("FEDERATION_SERVER=\"" + horizon.url() + "federation\""));
    }
    try (Response r = http.newCall(new Request.Builder().url(horizon.url() + "federation?q=ali*wallet.example&type=name").build()).execute()) {
      assertEquals(a.getAccountId(), JsonParser.parseString(r.body().string()).getAsJsonObject().get("account_id").getAsString());
    }
    try (Response r = http.newCall(new Request.Builder().url(horizon.url() + "federation?q=" + a.getAccountId() + "&type=id").build()).execute()) {
      assertEquals("ali*wallet.example", JsonParser.parseString(r.body().string()).getAsJsonObject().get("stellar_address").getAsString());
    }

    assertEquals(horizon.networkPassphrase(), server.root().getNetworkPassphrase());
    assertEquals(100L, (long) server.feeStats().execute().getLastLedgerBaseFee());
    LedgerResponse latest = server.ledgers().order(org.stellar.sdk.requests.RequestBuilder.Order.DESC).limit(1).execute().getRecords().get(0);
    assertNotNull(latest.getClosedAt());
    assertEquals((long) server.root().getHistoryLatestLedger(), (long) latest.getSequence());
    assertNotNull(b);
  }
}
