/*
 * Keeps a birth certificate image value and its description for KYC in Hawk and reports whether
 * the image has been provided. Setters store non-empty strings or delete the key on an empty one.
 * Only the page1 getter adds to the status counter, and getKycFile signs both values together as
 * JSON.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class BirthCertificationImage_Segment {
    public static BirthCertificationImage_Segment birthCertificationImage_segment = null;
    public static BirthCertificationImage_Segment getInstance() {
        if(birthCertificationImage_segment == null){
            birthCertificationImage_segment = new BirthCertificationImage_Segment();

        }
        return birthCertificationImage_segment;
    }

    private BirthCertificationImage_Segment() {
    }

    /**
     * An empty string deletes the key; null throws NullPointerException at length().
     */
    public void setCert_photo_page1(String cert_photo_page1){
        if (cert_photo_page1.length()>0) {
            Hawk.put(KYC_keys.cert_photo_page1, cert_photo_page1);
        }else {
            Hawk.delete(KYC_keys.cert_photo_page1);
        }
    }
    public void setCert_photo_describe(String cert_photo_describe){
        if (cert_photo_describe.length()>0) {
            Hawk.put(KYC_keys.cert_photo_describe, cert_photo_describe);
        }else {
            Hawk.delete(KYC_keys.cert_photo_describe);
        }
    }

        private int status = 0;
        /**
         * Fallback for absent keys, also written into getKycFile for missing fields.
         */
        public String ret="";

    public String getCert_photo_page1(){
            if (Hawk.contains(KYC_keys.cert_photo_page1)) {
                status++;
                return Hawk.get(KYC_keys.cert_photo_page1);
            }else
                return ret;
        }
        /**
         * Never touches status, so the description is optional for completeness.
         */
        public String getCert_photo_describe(){
            if(Hawk.contains(KYC_keys.cert_photo_describe)) {
                return Hawk.get(KYC_keys.cert_photo_describe);
            }else
                return ret;
        }

    /**
     * Result is 0 or 1 and depends only on whether cert_photo_page1 is stored.
     */
    public int getStatus() {
        status=0;
        getCert_photo_describe();
        getCert_photo_page1();

        return status;
    }

    /**
     * True exactly when a page1 value is stored; a description alone gives 0.
     */
    public boolean getStatusB() {
        return getStatus() == 1;
    }
    /**
     * Both values go into data, absent ones as empty strings, and the signature covers
     * data.toString().
     */
    public JSONObject getKycFile(Context context){
        JSONObject ret = new JSONObject();
        JSONObject data = new JSONObject();
        try {

            data.put(KYC_keys.cert_photo_page1,getCert_photo_page1());
            data.put(KYC_keys.cert_photo_describe,getCert_photo_describe());

            String sign = StellarSigner.Companion.sign(context,data.toString());
            ret.put("data",data);
            ret.put("sign",sign);
        }catch (Exception e){
            // Rethrows JSON or signer failures unchecked, with the cause attached.
            throw new RuntimeException("Could not sign the birth certificate image KYC data", e);
        }

        return ret;
    }

}
