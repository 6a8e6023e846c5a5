/*
 * Keeps the identity, contact and ID-document fields for KYC in Hawk and decides whether they are
 * complete. Each setter writes a non-empty value under its KYC_keys entry or deletes that entry.
 * The exception is setId_type, which also treats one specific value as empty. Getters read back
 * from Hawk and add 1 to a shared status counter for the fields that count toward completeness,
 * and some supply literal defaults when nothing is stored. getStatus zeroes the counter and runs
 * every getter, getStatusB compares that total with 12, and getKycFile signs all fifteen values as
 * one JSON object.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class FederationInfo_Segment {

    /**
     * Created by getInstance on first call; field values live in Hawk, so the instance itself
     * carries only status and ret.
     */
    public static FederationInfo_Segment federationInfo = null;

    public static FederationInfo_Segment getInstance() {
        if(federationInfo == null){
            federationInfo = new FederationInfo_Segment();

        }
        return federationInfo;
    }

    private FederationInfo_Segment() {
    }


    /**
     * Setters share one rule: an empty string deletes the stored key rather than saving empty
     * text, and a null argument throws NullPointerException at length().
     */
    public void setFederation_name(String federation_name){
        if (federation_name.length()>0) {
            Hawk.put(KYC_keys.federation_name, federation_name);
        }else {
            Hawk.delete(KYC_keys.federation_name);
        }
    }
    public void setPublic_key(String public_key){
        if (public_key.length()>0) {
            Hawk.put(KYC_keys.public_key, public_key);
        }else {
            Hawk.delete(KYC_keys.public_key);
        }
    }
    public void setLast_name(String last_name){
        if (last_name.length()>0) {
            Hawk.put(KYC_keys.last_name, last_name);
        }else {
            Hawk.delete(KYC_keys.last_name);
        }
    }
    public void setFirst_name(String first_name){
        if (first_name.length()>0) {
            Hawk.put(KYC_keys.first_name, first_name);
        }else {
            Hawk.delete(KYC_keys.first_name);
        }
    }
    public void setAdditional_name(String additional_name){
        if (additional_name.length()>0) {
            Hawk.put(KYC_keys.additional_name, additional_name);
        }else {
            Hawk.delete(KYC_keys.additional_name);
        }
    }
    public void setId_gender(String id_gender){
        if (id_gender.length()>0) {
            Hawk.put(KYC_keys.id_gender, id_gender);
        }else {
            Hawk.delete(KYC_keys.id_gender);
        }
    }
    public void setFather_name(String father_name){
        if (father_name.length()>0) {
            Hawk.put(KYC_keys.father_name, father_name);
        }else {
            Hawk.delete(KYC_keys.father_name);
        }
    }
    public void setId_number(String id_number){
        if (id_number.length()>0) {
            Hawk.put(KYC_keys.id_number, id_number);
        }else {
            Hawk.delete(KYC_keys.id_number);
        }
    }
    public void setId_expiration_date(String id_expiration_date){
        if (id_expiration_date.length()>0) {
            Hawk.put(KYC_keys.id_expiration_date, id_expiration_date);
        }else {
            Hawk.delete(KYC_keys.id_expiration_date);
        }
    }
    public void setBc_cert_number(String bc_cert_number){
        if (bc_cert_number.length()>0) {
            Hawk.put(KYC_keys.bc_cert_number, bc_cert_number);
        }else {
            Hawk.delete(KYC_keys.bc_cert_number);
        }
    }
    public void setMobile_number(String mobile_number){
        if (mobile_number.length()>0) {
            Hawk.put(KYC_keys.mobile_number, mobile_number);
        }else {
            Hawk.delete(KYC_keys.mobile_number);
        }
    }
    public void setEmail_address(String email_address){
        if (email_address.length()>0) {
            Hawk.put(KYC_keys.email_address, email_address);
        }else {
            Hawk.delete(KYC_keys.email_address);
        }
    }
    public void setLanguage_code(String language_code){
        if (language_code.length()>0) {
            Hawk.put(KYC_keys.language_code, language_code);
        }else {
            Hawk.delete(KYC_keys.language_code);
        }
    }
    public void setId_type(String id_type){
        // The exact string "0,0,0" is handled like an empty value and deletes the key, so it is
        // never stored. Anything else is stored as given, including "000".
        if (id_type.length()==0 || id_type.equals("0,0,0")) {
            Hawk.delete(KYC_keys.id_type);
        }else {
            Hawk.put(KYC_keys.id_type, id_type);
        }
    }
    public void setId_country_code(String id_country_code){
        if (id_country_code.length()>0) {
            Hawk.put(KYC_keys.id_country_code, id_country_code);
        }else {
            Hawk.delete(KYC_keys.id_country_code);
        }
    }
        /**
         * Running total that the getters add to; only meaningful right after getStatus resets it.
         */
        private int status = 0;
        /**
         * Fallback for absent keys in most getters, and the value written into getKycFile for
         * those fields. It is public, so changing it changes every such fallback.
         */
        public String ret="";

        /**
         * Pattern for the counted getters: add 1 only when the key exists, otherwise return ret
         * without counting.
         */
        public String getFederation_name(){
            if (Hawk.contains(KYC_keys.federation_name)) {
                status++;
                return Hawk.get(KYC_keys.federation_name);
            }else
                return ret;
        }
        public String getPublic_key(){
            if(Hawk.contains(KYC_keys.public_key)) {
                status++;
                return Hawk.get(KYC_keys.public_key);
            }else
                return ret;
        }
        public String getLast_name(){
            if(Hawk.contains(KYC_keys.last_name)) {
                status++;
                return Hawk.get(KYC_keys.last_name);
            }else
                return ret;
        }
        public String getFirst_name(){
            if(Hawk.contains(KYC_keys.first_name)) {
                status++;
                return Hawk.get(KYC_keys.first_name);
            }else
                return ret;
        }
        /**
         * Never adds to status, so additional_name is optional for completeness.
         */
        public String getAdditional_name(){
            if(Hawk.contains(KYC_keys.additional_name)) {
                return Hawk.get(KYC_keys.additional_name);
            }else
                return ret;
        }
        public String getId_gender(){
            if(Hawk.contains(KYC_keys.id_gender)) {
                status++;
                return Hawk.get(KYC_keys.id_gender);
            }else
                return ret;
        }
        public String getFather_name(){
            if(Hawk.contains(KYC_keys.father_name)) {
                status++;
                return Hawk.get(KYC_keys.father_name);
            }else
                return ret;
        }
        public String getId_number(){
            if(Hawk.contains(KYC_keys.id_number)) {
                status++;
                return Hawk.get(KYC_keys.id_number);
            }else
                return ret;
        }
        public String getId_expiration_date(){
            if(Hawk.contains(KYC_keys.id_expiration_date)) {
                status++;
                return Hawk.get(KYC_keys.id_expiration_date);
            }else
                return ret;
        }
        public String getBc_cert_number(){
            if(Hawk.contains(KYC_keys.bc_cert_number)) {
                status++;
                return Hawk.get(KYC_keys.bc_cert_number);
            }else
                return ret;
        }
        public String getMobile_number(){
            if(Hawk.contains(KYC_keys.mobile_number)) {
                status++;
                return Hawk.get(KYC_keys.mobile_number);
            }else
                return ret;
        }
        /**
         * Not counted, so email_address is optional for completeness.
         */
        public String getEmail_address(){
            if(Hawk.contains(KYC_keys.email_address)) {
                return Hawk.get(KYC_keys.email_address);
            }else
                return ret;
        }
        /**
         * Not counted, and returns the literal "FA" when nothing is stored, so the JSON always
         * carries a language code.
         */
        public String getLanguage_code(){
            if(Hawk.contains(KYC_keys.language_code)) {
                return Hawk.get(KYC_keys.language_code);
            }else
                return "FA";
        }
        /**
         * Counted like the other required fields. The stored value is checked against "000" in
         * getStatusB.
         */
        public String getId_type(){
            if(Hawk.contains(KYC_keys.id_type)) {
                status++;
                return Hawk.get(KYC_keys.id_type);
            }else
                return ret;
        }
        /**
         * Adds 1 even when nothing is stored and returns the literal "IRN", so this field always
         * contributes to the count.
         */
        public String getId_country_code(){
            if(Hawk.contains(KYC_keys.id_country_code)) {
                status++;
                return Hawk.get(KYC_keys.id_country_code);
            }else {
                status++;
                return "IRN";
            }
        }

    /**
     * Twelve getters can add 1. Three of them never do: additional name, email and language code.
     * The country code always adds 1, so the range is 1 to 12. Example: only first and last name
     * stored gives 1 + 1 + 1 (country default) = 3.
     */
    public int getStatus() {
        status=0;
        getFederation_name();
        getPublic_key();

        getLast_name();
        getFirst_name();
        getAdditional_name();
        getId_gender();

        getFather_name();
        getId_number();
        getId_expiration_date();

        getBc_cert_number();
        getMobile_number();
        getEmail_address();
        getLanguage_code();

        getId_type();
        getId_country_code();
        return status;
    }

    /**
     * Reaching 12 needs all eleven stored counted fields. The && skips the second getId_type call
     * unless the count is exactly 12. That call adds 1 more to status, which has no effect because
     * the comparison has already run. A stored id_type of exactly "000" still makes the result
     * false.
     */
    public boolean getStatusB() {
        return (getStatus() == 12) && !getId_type().equals("000") ;
    }

    /**
     * Writes fifteen keys, including the three uncounted ones. Absent values use their fallbacks:
     * an empty string, "FA" for language or "IRN" for country. The key order here differs from
     * getStatus, which has no effect on the count.
     */
    public JSONObject getKycFile(Context context){
        JSONObject ret = new JSONObject();
        JSONObject data = new JSONObject();
        try {

            data.put(KYC_keys.federation_name,getFederation_name());
            data.put(KYC_keys.public_key,getPublic_key());
            data.put(KYC_keys.last_name,getLast_name());
            data.put(KYC_keys.first_name,getFirst_name());
            data.put(KYC_keys.additional_name,getAdditional_name());
            data.put(KYC_keys.id_gender,getId_gender());
            data.put(KYC_keys.father_name,getFather_name());
            data.put(KYC_keys.id_number,getId_number());
            data.put(KYC_keys.bc_cert_number,getBc_cert_number());
            data.put(KYC_keys.mobile_number,getMobile_number());
            data.put(KYC_keys.email_address,getEmail_address());
            data.put(KYC_keys.id_type,getId_type());
            data.put(KYC_keys.id_country_code,getId_country_code());
            data.put(KYC_keys.language_code,getLanguage_code());
            data.put(KYC_keys.id_expiration_date,getId_expiration_date());


            // The signature is computed from data.toString() after every put, so adding, removing
            // or changing any key changes the signed text.
            String sign = StellarSigner.Companion.sign(context,data.toString());
            ret.put("data",data);
            ret.put("sign",sign);
        }catch (Exception e){
            // Any JSON or signing failure is rethrown unchecked with its cause, so callers get
            // either a complete signed object or an exception.
            throw new RuntimeException("Could not sign the federation information KYC data", e);
        }

        return ret;
    }



}
