package io.calrerex.messenger.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.util.ArrayList;

import q9.g_2;

/**
 * Each getter passes a key string to g_2.e and returns a fixed default when that gives null.
 * Changing any key string below makes values saved under the old string unreachable.
 */
public class SharedPreferencesHandler {
    private Context context;
    private String CalrerexID ="CALREREX_ID";
    private SharedPreferences sharedPreferences;

    private String IsKVCDone ="IsKVCDone";



    private String StellarID ="StellarID";
    

    private String phoneNumber= "PHONE_NUMBER";
    private String emailAddress= "EMAIL_ADDRESS";
    private String DEVICE_PUBLIC_KEY ="DEVICE_PUBLIC_KEY";
    private String DEVICE_PUBLIC_KEY_Test ="DEVICE_PUBLIC_KEY_Test";
    private String DEVICE_PRIVATE_KEY ="DEVICE_PRIVATE_KEY";
    private String DEVICE_PRIVATE_KEY_Test ="DEVICE_PRIVATE_KEY_Test";
    public String MYP ="MYP";

    private String SERVER_PUBLIC_KEY_REAL ="SERVER_PUBLIC_KEY_REAL";
    private String SERVER_PRIVATE_KEY_REAL ="SERVER_PRIVATE_KEY_REAL";
    private String SERVER_PUBLIC_KEY_TEST ="SERVER_PUBLIC_KEY_TEST";
    private String SERVER_PRIVATE_KEY_TEST ="SERVER_PRIVATE_KEY_TEST";

    private String ACTIVATION_CODE_REAL ="ACTIVATION_CODE_REAL";
    private String ACTIVATION_CODE_TEST ="ACTIVATION_CODE_TEST";

    private String TOKEN_REAL ="TOKEN_REAL";
    private String TOKEN_TEST ="TOKEN_TEST";

    private String KYC_DATA ="KYC_DATA";


    /**
     * LIVE is also the value getNetwork returns when no network has been saved yet.
     */
    public String NETWORK = "NETWORK";
    public String TEST = "TEST";
    public String LIVE = "LIVE";
    public String RGPhone ="RGPhone";
    public String FireBaseToken ="FireBaseToken";
    public String FireBaseTokenSended ="FireBaseTokenSended";
    public String IS_REGISTER = "IS_REGISTER";
    public String IS_FINGER = "IS_FINGER";
    /**
     * The stored key text is "WALLET_LOCK_BIG", not the field name.
     */
    public String WALLET_LOCK = "WALLET_LOCK_BIG";
    public String SHOW_DIALOG_VERSION_INFO = "SHOW_DIALOG_VERSION_INFO";


    public String birthDate = "birthDate";
    public String IBAN = "IBAN";
    public String LANGUAGE = "LANGUAGE";
    private String PART1 = "PART1";
    private String PART2 = "PART2";
    private String PART3 = "PART3";
    private String INTRODUCTION = "INTRODUCTION";
    /**
     * These key strings contain spaces. Lookups use them exactly as written.
     */
    private String IS_FIRST_TIME = "IS FIRST TIME";
    private String IS_ACCOUNT_CONFIGURED = "IS ACCOUNT CONFIGURED";
    private String INVITATION_LINK = "INVITATION LINK";
    private String INVITATION_TEXT = "INVITATION TEXT";
    private String MANAGE_ADDRESS = "MANAGE_ADDRESS";
    private String PUBLIC_CURVE = "PUBLIC_CURVE";
    private String SECRET_CURVE = "SECRET_CURVE";
    private String CURRENT_ACCOUNT = "CURRENT_ACCOUNT";
    private String ACCOUNT_LIST = "ACCOUNT_LIST";
    private String REFRESH_TOKEN = "REFRESH_TOKEN";
    private String SEND_HISTORY = "SEND_HISTORY";
    private String IS_FIRST_ASK_MNEMONICS = "IS_FIRST_ASK_MNEMONICS";
    private String POSTAL_CODE = "POSTAL_CODE";
    private String CARD_NUMBER = "CARD_NUMBER";


    /**
     * The context argument is not kept. Every method calls g_2 statically, so all instances read
     * and write the same stored values.
     */
    public SharedPreferencesHandler(Context context) {
    }


    /**
     * Uses the same phoneNumber key that savePhoneNumber writes and clearPhoneNumber removes.
     */
    public boolean hasPhoneNum() {
        return g_2.b(phoneNumber);
    }

    public boolean hasEmailAddress() {
        return g_2.b(emailAddress);
    }

    public void savePhoneNumber(String phoneNum) {
        g_2.h(phoneNumber, phoneNum);
    }

    public void saveEmailAddress(String emailAdd) {
        g_2.h(emailAddress, emailAdd);
    }




    /**
     * g_2.e is called twice, once for the null check and once for the value. An absent value gives
     * "" rather than null.
     */
    public String loadPhoneNumber() {
        if (g_2.e(phoneNumber) != null) {
            String phone = (String) g_2.e(phoneNumber);
            return phone;
        } else {
            return "";
        }
    }

    public String loadEmailAddress() {

        if (g_2.e(emailAddress) != null) {
            String email = (String) g_2.e(emailAddress);
            return email;
        } else {
            return "";
        }
    }


    public String loadCalrerexId(){
        if (g_2.e(CalrerexID) != null) {
            return (String) g_2.e(CalrerexID);
        } else {
            return "";
        }
    }


    public void saveTokenReal(String Token){
        g_2.h(TOKEN_REAL, Token);
    }
    public String loadTokenReal(){
        if (g_2.e(TOKEN_REAL)!= null) {
            String phoneExtra = (String) g_2.e(TOKEN_REAL);
            return phoneExtra;
        } else {
            return "";
        }
    }

    public String loadTokenTest(){
        if (g_2.e(TOKEN_TEST)!= null) {
            String phoneExtra = (String) g_2.e(TOKEN_TEST);
            return phoneExtra;
        } else {
            return "";
        }
    }


    public void saveActivationCodeReal(String activation){
        g_2.h(ACTIVATION_CODE_REAL, activation);
    }


    public String loadActivationCodeReal(){
        if (g_2.e(ACTIVATION_CODE_REAL)!= null) {
            String phoneExtra = (String) g_2.e(ACTIVATION_CODE_REAL);
            return phoneExtra;
        } else {
            return "";
        }
    }


    public String loadActivationCodeTest(){
        if (g_2.e(ACTIVATION_CODE_TEST)!= null) {
            String phoneExtra = (String) g_2.e(ACTIVATION_CODE_TEST);
            return phoneExtra;
        } else {
            return "";
        }
    }


    public void saveIsKVCDone(boolean isDone){
        g_2.h(IsKVCDone, isDone);
    }


    public boolean getIsKVCDone() {
        if (g_2.e(IsKVCDone) != null) {
            // The stored value is cast to Boolean, so a value of any other type under this key
            // throws ClassCastException. An absent value gives false.
            boolean done = (Boolean) g_2.e(IsKVCDone);
            return done;
        } else {
            return false;
        }
    }




    public void changeNetwork(String netName){
        g_2.h(NETWORK, netName);
    }

    /**
     * Returns LIVE when no network has been saved.
     */
    public String getNetwork(){
        if (g_2.e(NETWORK) != null) {
            String net = (String) g_2.e(NETWORK);
            return net;
        } else {
            return LIVE;
        }
    }

    public boolean isRegister(){
        if (g_2.e(IS_REGISTER) != null) {
            boolean net = (Boolean) g_2.e(IS_REGISTER);
            return net;
        } else {
            return false;
        }
    }

    public void setIsRegister(boolean value){
        g_2.h(IS_REGISTER, value);
    }





    public void saveBirthDate(String value){
        g_2.h(birthDate, value);
    }


    public String loadBirthDate() {
        if (g_2.e(birthDate) != null) {
            String phone = (String) g_2.e(birthDate);
            return phone;
        } else {
            return "";
        }
    }




    public void saveFirstName(String value){
        g_2.h("firstName", value);
    }


    public String loadFirstName() {
        if (g_2.e("firstName") != null) {
            String phone = (String) g_2.e("firstName");
            return phone;
        } else {
            return "";
        }
    }

    public void saveFamily(String value){
        g_2.h("family", value);
    }


    public String loadFamily() {
        if (g_2.e("family") != null) {
            String phone = (String) g_2.e("family");
            return phone;
        } else {
            return "";
        }
    }


    public void saveNationalCode(String value){
        g_2.h("NationalCode", value);
    }


    public String loadNationalCode() {
        if (g_2.e("NationalCode") != null) {
            String phone = (String) g_2.e("NationalCode");
            return phone;
        } else {
            return "";
        }
    }

    public void saveIban(String value){
        g_2.h(IBAN, value);
    }


    public String loadIban() {
        if (g_2.e(IBAN) != null) {
            String phone = (String) g_2.e(IBAN);
            return phone;
        } else {
            return "";
        }
    }

    public void saveRGPhone(String value){
        g_2.h(RGPhone, value);
    }


    public String loadRGPhone() {
        if (g_2.e(RGPhone) != null) {
            String phone = (String) g_2.e(RGPhone);
            return phone;
        } else {
            return "";
        }
    }






    public void saveFireBaseToken(String value){
        g_2.h(FireBaseToken, value);
    }



    public void saveFireBaseTokenSended(String value){
        g_2.h(FireBaseTokenSended, value);
    }

    public String loadFireBaseToken() {
        if (g_2.e(FireBaseToken) != null) {
            String phone = (String) g_2.e(FireBaseToken);
            return phone;
        } else {
            return "";
        }
    }


    public String loadFireBaseTokenSended() {
        if (g_2.e(FireBaseTokenSended) != null) {
            String phone = (String) g_2.e(FireBaseTokenSended);
            return phone;
        } else {
            return "";
        }
    }

    public void saveKYC(String value){
        g_2.h(KYC_DATA, value);
    }


    public void setFingerAccess(boolean isAccess){
        g_2.h(IS_FINGER, isAccess);
    }

    /**
     * Returns true when never set, so an unset value counts as enabled.
     */
    public boolean isFingerUse(){
        if (g_2.e(IS_FINGER) != null) {
            boolean isFinger = (Boolean) g_2.e(IS_FINGER);
            return isFinger;
        } else {
            return true;
        }
    }


    public boolean getPart1(){
        // Unlike most getters, this one passes false straight to g_2.f instead of doing its own
        // null check.
        return g_2.f(PART1, false);
    }

    public void setPart1(boolean value){
        g_2.h(PART1, value);
    }




    public boolean getPart2(){
        return g_2.f(PART2, false);
    }

    public void setPart2(boolean value){
        g_2.h(PART2, value);
    }






    public boolean getPart3(){
        return g_2.f(PART3, false);
    }

    public void setPart3(boolean value){
        g_2.h(PART3, value);
    }



    /**
     * The language is stored as a boolean, where true means Persian. An unset value also returns
     * true.
     */
    public boolean isFa(){
        if (g_2.e(LANGUAGE) != null) {
            boolean value = (Boolean) g_2.e(LANGUAGE);
            return value;
        } else {
            return true;
        }
    }


    public void setLanguage(boolean isFa){
        g_2.h(LANGUAGE, isFa);
    }


    public boolean getIntroduction(){
        return g_2.f(INTRODUCTION, false);
    }

    public void setIntroduction(boolean value){
        g_2.h(INTRODUCTION, value);
    }



    /**
     * The value is a String. "0" is returned when nothing has been saved.
     */
    public String getVersionShowed() {

        if (g_2.e(SHOW_DIALOG_VERSION_INFO) != null) {
            String net = (String) g_2.e(SHOW_DIALOG_VERSION_INFO);
            return net;
        } else {
            return "0";
        }
    }


    public void setVersionInfoShow(String value){
        g_2.h(SHOW_DIALOG_VERSION_INFO, value);
    }


    /**
     * Returns true until setIsFirstTime stores a value.
     */
    public boolean getIsFirstTime(){

        if (g_2.e(IS_FIRST_TIME) != null) {
            boolean net = (Boolean) g_2.e(IS_FIRST_TIME);
            return net;
        } else {
            return true;
        }
    }

    public void setIsFirstTime(boolean value){
        g_2.h(IS_FIRST_TIME, value);
    }

    /**
     * The key is built per account. For example, account "ABC" uses "IS_FIRST_ASK_MNEMONICS_ABC",
     * so each account keeps its own flag. A null account gives "..._null".
     */
    public boolean getIsFirstAskMnemonics(String currentAccount){

        if (g_2.e(IS_FIRST_ASK_MNEMONICS + "_" + currentAccount) != null) {
            boolean net = (Boolean) g_2.e(IS_FIRST_ASK_MNEMONICS + "_" + currentAccount);
            return net;
        } else {
            return true;
        }
    }

    public void setIsFirstAskMnemonics(boolean value, String currentAccount){
        g_2.h(IS_FIRST_ASK_MNEMONICS + "_" + currentAccount, value);
    }


    /**
     * Stored as a BigInteger. getStartLockTime casts it back to BigInteger, so a value of another
     * type under WALLET_LOCK would throw.
     */
    public void setStartLockTime(BigInteger startTime){
        g_2.h(WALLET_LOCK, startTime);
    }


    /**
     * Returns BigInteger.ZERO when nothing has been stored.
     */
    public BigInteger getStartLockTime() {

        if (g_2.e(WALLET_LOCK) != null) {
            BigInteger start = (BigInteger) g_2.e(WALLET_LOCK);
            return start;
        } else {
            return BigInteger.ZERO;
        }
    }


    /**
     * Reads the IS_ACCOUNT_CONFIGURED key, whose text is "IS ACCOUNT CONFIGURED", and returns the
     * account public key saved by saveAccountForGift. Returns null, not "", when unset.
     */
    public String getGiftAccount() {
        if (g_2.e(IS_ACCOUNT_CONFIGURED) != null) {
            String account = (String) g_2.e(IS_ACCOUNT_CONFIGURED);
            return account;
        } else {
            return null;
        }
    }

    public void saveAccountForGift(String accountPublicKey){
        g_2.h(IS_ACCOUNT_CONFIGURED, accountPublicKey);
    }



    /**
     * Returns null when unset. Callers must check for null before using the link.
     */
    public String getInvitationLink() {
        if (g_2.e(INVITATION_LINK) != null) {
            String link = (String) g_2.e(INVITATION_LINK);
            return link;
        } else {
            return null;
        }
    }

    public void saveInvitationLink(String link){
        g_2.h(INVITATION_LINK, link);
    }



    /**
     * Stored under INVITATION_TEXT. Returns null when unset.
     */
    public String getInvitationDescription() {
        if (g_2.e(INVITATION_TEXT) != null) {
            String link = (String) g_2.e(INVITATION_TEXT);
            return link;
        } else {
            return null;
        }
    }

    public void saveInvitationDescription(String link){
        g_2.h(INVITATION_TEXT, link);
    }

    public void clearAll(){
        g_2.d();
    }


    /**
     * Returns null when unset, unlike the "" default of the other profile fields.
     */
    public String loadCardNumber() {
        if (g_2.e(CARD_NUMBER) != null) {
            String postal = (String) g_2.e(CARD_NUMBER);
            return postal;
        } else {
            return null;
        }
    }

    public void saveCardNumber(String postalCode){
        g_2.h(CARD_NUMBER, postalCode);
    }

    public String getPostalCode() {
        if (g_2.e(POSTAL_CODE) != null) {
            String postal = (String) g_2.e(POSTAL_CODE);
            return postal;
        } else {
            return null;
        }
    }

    public void savePostalCode(String postalCode){
        g_2.h(POSTAL_CODE, postalCode);
    }




    /**
     * Returns null when no refresh token has been saved.
     */
    public String getRefreshtoken() {
        if (g_2.e(REFRESH_TOKEN) != null) {
            String token = (String) g_2.e(REFRESH_TOKEN);
            return token;
        } else {
            return null;
        }
    }

    public void setRefreshToken(String token){
        g_2.h(REFRESH_TOKEN, token);
    }



    /**
     * An unset value counts as false.
     */
    public boolean isManageAddress(){
        if (g_2.e(MANAGE_ADDRESS) != null) {
            boolean isManage = (Boolean) g_2.e(MANAGE_ADDRESS);
            return isManage;
        } else {
            return false;
        }
    }

    public void setManageAddress(boolean value){
        g_2.h(MANAGE_ADDRESS, value);
    }


    /**
     * The key is PUBLIC_CURVE followed directly by the account id, with no separator. For example,
     * account "G1" uses "PUBLIC_CURVEG1". Returns "" when absent.
     */
    public String loadPublicCurve(String accountId){
        if (g_2.e(PUBLIC_CURVE + accountId)!= null) {
            String phoneExtra = (String) g_2.e(PUBLIC_CURVE + accountId);
            return phoneExtra;
        } else {
            return "";
        }
    }

    public void savePublicCurve(String accountId, String curve){
        g_2.h(PUBLIC_CURVE + accountId, curve);
    }

    /**
     * Removes both the public and the secret entry for the account, using the same key
     * construction as the save methods.
     */
    public void removeCurve(String accountId){
        g_2.c(PUBLIC_CURVE + accountId);
        g_2.c(SECRET_CURVE+ accountId);
    }

    /**
     * Same key pattern as the public curve, but with the SECRET_CURVE prefix. Returns "" when
     * absent.
     */
    public String loadSecretCurve(String accountId ){
        if (g_2.e(SECRET_CURVE + accountId)!= null) {
            String phoneExtra = (String) g_2.e(SECRET_CURVE + accountId);
            return phoneExtra;
        } else {
            return "";
        }
    }


    public void saveSecretCurve(String accountId , String curve){
        g_2.h(SECRET_CURVE+ accountId, curve);
    }


    public void clearPhoneNumber() {
        g_2.c(phoneNumber);
    }

    public void clearEmail() {
        g_2.c(emailAddress);
    }





    /**
     * When unset, returns "[]", the text of an empty JSON array, so callers always get a parseable
     * string.
     */
    public String getSendHistory() {
        if (g_2.e(SEND_HISTORY) != null) {
            String arrayHis = (String) g_2.e(SEND_HISTORY);
            return arrayHis;
        } else {
            return "[]";
        }
    }

    public void setSendHistory(String history){
        g_2.h(SEND_HISTORY, history);
    }


    /**
     * Builds the same key as savePublicCurve and checks it with g_2.b.
     */
    public boolean isSavePubCurve(String currentAccount) {
        return g_2.b(PUBLIC_CURVE+currentAccount);
    }


    public boolean isSaveSecCurve(String currentAccount) {
        return g_2.b(SECRET_CURVE+currentAccount);
    }

    /**
     * An unchecked cast of the stored value to ArrayList<String>. When nothing is stored, a new
     * empty list is returned.
     */
    public ArrayList<String> getAccountList() {
        if (g_2.e(ACCOUNT_LIST) != null) {
            ArrayList<String> arrayAccount = (ArrayList<String>) g_2.e(ACCOUNT_LIST);
            return arrayAccount;
        } else {
            return new ArrayList<>();
        }
    }

    public void setAccountList(ArrayList<String> accountArray){
        g_2.h(ACCOUNT_LIST, accountArray);
    }


    public void setCurrentAccount(String account){
        g_2.h(CURRENT_ACCOUNT, account);
    }


    /**
     * Returns "" when no account has been selected.
     */
    public String getCurrentAccount() {
        if (g_2.e(CURRENT_ACCOUNT) != null) {
            String currentAccount = (String) g_2.e(CURRENT_ACCOUNT);
            return currentAccount;
        } else {
            return "";
        }
    }
}
