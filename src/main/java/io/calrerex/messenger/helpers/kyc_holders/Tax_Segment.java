/*
 * Holds the tax id KYC field in Hawk storage through one shared instance. Reads that find the key
 * add one to status, and getStatus zeroes it and reads once, giving 1 for a stored id and 0 for
 * none. getKycFile packs the id under "data" with its signature under "sign".
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class Tax_Segment {

    private int status=0;

    public String ret="";
    private Tax_Segment() {
    }

    public static Tax_Segment tax_segment;
    public static Tax_Segment getInstance() {
        if (tax_segment!=null)return tax_segment;
        tax_segment=new Tax_Segment();
        return tax_segment;
    }


//    Tax_id
    public void setTax_id(String val){
        // Passing an empty string deletes the key, so getStatus then returns 0.
        if (val.length()>0){
            Hawk.put(KYC_keys.tax_id, val);
        }else {
            Hawk.delete(KYC_keys.tax_id);
        }

    }
    public String getTax_id(){
        if (Hawk.contains(KYC_keys.tax_id)){
            status++;
            return Hawk.get(KYC_keys.tax_id);
        }
        // Falls back to ret, empty unless changed, when nothing is stored.
        return ret;
    }

    public int getStatus(){
        status=0;
        this.getTax_id();
        return status;
    }
    public boolean getStatusB(){
        if (getStatus()==1)return true;
        return false;
    }

    /**
     * Signs data.toString(). An error is thrown on to the caller.
     */
    public JSONObject getKycFile(Context context){
        JSONObject jsonObject=new JSONObject();
        JSONObject data=new JSONObject();
        try {
            // The key name from KYC_keys is the only field inside data.
            data.put(KYC_keys.tax_id,this.getTax_id());
            String sign= StellarSigner.Companion.sign(context, data.toString());
            jsonObject.put("data",data);
            jsonObject.put("sign",sign);
        }catch (Exception e){
            throw new RuntimeException("Could not sign the tax KYC data", e);
        }
        return jsonObject;
    }

}
