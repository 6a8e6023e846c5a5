/*
 * Keeps four passport fields in Hawk storage behind one lazily created instance and packages them
 * as a signed JSON object. The setters store non-empty values and delete the key for empty ones.
 * The getters return the stored value or the empty ret, and three of them add one to status when
 * they find a value. getStatus zeroes status and calls all four getters, so its count comes only
 * from those three.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class Passport_Segment {
    public static Passport_Segment passport_segment;
    private int status = 0;
    public String ret = "";

    private Passport_Segment() {
    }

    public static Passport_Segment getInstance() {
        if (passport_segment == null) {
            passport_segment = new Passport_Segment();
        }
        return passport_segment;
    }

    public void setPassport_code(String passport_code) {
        if (passport_code.length() > 0) {
            Hawk.put(KYC_keys.passport_code, passport_code);
        } else {
            Hawk.delete(KYC_keys.passport_code);
        }
    }

    public void setId_issue_date(String id_issue_date) {
        if (id_issue_date.length() > 0) {
            Hawk.put(KYC_keys.id_issue_date, id_issue_date);
        } else {
            Hawk.delete(KYC_keys.id_issue_date);
        }
    }

    public void setPass_id_expiration_date(String id_expiration_date) {
        if (id_expiration_date.length() > 0) {
            Hawk.put(KYC_keys.pass_id_expiration_date, id_expiration_date);
        } else {
            Hawk.delete(KYC_keys.pass_id_expiration_date);
        }
    }

    public void setId_pass_country_code(String id_pass_country_code) {

        if (id_pass_country_code.length() > 0) {
            Hawk.put(KYC_keys.id_pass_country_code, id_pass_country_code);
        } else {
            Hawk.delete(KYC_keys.id_pass_country_code);
        }

    }

    /**
     * Does not touch status, so the passport code has no effect on getStatus or getStatusB.
     */
    public String getPassport_code() {
        if (Hawk.contains(KYC_keys.passport_code)) {
            return Hawk.get(KYC_keys.passport_code);
        }
        return ret;
    }


    public String getId_issue_date() {
        if (Hawk.contains(KYC_keys.id_issue_date)) {
            status++;
            return Hawk.get(KYC_keys.id_issue_date);
        }
        return ret;
    }

    public String getPass_id_expiration_date() {
        if (Hawk.contains(KYC_keys.pass_id_expiration_date)) {
            status++;
            return Hawk.get(KYC_keys.pass_id_expiration_date);
        }
        return ret;
    }

    public String getId_pass_country_code() {
        if (Hawk.contains(KYC_keys.id_pass_country_code)) {
            status++;
            return Hawk.get(KYC_keys.id_pass_country_code);
        }
        // This getter adds to status even when nothing is stored and then returns the literal
        // "IRN", so getKycFile always sends a country value.
        status++;
        return "IRN";
    }



    /**
     * Ranges from 1 to 3, because the country getter always counts. With nothing stored the result
     * is 1; with both the issue and expiration dates stored it is 3, whether or not a passport
     * code exists.
     */
    public int getStatus() {
        status = 0;
        getId_issue_date();
        getId_pass_country_code();
        getPass_id_expiration_date();
        getPassport_code();
        return status;
    }

    public boolean getStatusB() {
        // True exactly when both the issue date and the expiration date are stored.
        return getStatus() == 3;
    }

    /**
     * Fields missing from storage go into data as empty strings, except the country, which falls
     * back to "IRN". Any failure, signing included, is rethrown as RuntimeException.
     */
    public JSONObject getKycFile(Context context) {
        JSONObject ret = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put(KYC_keys.passport_code, getPassport_code());
            data.put(KYC_keys.id_issue_date, getId_issue_date());
            data.put(KYC_keys.pass_id_expiration_date, getPass_id_expiration_date());
            data.put(KYC_keys.id_pass_country_code, getId_pass_country_code());
            final String sign = StellarSigner.Companion.sign(context, data.toString());
            ret.put("data", data);
            ret.put("sign", sign);
        } catch (Exception c) {
            throw new RuntimeException("Could not sign passport data", c);
        }
        return ret;
    }
}
