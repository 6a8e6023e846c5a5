/*
 * Downloads the user's encrypted KYC record and copies its fields into the segment singletons,
 * showing a loader and hiding a content view while it works. getMemoHash chains three server calls
 * (memo hash, nonce, memo2file), then waits for the key setup started by createCurve and decrypts
 * the response into jsonArray. getItemFromJson and isExistSegment search that array by tag.
 * loadAndSaveSaveSegment takes one entry, has the server decrypt it with a fresh nonce and passes
 * the result to save, which writes each recognised key through the segment setters. The failure
 * paths hide the loader, leave the content view hidden and report false to the caller's Checker.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.curve.CurveEncryption;
import io.calrerex.messenger.helpers.kyc_holders.services.Checker;
import io.calrerex.messenger.remote.CalrerexInterfaces.DecAesCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.EncFileCallBanck;
import io.calrerex.messenger.remote.CalrerexInterfaces.MemoCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestNonceCallback;
import io.calrerex.messenger.remote.CalrerexRequestHandler;
import io.calrerex.messenger.utils.AccountUtils;
import io.calrerex.messenger.views.MyToast;

import ir.bamboosoft.stellarsdk.sdk.StrKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetriveHelper {
    /**
     * The single shared instance. The context and the two views are static, so every caller works
     * with whichever ones were passed last.
     */
    public static RetriveHelper retriveHelper;
    public static Context context;
    private static View ll_box;
    private static ProgressBar loader;
    /**
     * Holds the decrypted record entries. It is null until getMemoHash decrypts successfully, and
     * each later successful run replaces it.
     */
    private JSONArray jsonArray;
    private CurveEncryption curveEncryption;
    private Handler handler;
    /**
     * isCurve holds the result of the last curve setup. curvePending is true from createCurve
     * until that setup's callback runs, and it is volatile because the polling runnable reads it.
     */
    private boolean isCurve=false;
    private volatile boolean curvePending=false;
    private RetriveHelper() {
        // new Handler() binds to the Looper of the constructing thread, so the first getInstance
        // call must come from a thread with a Looper, and the polling runnables run on that
        // thread.
        handler=new Handler();
    }

    /**
     * The statics are overwritten before the existence check, so an existing instance still
     * switches to the newly passed context and views.
     */
    public static RetriveHelper getInstance(Context context, View ll_box, ProgressBar loader) {
        RetriveHelper.context = context;
        RetriveHelper.ll_box = ll_box;
        RetriveHelper.loader = loader;
        if (retriveHelper != null) {
            return retriveHelper;
        } else {
            retriveHelper =new RetriveHelper();
            return retriveHelper;
        }
    }

    /**
     * Builds a new CurveEncryption and starts its asynchronous setup from the account's secret
     * seed and public key, both decoded from their Stellar string forms into raw bytes; the
     * outcome lands in isCurve.
     */
    public void createCurve(){
        curveEncryption=new CurveEncryption(context);
        final byte[] seed=StrKey.decodeStellarSecretSeed(AccountUtils.Companion.getSecretSeed(context));
        byte[] public_key=StrKey.decodeStellarAccountId(WalletApplication.wallet.getStellarAccountId());
        // Set before con is called so that a callback that fires at once clears the flag
        // afterwards. Setting the flag after con would then leave it true and keep the poll
        // waiting forever.
        curvePending=true;
        curveEncryption.con(public_key, seed, new Checker() {
            @Override
            public void check(boolean is_ok) {
                // isCurve is written before curvePending is cleared, so once the poll reads
                // curvePending as false through the volatile field, it also sees this result.
                isCurve=is_ok;
                curvePending=false;
            }
        });
    }
    /**
     * Each step of the chain starts only from the success branch of the one before it, and every
     * branch ends by calling checker exactly once.
     */
    public void getMemoHash(final Checker checker) {
        // The loader stays visible and the content stays hidden until one of the branches below
        // settles the UI.
        loader.setVisibility(View.VISIBLE);
        ll_box.setVisibility(View.GONE);
        CalrerexRequestHandler.getInstance(context).getMemoHash(new MemoCallback() {
            @Override
            public void callback(boolean is_ok, String error_text, final String memo_hash) {
                if (is_ok) {
                    Log.i("retrieve", "1");
                    // A null, empty or literal "null" memo hash counts as not yet available, and
                    // that path ends with the WaitingForAuthentication message and false.
                    if(memo_hash!=null&&memo_hash.length()>0&&!memo_hash.equals("null")){
                        Log.i("retrieve", "2");
                        CalrerexRequestHandler.getInstance(context)
                                .requestNonce(new RequestNonceCallback() {
                                    @Override
                                    public void checkRequestNonceCallback(String response, boolean is_ok_nonce, String error_text_nonce) {
                                        // The nonce from this response is passed with the memo
                                        // hash to memo2file, whose response is what gets decrypted
                                        // below.
                                        if (is_ok_nonce) {
                                            Log.i("retrieve", "3");
                                            CalrerexRequestHandler.getInstance(context)
                                                    .memo2file(response, memo_hash, new EncFileCallBanck() {
                                                        @Override
                                                        public void callback(boolean is_ok, String error_text, final String response) {
                                                            if(is_ok){
                                                                Log.i("retrieve", "4");
                                                                // Same guard as for the memo hash: null, empty or
                                                                // "null" counts as no data and is reported as a
                                                                // server error.
                                                                if(response!=null&&response.length()>0&&!response.equals("null"))
                                                                {
                                                                    Log.i("==>", "5");
                                                                  // Waits, checking once a second, until createCurve's
                                                                  // asynchronous callback has set isCurve. If it failed,
                                                                  // createCurve starts again, so a later retry can succeed.
                                                                  handler.postDelayed(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          // If createCurve was never called, curvePending is
                                                                          // false and isCurve is false. The first check then
                                                                          // goes straight to the failure branch, which calls
                                                                          // createCurve.
                                                                          if (curvePending){
                                                                              handler.postDelayed(this,1000);
                                                                              return;
                                                                          }
                                                                          if(isCurve)
                                                                          {
                                                                              try {
                                                                                  Log.i("retrieve", "6");
                                                                                  // decrypt must yield JSON array text. A failure in
                                                                                  // either the decryption or the parsing goes to the
                                                                                  // catch and leaves the previous jsonArray in place.
                                                                                  jsonArray= new JSONArray(curveEncryption.decrypt(response));
                                                                                  // The caller is told about success before the
                                                                                  // content view is shown again.
                                                                                  checker.check(true);
                                                                                  ll_box.setVisibility(View.VISIBLE);
                                                                                  loader.setVisibility(View.GONE);
                                                                                  Log.i("retrieve", "GOLLLL");
                                                                              }catch (Exception c)
                                                                              {
                                                                                  // On a decryption or parse error the loader is
                                                                                  // hidden, but the content view stays hidden.
                                                                                  MyToast.showMessage(context,context.getString(R.string.appError));
                                                                                  loader.setVisibility(View.GONE);
                                                                                  checker.check(false);
                                                                                  Log.i("retrieve", "7");
                                                                              }
                                                                          }else
                                                                          {
                                                                              MyToast.showMessage(context,context.getString(R.string.SomethingWentWrongPleaseTryAgain));
                                                                              loader.setVisibility(View.GONE);
                                                                              checker.check(false);
                                                                              // Restarts key setup so that a later getMemoHash
                                                                              // call can find isCurve true.
                                                                              createCurve();
                                                                              Log.i("retrieve", "8");
                                                                          }
                                                                      }
                                                                  },1000);

                                                                    }
                                                                        else{
                                                                            MyToast.showMessage(context,context.getString(R.string.server_error));
                                                                            loader.setVisibility(View.GONE);
                                                                            checker.check(false);
                                                                            Log.i("retrieve", "9");
                                                                    }
                                                            }else{
                                                                MyToast.showMessage(context,error_text);
                                                                loader.setVisibility(View.GONE);
                                                                checker.check(false);
                                                                Log.i("retrieve", "10");
                                                            }
                                                            }


                                                    });


                                        } else {
                                            MyToast.showMessage(context,error_text_nonce);
                                            loader.setVisibility(View.GONE);
                                            checker.check(false);
                                            Log.i("retrieve", "11");
                                        }
                                    }
                                });

                    }else {
                        MyToast.showMessage(context,context.getString(R.string.WaitingForAuthentication));
                        loader.setVisibility(View.GONE);
                        checker.check(false);
                        Log.i("==>", "12");
                    }

                }else {
                    MyToast.showMessage(context,error_text);
                    loader.setVisibility(View.GONE);
                    checker.check(false);
                    Log.i("==>", "13");
                }



            }
        });


    }

    /**
     * Returns the first entry whose "tag" equals the argument, or null when none does. Each
     * element is read as a string and parsed again, and entries that fail to parse or lack a tag
     * are skipped. Unlike isExistSegment it does not check jsonArray, so it throws
     * NullPointerException if called before getMemoHash has succeeded.
     */
    public JSONObject getItemFromJson(String tag) {
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonObject = new JSONObject(jsonArray.getString(i));
                if (jsonObject.getString("tag").equals(tag)) {
                    return jsonObject;
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }



    /**
     * Looks up the entry for tag, gets a fresh nonce, and has the server decrypt the entry with
     * decryptAES; on success, save stores the fields and reports true. The lookup happens before
     * any request, so an unknown tag sends null to decryptAES.
     */
    public void loadAndSaveSaveSegment(String tag, final Checker checker) {
        loader.setVisibility(View.VISIBLE);
        ll_box.setVisibility(View.GONE);
        JSONObject json=getItemFromJson(tag);
        CalrerexRequestHandler.getInstance(context).requestNonce(new RequestNonceCallback() {
            @Override
            public void checkRequestNonceCallback(final String nonce, boolean is_ok, String error_text) {
                if(is_ok){
                    CalrerexRequestHandler.getInstance(context).decryptAES(nonce, json, new DecAesCallback() {
                        @Override
                        public void callback(boolean is_ok_aes, String error_text_aes, JSONObject object) {
                            if(is_ok_aes){
                                 // save calls checker.check(true) before the content view and the
                                 // loader are switched back.
                                 save(object,checker);
                                ll_box.setVisibility(View.VISIBLE);
                                loader.setVisibility(View.GONE);
                            }else{
                                // On either failure the checker is told first and the message
                                // shown after, and the content view stays hidden.
                                checker.check(false);
                                MyToast.showMessage(context,error_text_aes);
                                loader.setVisibility(View.GONE);
                            }

                        }
                    });
                }else{
                    checker.check(false);
                    MyToast.showMessage(context,error_text);
                    loader.setVisibility(View.GONE);
                }
            }
        });

    }
    /**
     * Same search as getItemFromJson, but it can be called before any data arrives: it returns
     * false when jsonArray is null or empty, so before getMemoHash succeeds every tag gives false.
     */
    public boolean isExistSegment(String tag) {
        JSONObject jsonObject;
        if(jsonArray!=null&&jsonArray.length()>0)
        {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = new JSONObject(jsonArray.getString(i));
                    if (jsonObject.getString("tag").equals(tag)) {
                        return true;
                    }
                } catch (JSONException e) {
                }
            }
            return false;
        }
        return false;

    }
    /**
     * Reads each known key in its own try block. getString throws JSONException for an absent key
     * and that exception is swallowed, so a missing key leaves its stored value untouched while
     * the other keys still load. In Passport_Segment, Passport_Image_Segment and
     * IdentityCardImage_Segment, a present but empty value deletes the stored key.
     */
    private void save(JSONObject jsonObject, Checker checker) {
        try {
            FederationInfo_Segment.getInstance().setFederation_name(jsonObject.getString(KYC_keys.federation_name));
        } catch (JSONException e) {

        }
        try {
            FederationInfo_Segment.getInstance().setPublic_key(jsonObject.getString(KYC_keys.public_key));
        } catch (JSONException e) {

        }
        try {
            FederationInfo_Segment.getInstance().setFirst_name(jsonObject.getString(KYC_keys.first_name));
        } catch (JSONException e) {

        }
        try {
            FederationInfo_Segment.getInstance().setLast_name(jsonObject.getString(KYC_keys.last_name));
        } catch (JSONException e) {

        }
        try {
            FederationInfo_Segment.getInstance().setAdditional_name(jsonObject.getString(KYC_keys.additional_name));
        } catch (JSONException e) {

        }
        try {
            FederationInfo_Segment.getInstance().setId_gender(jsonObject.getString(KYC_keys.id_gender));
        } catch (JSONException e) {

        }
        try {
            FederationInfo_Segment.getInstance().setFather_name(jsonObject.getString(KYC_keys.father_name));
        } catch (JSONException e) {

        }
        try {
            FederationInfo_Segment.getInstance().setId_number(jsonObject.getString(KYC_keys.id_number));
        } catch (JSONException e) {

        }
        try {
            FederationInfo_Segment.getInstance().setId_expiration_date(jsonObject.getString(KYC_keys.id_expiration_date));
        } catch (JSONException e) {

        }
        try {

            FederationInfo_Segment.getInstance().setBc_cert_number(jsonObject.getString(KYC_keys.bc_cert_number));
        } catch (JSONException e) {
        }
        try {
            FederationInfo_Segment.getInstance().setMobile_number(jsonObject.getString(KYC_keys.mobile_number));
        } catch (JSONException e) {
        }
        try {
            FederationInfo_Segment.getInstance().setEmail_address(jsonObject.getString(KYC_keys.email_address));
        } catch (JSONException e) {
        }
        try {
            FederationInfo_Segment.getInstance().setLanguage_code(jsonObject.getString(KYC_keys.language_code));
        } catch (JSONException e) {
        }
        try {
            FederationInfo_Segment.getInstance().setId_type(jsonObject.getString(KYC_keys.id_type));
        } catch (JSONException e) {

        }
        try {
            FederationInfo_Segment.getInstance().setId_country_code(jsonObject.getString(KYC_keys.id_country_code));
        } catch (JSONException e) {
        }
        try {
            BirthCertificate_Segment.getInstance().setBc_serial_number(jsonObject.getString(KYC_keys.bc_serial_number));
        } catch (JSONException e) {
        }
        try {
            BirthCertificate_Segment.getInstance().setBirth_date(jsonObject.getString(KYC_keys.birth_date));
        } catch (JSONException e) {
        }
        try {
            BirthCertificate_Segment.getInstance().setBirth_country_code(jsonObject.getString(KYC_keys.birth_country_code));
        } catch (JSONException e) {
        }
        try {
            BirthCertificate_Segment.getInstance().setBirth_place(jsonObject.getString(KYC_keys.birth_place));
        } catch (JSONException e) {
        }
        try {
            Address_Segment.getInstance().setAddress(jsonObject.getString(KYC_keys.address));
        } catch (JSONException e) {

        }
        try {
            Address_Segment.getInstance().setAddress_country_code(jsonObject.getString(KYC_keys.address_country_code));
        } catch (JSONException e) {

        }
        try {
            Address_Segment.getInstance().setState_or_province(jsonObject.getString(KYC_keys.state_or_province));
        } catch (JSONException e) {

        }
        try {
            Address_Segment.getInstance().setCity(jsonObject.getString(KYC_keys.city));
        } catch (JSONException e) {

        }
        try {
            Address_Segment.getInstance().setPostal_code(jsonObject.getString(KYC_keys.postal_code));
        } catch (JSONException e) {

        }
        try {
            BankInformation_Segment.getInstance().setBank_account_number(jsonObject.getString(KYC_keys.bank_account_number));
        } catch (JSONException e) {

        }
        try {
            BankInformation_Segment.getInstance().setBank_id(jsonObject.getString(KYC_keys.bank_id));
        } catch (JSONException e) {

        }
        try {
            BankInformation_Segment.getInstance().setBank_card_number(jsonObject.getString(KYC_keys.bank_card_number));
        } catch (JSONException e) {

        }
        try {
            Tax_Segment.getInstance().setTax_id(jsonObject.getString(KYC_keys.tax_id));
        } catch (JSONException e) {

        }
        try {
            Stock_Segment.getInstance().setStock_id(jsonObject.getString(KYC_keys.stock_id));
        } catch (JSONException e) {

        }
        try {
            Passport_Segment.getInstance().setPassport_code(jsonObject.getString(KYC_keys.passport_code));
        } catch (JSONException e) {

        }
        try {
            // KYC_keys.id_issue_date holds "passport_issue_date", so that is the field name read
            // from the decrypted record.
            Passport_Segment.getInstance().setId_issue_date(jsonObject.getString(KYC_keys.id_issue_date));
        } catch (JSONException e) {
        }
        try {
            Passport_Segment.getInstance().setPass_id_expiration_date(jsonObject.getString(KYC_keys.pass_id_expiration_date));
        } catch (JSONException e) {
        }
        try {
            Passport_Segment.getInstance().setId_pass_country_code(jsonObject.getString(KYC_keys.id_pass_country_code));
        } catch (JSONException e) {
        }
        try {
            IdentityCardImage_Segment.getInstance().setId_front_photo(jsonObject.getString(KYC_keys.id_front_photo));
        } catch (JSONException e) {
        }
        try {
            IdentityCardImage_Segment.getInstance().setId_back_photo(jsonObject.getString(KYC_keys.id_back_photo));
        } catch (JSONException e) {

        }
        try {
            BirthCertificationImage_Segment.getInstance().setCert_photo_page1(jsonObject.getString(KYC_keys.cert_photo_page1));
        } catch (JSONException e) {
        }
        try {
            BirthCertificationImage_Segment.getInstance().setCert_photo_describe(jsonObject.getString(KYC_keys.cert_photo_describe));
        } catch (JSONException e) {
        }
        try {
            Passport_Image_Segment.getInstance().setPassport_photo(jsonObject.getString(KYC_keys.passport_photo));
        } catch (JSONException e) {
        }
        try {
            SignatureImage_Segment.getInstance().setSignature_photo(jsonObject.getString(KYC_keys.signature_photo));
        } catch (JSONException e) {
        }
        // Always reports true, even when the object contains none of the keys.
        checker.check(true);
    }
}
