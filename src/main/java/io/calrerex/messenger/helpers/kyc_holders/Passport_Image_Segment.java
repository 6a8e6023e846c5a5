/*
 * Keeps a single passport photo string in Hawk storage behind one lazily created instance and
 * packages it as a signed JSON object. The setter stores a non-empty value and deletes the key for
 * an empty one, and the getter returns the stored value or the empty ret, adding one to status
 * when it finds a value. getStatus zeroes status first, so it returns 0 or 1, and getStatusB is
 * true only when the photo is stored.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class Passport_Image_Segment {
    public static Passport_Image_Segment passport_image_segment;
    private int status = 0;
    public String ret = "";

    private Passport_Image_Segment() {
    }

    public static Passport_Image_Segment getInstance() {
        if (passport_image_segment == null) {
            passport_image_segment = new Passport_Image_Segment();
        }
        return passport_image_segment;
    }

    public void setPassport_photo(String passport_photo) {
        if (passport_photo.length() > 0) {
            Hawk.put(KYC_keys.passport_photo, passport_photo);
        } else {
            Hawk.delete(KYC_keys.passport_photo);
        }
    }

    public String getPassport_photo() {
        if (Hawk.contains(KYC_keys.passport_photo)) {
            status++;
            return Hawk.get(KYC_keys.passport_photo);
        }
        return ret;
    }

    public int getStatus() {
        status = 0;
        getPassport_photo();
        return status;
    }

    public boolean getStatusB() {
        return getStatus() == 1;
    }

    public JSONObject getKycFile(Context context) {
        JSONObject ret = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put(KYC_keys.passport_photo, getPassport_photo());
            // The signature covers data exactly as toString serializes it, with an empty string in
            // place of a missing photo; any failure is rethrown as RuntimeException.
            final String sign = StellarSigner.Companion.sign(context, data.toString());
            ret.put("data", data);
            ret.put("sign", sign);
        } catch (Exception c) {
            throw new RuntimeException("Could not sign the passport image KYC data", c);
        }
        return ret;
    }
}
