/*
 * Loads and submits encrypted KYC data for the wallet account. getMemoHash runs a chain of server
 * calls (memo hash, then nonce, then memo2file), then decrypts the returned data with the wallet's
 * curve key into jsonArray. getItemFromJson, isExistSegment and getJsonArray then read from
 * jsonArray. file2Memo signs already-encrypted data, sends it with a fresh nonce, and on success
 * starts an asset request carrying the returned memo id. The one shared instance keeps its curve
 * state across calls, while the static context and views are replaced on each getInstance call.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.SegmentOptions;
import io.calrerex.messenger.helpers.curve.CurveEncryption;
import io.calrerex.messenger.helpers.curve.StellarSigner;
import io.calrerex.messenger.helpers.kyc_holders.services.Checker;
import io.calrerex.messenger.remote.CalrerexInterfaces.EncFileCallBanck;
import io.calrerex.messenger.remote.CalrerexInterfaces.File2MemoCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.MemoCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestNonceCallback;
import io.calrerex.messenger.remote.CalrerexRequestHandler;
import io.calrerex.messenger.utils.AccountUtils;
import io.calrerex.messenger.views.MyToast;

import ir.bamboosoft.stellarsdk.sdk.StrKey;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendKycHelper {


    /**
     * Shown while a request runs and hidden when it ends; replaced on each getInstance call.
     */
    private static ProgressBar loader;
    /**
     * Content view hidden while getMemoHash loads and shown again only on its success; file2Memo
     * uses its own parameter instead.
     */
    private static View ll_box;
    /**
     * Decrypted KYC segments from getMemoHash, matched by each object's "tag" field; null until a
     * getMemoHash call succeeds.
     */
    private JSONArray jsonArray;

    /**
     * Curve built from the wallet's own secret seed and account id; it decrypts the data that
     * getMemoHash fetches.
     */
    private CurveEncryption curveEncryption;
    /**
     * Curve for another account's public key, used only by encForRec.
     */
    private CurveEncryption curveEncryptionReceiver;
    /**
     * Result of the last createCurve callback; it means something only once curvePending is false.
     */
    private boolean isCurve=false;
    private boolean isCurveReceiver=false;
    /**
     * True from the start of createCurve until its callback runs; volatile so the polling Runnable
     * in getMemoHash sees a change made from whatever thread the callback runs on.
     */
    private volatile boolean curvePending=false;
    /**
     * Static, so every method and callback uses the context from the latest getInstance call.
     */
    public static Context context;

    private Handler handler;
    /**
     * Handler() with no Looper argument binds to the calling thread's Looper. The first
     * getInstance call must therefore come from a thread that has one, and the polling in
     * getMemoHash runs on that thread.
     */
    private SendKycHelper (){
        handler=new Handler();
    }

    public static SendKycHelper sendKycHelper;
    /**
     * Creates the shared instance on the first call and returns it on later calls. Every call,
     * even one that reuses the instance, replaces the static context, box view and progress bar,
     * so callbacks update the views passed most recently.
     */
    public static SendKycHelper getInstance(Context ctx,View view,ProgressBar progressBar) {
        context=ctx;
        ll_box=view;
        loader=progressBar;
        if (sendKycHelper!=null) return sendKycHelper;
        sendKycHelper=new SendKycHelper();
        return sendKycHelper;
    }


    public void createCurve(){
        curveEncryption=new CurveEncryption(context);
        // Decodes the Stellar-encoded secret seed and account id into raw key bytes for the curve
        // setup.
        byte[] priv = StrKey.decodeStellarSecretSeed(AccountUtils.Companion.getSecretSeed(context));
        byte[] pub = StrKey.decodeStellarAccountId(WalletApplication.wallet.getStellarAccountId());
        // Set before con starts, so a getMemoHash poll that runs meanwhile waits for this result
        // instead of reading an old isCurve.
        curvePending=true;
        curveEncryption.con(pub, priv, new Checker() {
            @Override
            public void check(boolean isCurveOK) {
                isCurve=isCurveOK;
                curvePending=false;
            }
        });
    }

    public void createCurveReceiver(){
        // Only builds the receiver curve object. This must come before the two-argument overload,
        // which loads the key into it.
        curveEncryptionReceiver =new CurveEncryption(context);
    }
    /**
     * Only the receiver's public key is known, so no private key is passed. This callback records
     * its outcome in isCurveReceiver, apart from the wallet key's isCurve flag.
     */
    public void createCurveReceiver(String receiver, Checker checker){
        byte[] pub = StrKey.decodeStellarAccountId(receiver);
        curveEncryptionReceiver.con(pub, null, new Checker() {
            @Override
            public void check(boolean isCurveOK) {
                isCurveReceiver=isCurveOK;
                // Passes the same result on to the caller after storing it.
                checker.check(isCurveOK);
            }
        });
    }
    /**
     * Encrypts for the receiver curve. Returns an empty string when encrypt throws, so callers
     * must treat "" as failure.
     */
    public String encForRec(String plain) {
        String cipher="";
        try {
            cipher=curveEncryptionReceiver.encrypt(plain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }



    public void getMemoHash(Checker checker){
        // Swaps the content view for the progress bar. Every failure branch below hides the bar
        // but leaves the box hidden; only success shows the box again.
        loader.setVisibility(View.VISIBLE);
        ll_box.setVisibility(View.GONE);
        CalrerexRequestHandler.getInstance(context).getMemoHash(new MemoCallback() {
            @Override
            public void callback(boolean status, String msg, String memoHash) {
                if (status){
                    // Null, empty and the literal text "null" all count as having no memo hash
                    // yet, which is reported as waiting for authentication.
                    if (memoHash!=null && memoHash.length()>0 && !memoHash.equals("null")){
                        // Each memo2file request gets a fresh nonce.
                        CalrerexRequestHandler.getInstance(context).requestNonce(new RequestNonceCallback() {
                            @Override
                            public void checkRequestNonceCallback(String nonce, boolean status, String msg) {
                                if (status){
                                    CalrerexRequestHandler.getInstance(context).memo2file(nonce, memoHash, new EncFileCallBanck() {
                                        @Override
                                        public void callback(boolean status, String msg, String datas) {
                                            if (status){
                                                // The same null, empty and "null" check applies to
                                                // the encrypted data.
                                                if (datas!=null && datas.length()>0 && !datas.equals("null")){



                                                    // Waits, checking once a second, until createCurve's
                                                    // asynchronous callback has set isCurve before it is read.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Example: if the curve callback arrives 2.5 s after
                                                            // the first post, the runs at 1 s and 2 s post
                                                            // again, and the run at 3 s goes on.
                                                            if (curvePending){
                                                                handler.postDelayed(this,1000);
                                                                return;
                                                            }
                                                            if (isCurve){
                                                                try {
                                                                    // The decrypted text must parse as a JSON array; a
                                                                    // decrypt or parse failure lands in the catch and
                                                                    // reports false.
                                                                    jsonArray=new JSONArray(curveEncryption.decrypt(datas));

                                                                    // The checker gets true before the views are
                                                                    // switched back.
                                                                    checker.check(true);
                                                                    ll_box.setVisibility(View.VISIBLE);
                                                                    loader.setVisibility(View.GONE);
                                                                    Log.i("retrieve","GOLLLL");
                                                                }catch (Exception e){
                                                                    MyToast.showMessage(context,context.getString(R.string.appError));
                                                                    loader.setVisibility(View.GONE);
                                                                    checker.check(false);
                                                                    Log.i("retrieve","7"+e.getMessage());
                                                                }
                                                            }else {

                                                                MyToast.showMessage(context,context.getString(R.string.try_again));
                                                                loader.setVisibility(View.GONE);
                                                                checker.check(false);
                                                                // Starts a new curve setup so a later getMemoHash
                                                                // call can succeed; this call has already reported
                                                                // false.
                                                                createCurve();
                                                                Log.i("retrieve","6");
                                                            }
                                                        }
                                                    },1000);

                                                }else {
                                                    MyToast.showMessage(context,context.getString(R.string.server_error));
                                                    loader.setVisibility(View.GONE);
                                                    checker.check(false);
                                                    Log.i("retrieve","5");
                                                }

                                            }else {
                                                MyToast.showMessage(context,msg);
                                                loader.setVisibility(View.GONE);
                                                checker.check(false);
                                                Log.i("retrieve","4");
                                            }

                                        }
                                    });
                                }else {
                                    MyToast.showMessage(context,msg);
                                    loader.setVisibility(View.GONE);
                                    checker.check(false);
                                    Log.i("retrieve","3");
                                }

                            }
                        });

                    }else {
                        MyToast.showMessage(context,context.getString(R.string.WaitingForAuthentication));
                        loader.setVisibility(View.GONE);
                        checker.check(false);
                        Log.i("retrieve","2");
                    }

                }else {
                    MyToast.showMessage(context,msg);
                    loader.setVisibility(View.GONE);
                    checker.check(false);
                    Log.i("retrieve","1");
                }

            }
        });

    }


    /**
     * Returns the first segment whose "tag" equals name, or null if none does. Elements that do
     * not parse or lack "tag" are skipped. It needs jsonArray filled by a successful getMemoHash.
     */
    public JSONObject getItemFromJson(String name){
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Reparsing each element yields a separate object, so changes to the returned
                // value leave jsonArray unchanged.
                JSONObject ob=new JSONObject(jsonArray.getString(i));
                if (ob.getString("tag").equals(name)){
                    return ob;
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }
    public boolean isExistSegment(String name){
        boolean ret=false;
        // A null or empty array gives false without a scan.
        if (jsonArray!=null && jsonArray.length()>0){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject ob=new JSONObject(jsonArray.getString(i));
                    if (ob.getString("tag").equals(name))return true;
                } catch (JSONException e) {
                }

            }
        }else {
            ret=false;
        }
        return ret;
    }


    /**
     * Builds a new array with the stored segment of each selected option, in list order.
     */
    public JSONArray getJsonArray(List<SegmentOptions> segmentOptions){
        JSONArray jsonArray1 = new JSONArray();
        for (int i = 0; i < segmentOptions.size(); i++) {
            SegmentOptions segmentOptions1 = segmentOptions.get(i);
            try {
                if (segmentOptions1.isSelected()){
                    // A selected tag with no stored segment gives null, so the put below throws
                    // and the catch skips that option.
                    JSONObject ob=getItemFromJson(segmentOptions1.getTag());
                    // Stamps the current time in whole Unix seconds; for example, 5123 ms gives 5.
                    ob.put("date",System.currentTimeMillis()/1000);
                    jsonArray1.put(ob);
                }

            } catch (Exception e) {
            }

        }
        return jsonArray1;
    }

    /**
     * encData must already be encrypted; this method signs it with the wallet key and submits it.
     * The ll_box and loader parameters hide the static fields. checker is called only with true,
     * after the asset request succeeds; each failure path shows a message and restores the views
     * without calling it.
     */
    public void file2Memo(String encData, String myPK,String branchCode,View ll_box, ProgressBar loader, Checker checker){
        Log.i("KYC_BUY","file2Memo");
        CalrerexRequestHandler.getInstance(context).requestNonce(new RequestNonceCallback() {
            @Override
            public void checkRequestNonceCallback(String nonce, boolean status, String msg) {
                if (status){
                    Log.i("KYC_BUY","1");
                    // An empty signature counts as a key error and stops the flow before the data
                    // is sent.
                    String sign= StellarSigner.Companion.sign(context, encData);
                    if (sign.length()>0){
                        Log.i("KYC_BUY","2");
                        // Sends the nonce, public key, data, branch code and signature; the server
                        // answers with a memo id.
                        CalrerexRequestHandler.getInstance(context).file2Memo(nonce,
                                myPK,
                                encData,
                                branchCode,
                                sign, new File2MemoCallback() {
                                    @Override
                                    public void callback(boolean status, String msg, String memoId) {
                                        if (status){
                                            // The secret seed is read as a char array and passed,
                                            // together with the memo id, to the asset request.
                                            char[] secretKey= AccountUtils.Companion.getSecretSeed(context);

                                            SenderTransaction.Companion.getAssetsRequest(context,secretKey ,myPK, memoId, new Checker() {
                                                @Override
                                                public void check(boolean status) {
                                                    if (status){
                                                        Log.i("KYC_BUY","3");
                                                        MyToast.showMessage(context,context.getString(R.string.success));
                                                        loader.setVisibility(View.GONE);
                                                        ll_box.setVisibility(View.VISIBLE);
                                                        checker.check(true);
                                                    }else {
                                                        MyToast.showMessage(context,context.getString(R.string.TransactionFailed));
                                                        loader.setVisibility(View.GONE);
                                                        ll_box.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        }else {
                                            Log.i("KYC_BUY","file2Memo error");
                                            MyToast.showMessage(context,context.getString(R.string.server_error));
                                            ll_box.setVisibility(View.VISIBLE);
                                            loader.setVisibility(View.GONE);

                                        }
                                    }
                                });

                    }else {
                        Log.i("KYC_BUY","3");
                        MyToast.showMessage(context,context.getString(R.string.secretError));
                        ll_box.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                    }

                }else {
                    Log.i("KYC_BUY","4");
                    MyToast.showMessage(context,msg);
                    ll_box.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }

            }
        });
    }
}
