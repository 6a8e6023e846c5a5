/*
 * Keeps the stock id KYC field in Hawk storage behind a single shared instance. The setter writes
 * or deletes the key, and the getter reads it and adds one to status. getStatus clears status
 * before one read, so it returns 1 when an id is stored and 0 otherwise. getKycFile returns the
 * field signed as JSON.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class Stock_Segment {

    private int status=0;

    public String ret="";
    private Stock_Segment() {
    }

    public static Stock_Segment stock_segment;
    public static Stock_Segment getInstance() {
        if (stock_segment!=null)return stock_segment;
        stock_segment=new Stock_Segment();
        return stock_segment;
    }


//    Stock_id
    public void setStock_id(String val){
        // An empty id removes the stored key instead of saving "".
        if (val.length()>0){
            Hawk.put(KYC_keys.stock_id, val);
        }else {
            Hawk.delete(KYC_keys.stock_id);
        }

    }
    public String getStock_id(){
        if (Hawk.contains(KYC_keys.stock_id)){
            // Raised on every read that finds the key, not only reads made by getStatus.
            status++;
            return Hawk.get(KYC_keys.stock_id);
        }
        return ret;
    }

    public int getStatus(){
        status=0;
        this.getStock_id();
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
            // With no stored id, the data holds ret, an empty string by default, and that is still
            // signed.
            data.put(KYC_keys.stock_id,this.getStock_id());
            String sign= StellarSigner.Companion.sign(context, data.toString());
            jsonObject.put("data",data);
            jsonObject.put("sign",sign);
        }catch (Exception e){
            throw new RuntimeException("Could not sign the stock KYC data", e);
        }
        return jsonObject;
    }

}
