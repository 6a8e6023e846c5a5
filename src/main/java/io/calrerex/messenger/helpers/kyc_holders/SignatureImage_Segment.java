/*
 * Stores the signature photo KYC field in Hawk storage through one shared instance and wraps it
 * for submission. getStatus resets the hit count and reads once, so it returns 1 when a value is
 * stored and 0 when none is. getKycFile signs the field as JSON.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import io.calrerex.messenger.helpers.curve.StellarSigner;

import org.json.JSONObject;

public class SignatureImage_Segment {

    /**
     * Counts getter hits since the last getStatus reset; getter calls from elsewhere also raise
     * it.
     */
    private int status=0;

    public String ret="";
    private SignatureImage_Segment() {
    }

    public static SignatureImage_Segment signatureImage_segment;
    public static SignatureImage_Segment getInstance() {
        if (signatureImage_segment!=null)return signatureImage_segment;
        signatureImage_segment=new SignatureImage_Segment();
        return signatureImage_segment;
    }


//    Signature_photo
    public void setSignature_photo(String val){
        // An empty value deletes the key, so it reads back as missing rather than as "".
        if (val.length()>0){
            Hawk.put(KYC_keys.signature_photo, val);
        }else {
            Hawk.delete(KYC_keys.signature_photo);
        }

    }
    public String getSignature_photo(){
        if (Hawk.contains(KYC_keys.signature_photo)){
            status++;
            return Hawk.get(KYC_keys.signature_photo);
        }
        // A missing key returns ret, which is empty unless changed.
        return ret;
    }

    public int getStatus(){
        status=0;
        this.getSignature_photo();
        return status;
    }
    public boolean getStatusB(){
        if (getStatus()==1)return true;
        return false;
    }

    /**
     * The signature is computed over data.toString(). An error is thrown on to the caller.
     */
    public JSONObject getKycFile(Context context){
        JSONObject jsonObject=new JSONObject();
        JSONObject data=new JSONObject();
        try {
            // A missing photo is stored as an empty string; the result has the form {"data":
            // {field: value}, "sign": signature}.
            data.put(KYC_keys.signature_photo,this.getSignature_photo());
            String sign= StellarSigner.Companion.sign(context, data.toString());
            jsonObject.put("data",data);
            jsonObject.put("sign",sign);
        }catch (Exception e){
            throw new RuntimeException("Could not sign the signature image KYC data", e);
        }
        return jsonObject;
    }

}
