/*
 * Keeps the front and back identity-card photo strings in Hawk storage behind one lazily created
 * instance, reports how many are present, and packages both as a signed JSON object. The setters
 * store a non-empty value or delete the key for an empty one, so they never leave an empty string
 * stored. Each getter returns the stored value or the empty ret and adds one to status when it
 * finds a value. getStatus zeroes status before calling both getters, so the count it returns runs
 * from 0 to 2.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class IdentityCardImage_Segment {
    public static IdentityCardImage_Segment identityCardImage;
    private int status = 0;
    public String ret = "";

    private IdentityCardImage_Segment() {
    }

    public static IdentityCardImage_Segment getInstance() {
        if (identityCardImage == null) {
            identityCardImage = new IdentityCardImage_Segment();
        }
        return identityCardImage;
    }

    public void setId_front_photo(String id_front_photo) {

        // A null argument throws NullPointerException here, before Hawk is touched.
        if (id_front_photo.length() > 0) {
            Hawk.put(KYC_keys.id_front_photo, id_front_photo);
        } else {
            Hawk.delete(KYC_keys.id_front_photo);
        }

    }

    public void setId_back_photo(String id_back_photo) {
        if (id_back_photo.length() > 0) {
            Hawk.put(KYC_keys.id_back_photo, id_back_photo);
        } else {
            Hawk.delete(KYC_keys.id_back_photo);
        }
    }

    public String getId_front_photo() {
        if (Hawk.contains(KYC_keys.id_front_photo)) {
            status++;
            return Hawk.get(KYC_keys.id_front_photo);
        }
        return ret;
    }

    public String getId_back_photo() {
        if (Hawk.contains(KYC_keys.id_back_photo)) {
            status++;
            return Hawk.get(KYC_keys.id_back_photo);
        }
        return ret;
    }

    public int getStatus() {
        status = 0;
        getId_back_photo();
        getId_front_photo();
        return status;
    }

    public boolean getStatusB() {
        // True only when both photos are stored; for example, front stored and back missing gives
        // 1 and therefore false.
        return getStatus() == 2;
    }

    /**
     * Missing photos go into data as empty strings, and any failure, signing included, is rethrown
     * as RuntimeException.
     */
    public JSONObject getKycFile(Context context) {
        JSONObject ret = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put(KYC_keys.id_front_photo, getId_front_photo());
            data.put(KYC_keys.id_back_photo, getId_back_photo());
            // The signature covers data exactly as serialized here.
            final String sign = StellarSigner.Companion.sign(context, data.toString());
            ret.put("data", data);
            ret.put("sign", sign);
        } catch (Exception c) {
            throw new RuntimeException("Could not sign the identity card image KYC data", c);
        }
        return ret;
    }
}
