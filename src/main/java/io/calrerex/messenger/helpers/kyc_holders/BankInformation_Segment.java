/*
 * Keeps the three bank fields for KYC in Hawk, following the same pattern as the other segment
 * classes. Setters write non-empty values or delete the key on an empty string. Getters read back
 * and add 1 to a shared counter for each key present, and getKycFile returns the values with a
 * signature. Here completeness needs only one of the fields.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class BankInformation_Segment {
    public static BankInformation_Segment bankInformation_segment = null;
    public static BankInformation_Segment getInstance() {
        if(bankInformation_segment == null){
            bankInformation_segment = new BankInformation_Segment();

        }
        return bankInformation_segment;
    }

    private BankInformation_Segment() {
    }

    /**
     * An empty string deletes the key instead of storing it; null throws NullPointerException at
     * length().
     */
    public void setBank_account_number(String bank_account_number){
        if (bank_account_number.length()>0) {
            Hawk.put(KYC_keys.bank_account_number, bank_account_number);
        }else {
            Hawk.delete(KYC_keys.bank_account_number);
        }
    }
    public void setBank_id(String bank_id){
        if (bank_id.length()>0) {
            Hawk.put(KYC_keys.bank_id, bank_id);
        }else {
            Hawk.delete(KYC_keys.bank_id);
        }
    }
    public void setBank_card_number(String bank_card_number){
        if (bank_card_number.length()>0) {
            Hawk.put(KYC_keys.bank_card_number, bank_card_number);
        }else {
            Hawk.delete(KYC_keys.bank_card_number);
        }
    }
        private int status = 0;
        /**
         * Returned for a missing key, and so also the value written into getKycFile for absent
         * fields.
         */
        public String ret="";

    public String getBank_account_number(){
            if (Hawk.contains(KYC_keys.bank_account_number)) {
                status++;
                return Hawk.get(KYC_keys.bank_account_number);
            }else
                return ret;
        }
        public String getBank_id(){
            if(Hawk.contains(KYC_keys.bank_id)) {
                status++;
                return Hawk.get(KYC_keys.bank_id);
            }else
                return ret;
        }
        public String getBank_card_number(){
            if(Hawk.contains(KYC_keys.bank_card_number)) {
                status++;
                return Hawk.get(KYC_keys.bank_card_number);
            }else
                return ret;
        }

    /**
     * Resets the counter, then each getter adds 1 for a stored key, giving 0 to 3; no field has a
     * default that counts.
     */
    public int getStatus() {
        status=0;
        getBank_account_number();
        getBank_id();
        getBank_card_number();

        return status;
    }

    /**
     * True once any single field is stored. For example, only a card number gives 1, and 1 > 0.
     */
    public boolean getStatusB() {
        return getStatus() > 0;
    }

    /**
     * Missing fields still appear in the JSON as empty strings. The signature is computed over
     * exactly data.toString(), so it matches only that text.
     */
    public JSONObject getKycFile(Context context){
        JSONObject ret = new JSONObject();
        JSONObject data = new JSONObject();
        try {

            data.put(KYC_keys.bank_account_number,getBank_account_number());
            data.put(KYC_keys.bank_id,getBank_id());
            data.put(KYC_keys.bank_card_number,getBank_card_number());

            String sign = StellarSigner.Companion.sign(context,data.toString());
            ret.put("data",data);
            ret.put("sign",sign);
        }catch (Exception e){
            // Wraps JSON or signer failures in an unchecked exception so the method needs no
            // throws clause.
            throw new RuntimeException("Could not sign the bank information KYC data", e);
        }

        return ret;
    }
}
