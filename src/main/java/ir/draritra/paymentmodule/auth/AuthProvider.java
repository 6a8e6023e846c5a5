package ir.draritra.paymentmodule.auth;

import android.content.Context;
import android.util.Base64;

import ir.draritra.paymentmodule.Helper.CardUtils2;
import ir.draritra.paymentmodule.Rest.ApiClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the auth client's requests with the working key that registration returned. ApiClient
 * holds the provider in use; the Authorization value is the user id and the HMAC-SHA256 of the
 * request's JSON under the working key. It also encrypts the card values that requests carry.
 */
public final class AuthProvider {

    private final String workingKey;

    public AuthProvider(String workingKey) {
        this.workingKey = workingKey;
    }

    /**
     * Encrypts a card value (PAN, PIN2, CVV2, expiry) for the server: AES under the SHA-256 of
     * the working key, base64.
     */
    public String encrypt(String value) {
        if (value == null) return null;
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest((workingKey == null ? "" : workingKey).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Basic credential for one request body: base64 of "userId:signature". Before a working
     * key is installed the body is signed with an empty key.
     */
    public static String getAuthToken(Context context, String json) {
        AuthProvider provider = ApiClient.getAuthProvider();
        String key = provider != null && provider.workingKey != null ? provider.workingKey : "";
        Long userId = CardUtils2.getUserId(context);
        String credential = (userId != null ? userId.toString() : "") + ":" + sign(key, json == null ? "" : json);
        return Base64.encodeToString(credential.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * A fresh random key, as hex, sent with each registration.
     */
    public static String getSignature() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(keyBytes.length == 0 ? new byte[1] : keyBytes, "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
