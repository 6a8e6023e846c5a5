/*
 * Runs a key exchange through a hidden WebView page and opens boxes whose nonce is derived with
 * Blake2b, storing per-peer keys in preferences through a password-based cipher. Order matters:
 * getInstance sets the context, setupWebView builds the page, then init sends the new key to
 * e2cNew; the page answers via JsBridge.setPublic, which sends the secret key to e2cSecret, and
 * setPrivate hands both keys to the CurveCallback. One shared instance holds all state, so a
 * second init replaces a running exchange's keys and callback.
 */
package app.webbridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import io.calrerex.messenger.R;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.models.SharedPreferencesHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import encoding.Base64Utils;
import security.StringCipher;
import io.calrerex.messenger.helpers.curve.TweetNaclFast;

public class WebViewKeyExchange
  {

  private String peerName;
  public static WebViewKeyExchange instance;
  private WebView webView;
  public byte[] publicKey;
  public byte[] privateKey;
  public static Context appContext;
  Handler mainHandler = new Handler();
  private CurveCallback listener;
  private byte[] secretKeyBytes;
  private byte[] newKeyBytes;
  public static SharedPreferencesHandler preferences = new SharedPreferencesHandler(null);

  private WebViewKeyExchange()
    {
    }

  public static byte[] blake2bHash(byte[] first, byte[] second)
    {
    // 24 bytes is the nonce length of the NaCl box used in decryptBox.
    Blake2b hasher = Blake2b.Factory.create(24);
    hasher.update(first);
    hasher.update(second);
    final byte[] digest = hasher.digest();
    if (digest == null || digest.length != 24)
      throw new IllegalArgumentException("Blake2b hashing failed");
    return digest;
    }

  public static byte[] decryptBox(byte[] ctext, byte[] mynonce, byte[] mysecretKey)
    throws GeneralSecurityException
    {
    /* A ciphertext includes:
       1. sender's public key
       2. encrypted contents + auth tag
    */
    final int PKSENDER_LEN = 32;
    // 48 is the 32-byte sender key plus the 16-byte authentication tag, so an empty message is the
    // shortest accepted.
    if (ctext.length < 48)
      throw new IllegalArgumentException("Ciphertext too short");

    // extracting from data
    byte[] pksender = Arrays.copyOfRange(ctext, 0, PKSENDER_LEN);
    DebugLog.log("pksender : "+new String(Base64Utils.encode(pksender)));
    byte[] ct = Arrays.copyOfRange(ctext, PKSENDER_LEN, ctext.length);

    // open the box with public nonce = blake2b(pksender, mynonce)
    final byte[] nonce = blake2bHash(pksender, mynonce);
    TweetNaclFast.Box box = new TweetNaclFast.Box(pksender, mysecretKey);
    // open returns null rather than throwing when the tag does not verify.
    byte[] data = box.open(ct, nonce);
    if (data == null)
      throw new GeneralSecurityException("could not open box");

    return data;
    }

  private void sendNewKey()
    {
    final String encoded = formatBytes(newKeyBytes);
    Thread t = new Thread(new Runnable() {
      public void run()
        {
        // WebView calls must run on the looper mainHandler was created on, which is the thread
        // that first built the instance.
        mainHandler.post(new Runnable() {
          public void run()
            {
            try
              {
              webView.loadUrl("javascript:e2cNew(\"" + encoded + "\")");
              }
            catch (Exception e)
              {
              listener.onError();
              }
            }
        });
        }
    });

    t.start();

    }

  private void sendSecretKey()
    {
    final String encoded = formatBytes(secretKeyBytes);
    Thread t = new Thread(new Runnable() {
      public void run()
        {
        mainHandler.post(new Runnable() {
          public void run()
            {
            try
              {
              // Second step: sent only after the page has answered e2cNew through setPublic.
              webView.loadUrl("javascript:e2cSecret(\"" + encoded + "\")");
              }
            catch (Exception e)
              {
              listener.onError();
              }
            }
        });
        }
    });
    t.start();
    }

  private String loadHtmlAsset()
    {
    BufferedReader in = null;
    StringBuilder buf = new StringBuilder();
    try
      {
      InputStream is = appContext.getAssets().open("load_JS_Demonuts.html");
      in = new BufferedReader(new InputStreamReader(is));

      String str;
      // Lines are joined without separators; on any read failure the text read so far, possibly
      // empty, is returned.
      while ((str = in.readLine()) != null)
        {
        buf.append(str);

        }
      in.close();
      }
    catch (Exception e)
      {

      }
    return buf.toString();

    }

  public static WebViewKeyExchange getInstance(Context ctx)
    {
    // The context is replaced on every call, even when the instance already exists.
    appContext = ctx;
    if (instance == null)
      instance = new WebViewKeyExchange();
    return instance;
    }

  // Formats the bytes as a JavaScript array literal
  public String formatBytes(byte[] bytes)
    {
    // For {1, -2, 3} the loop builds "[ 1 ," then "[ 1 , -2 ," then "[ 1 , -2 , 3 ]"; bytes print
    // signed, and an empty array yields just "[".
    String newKeyString = "[";
    for (int i = 0; i < bytes.length; i++)
      {
      if (i == bytes.length - 1)
        {
        newKeyString += " " + bytes[i] + " ]";
        }
      else
        {
        newKeyString += " ";
        newKeyString += bytes[i] + " ,";
        }
      }
    return newKeyString;
    }

  public void init(byte[] newk, byte[] secretk, CurveCallback listener, String peerName)
    {
    this.newKeyBytes = newk;
    this.secretKeyBytes = secretk;
    this.listener = listener;
    this.peerName = peerName;
    sendNewKey();
    }

  public String deriveKeys(final String peerName, String key, String pass)
    throws Exception
    {
    publicKey = getPublicKey(peerName, pass);
    privateKey = getSecretKey(peerName, pass);
    if ((publicKey != null) && (privateKey != null))
      {
      // The stored keys are loaded again here, the public key serving as the nonce input and the
      // secret key as the box key; the result is decoded with the platform charset.
      byte[] decrypted = WebViewKeyExchange.decryptBox(Base64Utils.decode(key.getBytes()), getPublicKey(peerName, pass), getSecretKey(peerName, pass));
      return new String(decrypted);
      }
    else
      {
      // Thrown when either stored key is missing or could not be processed, since the getters
      // return null on any exception.
      throw new Exception(appContext.getString(R.string.appError) + "2");
      }
    }

  public byte[] getPublicKey(String peerName, String pass)
    {
    try
      {
      // The stored text goes through StringCipher.encrypt with the password plus a fixed suffix
      // and is then Base64-decoded to key bytes.
      String pubLoaded = new StringCipher(pass + "<pass-salt>").encrypt(preferences.loadPublicCurve(peerName));
      return Base64Utils.decode(pubLoaded.getBytes());
      }
    catch (Exception e)
      {
      return null;
      }
    }

  public byte[] getSecretKey(String peerName, String pass)
    {
    try
      {
      String secLoaded = new StringCipher(pass + "<pass-salt>").encrypt(preferences.loadSecretCurve(peerName));
      return Base64Utils.decode(secLoaded.getBytes());
      }
    catch (Exception e)
      {
      return null;
      }
    }

  public void setupWebView(final ReadyListener readyListener)
    {
    webView = new WebView(appContext);
    WebViewKeyExchange.JsBridge jsBridge = new WebViewKeyExchange.JsBridge(appContext);
    webView.addJavascriptInterface(jsBridge, "AndroidFunction");
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadDataWithBaseURL("file:///android_asset/", loadHtmlAsset(), "text/html", "UTF-8", null);
    // Readiness is signalled after a fixed 1000 ms delay rather than on a page-load event.
    new Handler().postDelayed(new Runnable() {
      public void run()
        {
        readyListener.onReady(instance);
        }
    }, 1000);
    }

  public boolean hasSavedKeys(String peerName)
    {
    if (preferences.isSavePubCurve(peerName) && preferences.isSaveSecCurve(peerName))
      return true;
    else
      return false;
    }

  public void saveKeys(String peerName, byte[] public_key, byte[] private_key, String pass)
    {
    // Any exception skips the remaining saves and is not reported.
    try
      {
      String pub_b64 = new String(Base64Utils.encode(public_key));
      String sec_b64 = new String(Base64Utils.encode(private_key));
      // Base64 text is passed through StringCipher.decrypt before storing, the opposite operation
      // of the one the getters apply on load.
      String pubEncrypted = new StringCipher(pass + "<pass-salt>").decrypt(pub_b64);
      String secEncrypted = new StringCipher(pass + "<pass-salt>").decrypt(sec_b64);
      preferences.savePublicCurve(peerName, pubEncrypted);
      preferences.saveSecretCurve(peerName, secEncrypted);
      }
    catch (Exception e)
      {
      }
    }

  /**
   * Methods are called from page script on a WebView background thread, not the main thread, and
   * rely on listener having been set by init.
   */
  public class JsBridge
    {

    Context context;

    JsBridge(Context context)
      {
      this.context = context;
      }

    @JavascriptInterface
    public void showToast(String message)
      {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      }

    @JavascriptInterface
    public void onErrorP()
      {
      listener.onError();
      }

    @JavascriptInterface
    public void onErrorS()
      {
      listener.onError();
      }

    @JavascriptInterface
    public void setPublic(byte[] bytes)
      {
      // Stores the key produced by the page, then starts the second step.
      publicKey = bytes;
      sendSecretKey();
      }

    @JavascriptInterface
    public void setPrivate(byte[] bytes)
      {
      privateKey = bytes;
      // Final step: both keys go to the callback on the bridge thread.
      listener.onKeysReady(publicKey, privateKey);
      }

    }
  }
