/*
 * Keeps the user's address fields for KYC in Hawk key-value storage and reports how complete they
 * are. Each setter stores a non-empty value under its KYC_keys entry, or deletes that entry when
 * given an empty string. The object therefore holds no field values, only a counter. Each getter
 * reads back from Hawk and adds 1 to the shared status counter when it counts a field as present,
 * and getStatus zeroes that counter before running every getter to total it. getKycFile gathers
 * the same values into a JSON object and pairs it with a signature over its text.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class Address_Segment {
    /**
     * Created by getInstance on first call; since the values live in Hawk, any instance would read
     * and write the same data.
     */
    public static Address_Segment address_segment = null;
    public static Address_Segment getInstance() {
        if(address_segment == null){
            address_segment = new Address_Segment();

        }
        return address_segment;
    }

    private Address_Segment() {
    }

    /**
     * An empty string removes the stored value rather than saving an empty one; a null argument
     * throws NullPointerException at length().
     */
    public void setAddress(String address){
        if (address.length()>0) {
            Hawk.put(KYC_keys.address, address);
        }else {
            Hawk.delete(KYC_keys.address);
        }
    }
    public void setAddress_country_code(String address_country_code){
        if (address_country_code.length()>0) {
            Hawk.put(KYC_keys.address_country_code, address_country_code);
        }else {
            Hawk.delete(KYC_keys.address_country_code);
        }
    }
    public void setState_or_province(String state_or_province){
        if (state_or_province.length()>0) {
            Hawk.put(KYC_keys.state_or_province, state_or_province);
        }else {
            Hawk.delete(KYC_keys.state_or_province);
        }
    }
    public void setCity(String city){
        if (city.length()>0) {
            Hawk.put(KYC_keys.city, city);
        }else {
            Hawk.delete(KYC_keys.city);
        }
    }
    public void setPostal_code(String postal_code){
        if (postal_code.length()>0) {
            Hawk.put(KYC_keys.postal_code, postal_code);
        }else {
            Hawk.delete(KYC_keys.postal_code);
        }
    }

    private int status = 0;
    /**
     * Fallback returned by getters whose key is absent; it is public and mutable, so changing it
     * changes that fallback for every such getter.
     */
    public String ret="";

    public String getAddress(){
        if (Hawk.contains(KYC_keys.address)) {
            status++;
            return Hawk.get(KYC_keys.address);
        }else
            return ret;
    }
    /**
     * Unlike the other getters, this one adds 1 to status even when nothing is stored, returning
     * the literal "IRN" instead, so getStatus never drops below 1.
     */
    public String getAddress_country_code(){
        if(Hawk.contains(KYC_keys.address_country_code)) {
            status++;
            return Hawk.get(KYC_keys.address_country_code);
        }else {
            status++;
            return "IRN";
        }
    }
    public String getState_or_province(){
        if(Hawk.contains(KYC_keys.state_or_province)) {
            status++;
            return Hawk.get(KYC_keys.state_or_province);
        }else
            return ret;
    }
    public String getCity(){
        if(Hawk.contains(KYC_keys.city)) {
            status++;
            return Hawk.get(KYC_keys.city);
        }else
            return ret;
    }
    public String getPostal_code(){
        if(Hawk.contains(KYC_keys.postal_code)) {
            status++;
            return Hawk.get(KYC_keys.postal_code);
        }else
            return ret;
    }



    /**
     * Range is 1 to 5: four stored fields plus the always-counted country code. Example: only
     * address and city stored gives 1 + 1 (country default) + 1 = 3.
     */
    public int getStatus() {
        status=0;
        getAddress();
        getAddress_country_code();
        getState_or_province();
        getCity();
        getPostal_code();

        return status;
    }

    /**
     * True only when address, state or province, city and postal code are all stored, because the
     * country code alone supplies one of the five.
     */
    public boolean getStatusB() {
        return getStatus() == 5;
    }

    /**
     * The getters called here also add to status, which does no harm because getStatus resets it
     * first. Absent fields are written as the empty-string fallback. The signer receives
     * data.toString(), so any change to keys or values changes the signed text.
     */
    public JSONObject getKycFile(Context context){
        JSONObject ret = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put(KYC_keys.address,getAddress());
            data.put(KYC_keys.address_country_code,getAddress_country_code());
            data.put(KYC_keys.state_or_province,getState_or_province());
            data.put(KYC_keys.city,getCity());
            data.put(KYC_keys.postal_code,getPostal_code());
            String sign = StellarSigner.Companion.sign(context,data.toString());
            ret.put("data",data);
            ret.put("sign",sign);
        }catch (Exception e){
            // Any JSON or signing failure is rethrown unchecked, so callers never receive a
            // half-built result.
            throw new IllegalStateException("Could not build signed KYC address data", e);
        }

        return ret;
    }

}
