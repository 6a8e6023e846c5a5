/*
 * Keeps the birth certificate fields for KYC in Hawk and checks whether they are complete. Setters
 * store non-empty values under KYC_keys entries or delete them on an empty string. Getters read
 * back and add 1 to a shared status counter for each field they count. getStatus zeroes that
 * counter before running every getter, and getKycFile bundles the values with a signature over
 * their JSON text.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class BirthCertificate_Segment {
    public static BirthCertificate_Segment birthCertificate_segment = null;
    public static BirthCertificate_Segment getInstance() {
        if(birthCertificate_segment == null){
            birthCertificate_segment = new BirthCertificate_Segment();

        }
        return birthCertificate_segment;
    }

    private BirthCertificate_Segment() {
    }

    /**
     * An empty string deletes the key; null throws NullPointerException at length().
     */
    public void setBc_serial_number(String bc_serial_number){
        if (bc_serial_number.length()>0) {
            Hawk.put(KYC_keys.bc_serial_number, bc_serial_number);
        }else {
            Hawk.delete(KYC_keys.bc_serial_number);
        }
    }
    public void setBirth_date(String birth_date){
        if (birth_date.length()>0) {
            Hawk.put(KYC_keys.birth_date, birth_date);
        }else {
            Hawk.delete(KYC_keys.birth_date);
        }
    }
    public void setBirth_country_code(String birth_country_code){
        if (birth_country_code.length()>0) {
            Hawk.put(KYC_keys.birth_country_code, birth_country_code);
        }else {
            Hawk.delete(KYC_keys.birth_country_code);
        }
    }
    public void setBirth_place(String birth_place){
        if (birth_place.length()>0) {
            Hawk.put(KYC_keys.birth_place, birth_place);
        }else {
            Hawk.delete(KYC_keys.birth_place);
        }
    }

        private int status = 0;
        /**
         * Fallback for absent keys, shared by every getter here and written into getKycFile for
         * missing fields.
         */
        public String ret="";

    public String getBc_serial_number(){
            if (Hawk.contains(KYC_keys.bc_serial_number)) {
                status++;
                return Hawk.get(KYC_keys.bc_serial_number);
            }else
                return ret;
        }
        public String getBirth_date(){
            if(Hawk.contains(KYC_keys.birth_date)) {
                status++;
                return Hawk.get(KYC_keys.birth_date);
            }else
                return ret;
        }
        /**
         * Counts even when nothing is stored and returns the literal "IRN" then, so this field
         * always contributes 1.
         */
        public String getBirth_country_code(){
            if(Hawk.contains(KYC_keys.birth_country_code)) {
                status++;
                return Hawk.get(KYC_keys.birth_country_code);
            }else {
                status ++;
                return "IRN";
            }
        }
        public String getBirth_place(){
            if(Hawk.contains(KYC_keys.birth_place)) {
                status++;
                return Hawk.get(KYC_keys.birth_place);
            }else
                return ret;
        }

    /**
     * Each getter only adds, so the call order does not matter; the range is 1 to 4. Example:
     * serial number and birth date stored, birth place missing, gives 1 + 1 (country default) + 1
     * = 3.
     */
    public int getStatus() {
        status=0;
        getBc_serial_number();
        getBirth_country_code();
        getBirth_date();
        getBirth_place();

        return status;
    }

    /**
     * True only when serial number, birth date and birth place are all stored; the country code
     * always supplies the fourth count.
     */
    public boolean getStatusB() {
        return getStatus() == 4;
    }

    /**
     * Puts all four values, defaults included, into data and signs data.toString(). The getter
     * calls also bump status, which getStatus clears before its own count.
     */
    public JSONObject getKycFile(Context context){
        JSONObject ret = new JSONObject();
        JSONObject data = new JSONObject();
        try {

            data.put(KYC_keys.bc_serial_number,getBc_serial_number());
            data.put(KYC_keys.birth_date,getBirth_date());
            data.put(KYC_keys.birth_country_code,getBirth_country_code());
            data.put(KYC_keys.birth_place,getBirth_place());

            String sign = StellarSigner.Companion.sign(context,data.toString());
            ret.put("data",data);
            ret.put("sign",sign);
        }catch (Exception e){
            // Any JSON or signing error surfaces as an unchecked exception that carries the cause.
            throw new RuntimeException("Could not build the birth certificate KYC file", e);
        }

        return ret;
    }

}
