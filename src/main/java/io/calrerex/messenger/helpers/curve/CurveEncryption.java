/*
 * Holds a pair of curve keys obtained from a script page and uses them for sealed-box encryption.
 * Construction loads a bundled HTML asset into a JavaScript-enabled WebView. When the page
 * finishes loading, a stored runnable passes the key bytes to the page's e2c or e2cNew function as
 * bracketed decimal lists. The page answers through the AndroidFunction bridge, which fills
 * privateKeyCurve and publicKeyCurve and reports success to the Checker. Once publicKeyCurve is
 * set, encrypt and encryptNew return Base64 sealed boxes, and decrypt opens them when both keys
 * are present.
 */
package io.calrerex.messenger.helpers.curve;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.aghabalaee.siavash.rsa_string.util.Base64;

import io.calrerex.messenger.R;
import app.webbridge.Blake2b;
import io.calrerex.messenger.helpers.kyc_holders.services.Checker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.libsodium.jni.NaCl;
import org.libsodium.jni.Sodium;

public class CurveEncryption {
    Checker checker;
    /**
     * Bound to the looper of the thread that constructs this object; every script call and the
     * 13-second timeout run on that thread.
     */
    Handler handler = new Handler();
    private WebView js;
    private Context context;
    /**
     * Stays null until the page calls setPublic; encrypt, encryptNew and decrypt throw while it is
     * null.
     */
    public byte[] publicKeyCurve;
    public byte[] privateKeyCurve;
    /**
     * Set by onPageFinished, so con can run the key hand-off at once when the page is already
     * ready instead of waiting for the callback.
     */
    private boolean pageLoaded;
    /**
     * The pending key hand-off, run either by onPageFinished or directly by con.
     */
    private Runnable afterPageLoad;


    public static final int crypto_box_PUBLICKEYBYTES = 32;

    public static final int crypto_box_NONCEBYTES = 24;

    public static final int crypto_box_MACBYTES = 16;

    /**
     * Sealed-box overhead is a 32-byte ephemeral public key plus the 16-byte MAC, 48 bytes in all,
     * so a 5-byte message seals to 53 bytes.
     */
    public static final int crypto_box_SEALBYTES = (crypto_box_PUBLICKEYBYTES + crypto_box_MACBYTES);


    /**
     * The javascript: call is made once the page has finished loading.
     */
    public CurveEncryption(Context mContext, byte[] private1, byte[] public1, Checker check) {
        this(mContext);
        checker = check;
        // Unlike con, this path schedules no timeout, so the Checker hears only a success, and
        // only if the page calls setPublic.
        afterPageLoad = keysFor(private1, public1);
    }

    public CurveEncryption(Context mContext) {
        context = mContext;
        js = new WebView(context);
        js.addJavascriptInterface(new MyJavaScriptInterface(context), "AndroidFunction");
        js.getSettings().setJavaScriptEnabled(true);
        js.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                // The key hand-off must wait for the page, since an earlier javascript: call would
                // find no e2c function defined.
                if (afterPageLoad != null) afterPageLoad.run();
            }
        });
        js.loadDataWithBaseURL("file:///android_asset/", getHTMLData(), "text/html", "UTF-8", null);
    }

    public void con(byte[] private1, byte[] public1, Checker check) {
        checker = check;
        // The script call waits until the page has defined its functions.
        afterPageLoad = keysFor(private1, public1);
        if (pageLoaded) afterPageLoad.run();
        // report failure if the page has not delivered a public key in time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the public key is tested. A page that delivers it after 13 seconds gets
                // check(false) here and then check(true) later from setPublic.
                if (publicKeyCurve == null) {
                    checker.check(false);
                }
            }
        }, 13000);

    }

    /** The script call that hands the keys to the page, or the first key alone when public1 is null. */
    private Runnable keysFor(final byte[] private1, final byte[] public1) {
        return new Runnable() {
            @Override
            public void run() {
                if (public1 != null) {
                    e2c(private1, public1);
                } else {
                    Log.i("KYC_BUY", "1");
                    e2c(private1);
                }
            }
        };
    }

    public String encryptNew(String test) throws Exception {
        if (publicKeyCurve != null) {
            // Uses the Java sealed-box path below rather than native libsodium; the text is
            // encoded with the platform default charset.
            byte[] key = crypto_box_seal(test.getBytes(), publicKeyCurve);
            return new String(Base64.encodeBase64(key));
        } else {
            throw new Exception("error 2");
        }

    }

    public String decrypt(String text) throws Exception {
        if (publicKeyCurve != null && privateKeyCurve != null) {
            // The input must be Base64 of the ephemeral key followed by the box, as produced by
            // encrypt or encryptNew.
            byte[] de = crypto_box_seal_open(Base64.decodeBase64(text.getBytes()), publicKeyCurve, privateKeyCurve);
            return new String(de);
        } else {
            throw new Exception(context.getString(R.string.appError) + "2");
        }

    }

    public void e2c(byte[] private1, byte[] public1) {
        // Both keys travel as one string joined by '*', for example "[ 1 , 2 ]*[ 3 , 4 ]", which
        // the page splits.
        final String msg = byteArrayeToString(private1) + "*" + byteArrayeToString(public1);
        Thread worker = new Thread(new Runnable() {
            public void run() {
                // The worker thread only posts back, so loadUrl itself runs on the handler's
                // looper thread, which WebView calls require.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            js.loadUrl("javascript:e2c(\"" + msg + "\")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


            }
        });
        worker.start();
    }

    public void e2c(byte[] private1) {
        final String msg = byteArrayeToString(private1);
        Log.i("KYC_BUY", "key length " + private1.length);
        Thread worker = new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            js.loadUrl("javascript:e2cNew(\"" + msg + "\")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
        worker.start();
    }

    public String encrypt(String test) throws Exception {
        if (publicKeyCurve != null) {
            NaCl.sodium();
            byte[] plain = test.getBytes();
            // Sizing the buffer as the seal overhead plus the plaintext length gives libsodium
            // room to write the whole box.
            byte[] cipher = new byte[Sodium.crypto_box_sealbytes() + plain.length];
            if (Sodium.crypto_box_seal(cipher, plain, plain.length, publicKeyCurve) != 0) {
                throw new Exception("error 1");
            } else {
                String out = new String(Base64.encodeBase64(cipher));
                return out;
            }
        } else {
            throw new Exception("error 2");
        }
    }


    /**
     * Java bytes are signed, so 0xFF prints as -1, and {1, -1} becomes "[ 1 , -1 ]".
     */
    public String byteArrayeToString(byte[] in) {
        String tests = "[";
        for (int i = 0; i < in.length; i++) {
            if (i == in.length - 1) {
                tests += " " + in[i] + " ]";
            } else {
                tests += " " + in[i] + " ,";
            }
        }
        return tests;
    }

    private String getHTMLData() {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream json = context.getAssets().open("load_JS_Demonuts.html");
            BufferedReader in = new BufferedReader(new InputStreamReader(json));
            String str;

            // readLine strips line breaks, so the page text is joined into one line; a read error
            // keeps whatever lines were already read.
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();

        } catch (Exception e) {
        }
        return buf.toString();
    }

    public static byte[] crypto_box_seal_open(byte[] rcvdEncrypted, byte[] publicKey, byte[] secretKey) throws GeneralSecurityException {
        // Anything under 48 bytes cannot hold both the ephemeral key and the MAC.
        if (rcvdEncrypted.length < crypto_box_SEALBYTES) {
            throw new IllegalArgumentException("Ciphertext too short");
        }
        byte[] ephemeralPK = Arrays.copyOfRange(rcvdEncrypted, 0, crypto_box_PUBLICKEYBYTES);
        byte[] ciphertext = Arrays.copyOfRange(rcvdEncrypted, crypto_box_PUBLICKEYBYTES, rcvdEncrypted.length);
        // The nonce is rebuilt from the same ephemeral-then-recipient key order that was used when
        // sealing.
        byte[] nonce = crypto_box_seal_nonce(ephemeralPK, publicKey);
        // Pairing the sender's ephemeral public key with the recipient's secret key yields the
        // same shared key the sender derived.
        TweetNaclFast.Box dec = new TweetNaclFast.Box(ephemeralPK, secretKey);
        byte[] decrypted = dec.open(ciphertext, nonce);
        // Box.open returns null when authentication fails, for example with a wrong key or altered
        // bytes.
        if (decrypted == null) {
            throw new GeneralSecurityException("could not open box");
        }
        return decrypted;
    }

    public static byte[] crypto_box_seal_nonce(byte[] pk1, byte[] pk2) {
        // Hashing the two public keys down to 24 bytes gives a nonce both sides can compute
        // without sending it; swapping pk1 and pk2 changes the result.
        Blake2b dig = Blake2b.Factory.create(crypto_box_NONCEBYTES);
        dig.update(pk1);
        dig.update(pk2);
        byte[] out = dig.digest();
        if(out!=null && out.length==crypto_box_NONCEBYTES){
            return out;
        }else{
            throw new IllegalArgumentException("Blake2b hashing failed");
        }

    }

    public static byte[] crypto_box_seal(byte[] plain, byte[] pk) throws GeneralSecurityException {
        // A fresh key pair on each call gives every message its own ephemeral key, nonce and
        // shared key.
        TweetNaclFast.Box.KeyPair kp = TweetNaclFast.Box.keyPair();
        byte[] nonce = crypto_box_seal_nonce(kp.getPublicKey(), pk);
        TweetNaclFast.Box enc = new TweetNaclFast.Box(pk, kp.getSecretKey());
        byte[] ciphertext = enc.box(plain, nonce);
        if (ciphertext == null) {
            throw new GeneralSecurityException("could not create box");
        }
        // The output layout is the ephemeral public key in bytes 0 to 31, followed by the box,
        // which holds the MAC and the ciphertext.
        byte[] out = new byte[crypto_box_PUBLICKEYBYTES + ciphertext.length];
        final byte[] pkk = kp.getPublicKey();
        for (int i = 0; i < crypto_box_PUBLICKEYBYTES; i++) {
            out[i] = pkk[i];
        }
        for (int i = 0; i < ciphertext.length; i++) {
            out[i + crypto_box_PUBLICKEYBYTES] = ciphertext[i];
        }
        return out;
    }


    /**
     * Exposed to the page as AndroidFunction; its annotated methods run on a WebView background
     * thread, not on the handler's thread.
     */
    public class MyJavaScriptInterface {
        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void setPrivate(byte[] toast) {
            privateKeyCurve = toast;
            Log.i("KYC_BUY", "secret curv " + privateKeyCurve.length);
        }

        @JavascriptInterface
        public void setPublic(byte[] toast) {
            publicKeyCurve = toast;
            Log.i("KYC_BUY", "public curv " + publicKeyCurve.length);
            // Needs checker to have been set by con or by the four-argument constructor before the
            // page calls back.
            checker.check(true);
        }


    }
}
