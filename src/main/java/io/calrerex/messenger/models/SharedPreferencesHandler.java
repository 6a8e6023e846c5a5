/*
 * Stores and reads app settings and account data through Hawk's static key-value store. Each save
 * method calls Hawk.put under a key string held in a field or written inline, and the matching
 * load or get method reads it back and casts it to the expected type. Each reader has its own
 * fallback for an absent key, such as "", null, false, true, "0", LIVE, BigInteger.ZERO, "[]" or a
 * new empty list, so callers must know which one applies. Some keys are built per account by
 * appending an account id to a prefix. Hawk must be initialised before any method here runs.
 */
package io.calrerex.messenger.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.util.ArrayList;

import com.orhanobut.hawk.Hawk;

/**
 * Each getter passes a key string to Hawk.get and returns a fixed default when that gives null.
 * Changing any key string below makes values saved under the old string unreachable.
 */
public class SharedPreferencesHandler {
    private Context context;
    /**
     * Key for the id that saveCalrerexID writes and that both loadCalrerexId and getkuknosID
     * return.
     */
    private String CalrerexID ="CALREREX_ID";
    private SharedPreferences sharedPreferences;

    /**
     * Holds a Boolean. getIsKVCDone casts the stored value to Boolean, so any other type stored
     * under this key throws ClassCastException.
     */
    private String IsKVCDone ="IsKVCDone";



    private String StellarID ="StellarID";
    

    /**
     * The phone number and email keys back the save, load, has and clear methods for each value. A
     * has method only tests whether the key is present; it says nothing about whether the stored
     * text is empty.
     */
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
     * getNetwork returns the value of LIVE when nothing is stored under NETWORK. TEST and LIVE are
     * values to pass to changeNetwork, not keys.
     */
    public String NETWORK = "NETWORK";
    /** The address of one server that then takes every request instead of the hosts the code names. */
    public String SERVER_OVERRIDE = "SERVER_OVERRIDE";
    public String TEST = "TEST";
    public String LIVE = "LIVE";
    public String RGPhone ="RGPhone";
    public String FireBaseToken ="FireBaseToken";
    public String FireBaseTokenSended ="FireBaseTokenSended";
    public String IS_REGISTER = "IS_REGISTER";
    public String IS_FINGER = "IS_FINGER";
    /**
     * The value under this key is the BigInteger passed to setStartLockTime; getStartLockTime
     * casts it back to BigInteger.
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
    private String IS_FIRST_TIME = "IS FIRST TIME";
    /**
     * Despite its name, this key stores the account public key string from saveAccountForGift, not
     * a boolean.
     */
    private String IS_ACCOUNT_CONFIGURED = "IS ACCOUNT CONFIGURED";
    private String INVITATION_LINK = "INVITATION LINK";
    private String INVITATION_TEXT = "INVITATION TEXT";
    private String MANAGE_ADDRESS = "MANAGE_ADDRESS";
    /**
     * These two are prefixes, not full keys. The account id is appended with no separator, so
     * account A1 gives PUBLIC_CURVEA1, and a null id gives PUBLIC_CURVEnull through Java string
     * concatenation.
     */
    private String PUBLIC_CURVE = "PUBLIC_CURVE";
    private String SECRET_CURVE = "SECRET_CURVE";
    private String CURRENT_ACCOUNT = "CURRENT_ACCOUNT";
    private String ACCOUNT_LIST = "ACCOUNT_LIST";
    private String REFRESH_TOKEN = "REFRESH_TOKEN";
    private String SEND_HISTORY = "SEND_HISTORY";
    /**
     * Also a prefix, but joined with an underscore: account A1 gives the key
     * IS_FIRST_ASK_MNEMONICS_A1.
     */
    private String IS_FIRST_ASK_MNEMONICS = "IS_FIRST_ASK_MNEMONICS";
    private String POSTAL_CODE = "POSTAL_CODE";
    private String CARD_NUMBER = "CARD_NUMBER";


    /**
     * The context argument is not kept. Every method calls Hawk statically, so all instances read
     * and write the same stored values.
     */
    public SharedPreferencesHandler(Context context) {
    }


    public boolean hasPhoneNum() {
        return Hawk.contains(phoneNumber);
    }

    public boolean hasEmailAddress() {
        return Hawk.contains(emailAddress);
    }

    public void savePhoneNumber(String phoneNum) {
        Hawk.put(phoneNumber, phoneNum);
    }

    public void saveEmailAddress(String emailAdd) {
        Hawk.put(emailAddress, emailAdd);
    }




    /**
     * Hawk.get is called twice, once for the null check and once for the value. An absent value gives
     * "" rather than null.
     */
    public String loadPhoneNumber() {
        if (Hawk.get(phoneNumber) != null) {
            String phone = (String) Hawk.get(phoneNumber);
            return phone;
        } else {
            return "";
        }
    }

    public String loadEmailAddress() {

        if (Hawk.get(emailAddress) != null) {
            String email = (String) Hawk.get(emailAddress);
            return email;
        } else {
            return "";
        }
    }


    /**
     * Returns exactly what loadCalrerexId returns, which is "" when no id has been saved.
     */
    public String getkuknosID(){
        return loadCalrerexId();
    }

    /**
     * Unlike the other string getters, the fallback is not a fixed value: it calls the static
     * WalletApplication.wallet, which must be non-null whenever StellarID is absent.
     */
    public String getstellarID(){
        if (Hawk.get(StellarID) != null) {
            return (String) Hawk.get(StellarID);
        } else {
            // nothing saves StellarID: the current account's id
            return io.calrerex.messenger.WalletApplication.wallet.getStellarAccountId();
        }
    }

    public void saveCalrerexID(String calrerexId){
        Hawk.put(CalrerexID, calrerexId);
    }

    public String loadCalrerexId(){
        if (Hawk.get(CalrerexID) != null) {
            return (String) Hawk.get(CalrerexID);
        } else {
            return "";
        }
    }


    public void saveTokenReal(String Token){
        Hawk.put(TOKEN_REAL, Token);
    }
    public String loadTokenReal(){
        if (Hawk.get(TOKEN_REAL)!= null) {
            String phoneExtra = (String) Hawk.get(TOKEN_REAL);
            return phoneExtra;
        } else {
            return "";
        }
    }

    public String loadTokenTest(){
        if (Hawk.get(TOKEN_TEST)!= null) {
            String phoneExtra = (String) Hawk.get(TOKEN_TEST);
            return phoneExtra;
        } else {
            return "";
        }
    }


    public void saveActivationCodeReal(String activation){
        Hawk.put(ACTIVATION_CODE_REAL, activation);
    }


    public String loadActivationCodeReal(){
        if (Hawk.get(ACTIVATION_CODE_REAL)!= null) {
            String phoneExtra = (String) Hawk.get(ACTIVATION_CODE_REAL);
            return phoneExtra;
        } else {
            return "";
        }
    }


    public String loadActivationCodeTest(){
        if (Hawk.get(ACTIVATION_CODE_TEST)!= null) {
            String phoneExtra = (String) Hawk.get(ACTIVATION_CODE_TEST);
            return phoneExtra;
        } else {
            return "";
        }
    }


    public void saveIsKVCDone(boolean isDone){
        Hawk.put(IsKVCDone, isDone);
    }


    public boolean getIsKVCDone() {
        if (Hawk.get(IsKVCDone) != null) {
            boolean done = (Boolean) Hawk.get(IsKVCDone);
            return done;
        } else {
            return false;
        }
    }




    public void changeNetwork(String netName){
        Hawk.put(NETWORK, netName);
    }

    /**
     * Returns the stored name with no check against TEST or LIVE. Until changeNetwork runs,
     * callers get the value of LIVE.
     */
    public String getNetwork(){
        if (Hawk.get(NETWORK) != null) {
            String net = (String) Hawk.get(NETWORK);
            return net;
        } else {
            return LIVE;
        }
    }

    /**
     * The address is stored exactly as given, with no format check, and getServerOverride returns
     * it unchanged.
     */
    public void setServerOverride(String address){
        Hawk.put(SERVER_OVERRIDE, address);
    }

    /**
     * Returns null when no server address has been saved: then the hosts written in the code stand.
     */
    public String getServerOverride(){
        return Hawk.get(SERVER_OVERRIDE);
    }

    /**
     * Returns false until setIsRegister stores a value. A stored non-Boolean value throws
     * ClassCastException.
     */
    public boolean isRegister(){
        if (Hawk.get(IS_REGISTER) != null) {
            boolean net = (Boolean) Hawk.get(IS_REGISTER);
            return net;
        } else {
            return false;
        }
    }

    public void setIsRegister(boolean value){
        Hawk.put(IS_REGISTER, value);
    }





    public void saveBirthDate(String value){
        Hawk.put(birthDate, value);
    }


    public String loadBirthDate() {
        if (Hawk.get(birthDate) != null) {
            String phone = (String) Hawk.get(birthDate);
            return phone;
        } else {
            return "";
        }
    }




    /**
     * The firstName, family and NationalCode keys are written inline rather than held in fields,
     * so each save and load pair must use identical literals or the loader returns "".
     */
    public void saveFirstName(String value){
        Hawk.put("firstName", value);
    }


    public String loadFirstName() {
        if (Hawk.get("firstName") != null) {
            String phone = (String) Hawk.get("firstName");
            return phone;
        } else {
            return "";
        }
    }

    public void saveFamily(String value){
        Hawk.put("family", value);
    }


    public String loadFamily() {
        if (Hawk.get("family") != null) {
            String phone = (String) Hawk.get("family");
            return phone;
        } else {
            return "";
        }
    }


    public void saveNationalCode(String value){
        Hawk.put("NationalCode", value);
    }


    public String loadNationalCode() {
        if (Hawk.get("NationalCode") != null) {
            String phone = (String) Hawk.get("NationalCode");
            return phone;
        } else {
            return "";
        }
    }

    public void saveIban(String value){
        Hawk.put(IBAN, value);
    }


    public String loadIban() {
        if (Hawk.get(IBAN) != null) {
            String phone = (String) Hawk.get(IBAN);
            return phone;
        } else {
            return "";
        }
    }

    public void saveRGPhone(String value){
        Hawk.put(RGPhone, value);
    }


    public String loadRGPhone() {
        if (Hawk.get(RGPhone) != null) {
            String phone = (String) Hawk.get(RGPhone);
            return phone;
        } else {
            return "";
        }
    }






    public void saveFireBaseToken(String value){
        Hawk.put(FireBaseToken, value);
    }



    public void saveFireBaseTokenSended(String value){
        Hawk.put(FireBaseTokenSended, value);
    }

    /**
     * Both this loader and loadFireBaseTokenSended return "" when unset, so two unset values
     * compare equal as strings.
     */
    public String loadFireBaseToken() {
        if (Hawk.get(FireBaseToken) != null) {
            String phone = (String) Hawk.get(FireBaseToken);
            return phone;
        } else {
            return "";
        }
    }


    public String loadFireBaseTokenSended() {
        if (Hawk.get(FireBaseTokenSended) != null) {
            String phone = (String) Hawk.get(FireBaseTokenSended);
            return phone;
        } else {
            return "";
        }
    }

    /**
     * The value is stored as one string under KYC_DATA, so any structure in it must be encoded by
     * the caller.
     */
    public void saveKYC(String value){
        Hawk.put(KYC_DATA, value);
    }


    public void setFingerAccess(boolean isAccess){
        Hawk.put(IS_FINGER, isAccess);
    }

    /**
     * Defaults to true, so finger access counts as enabled until setFingerAccess(false) is stored.
     */
    public boolean isFingerUse(){
        if (Hawk.get(IS_FINGER) != null) {
            boolean isFinger = (Boolean) Hawk.get(IS_FINGER);
            return isFinger;
        } else {
            return true;
        }
    }


    public boolean getPart1(){
        // Unlike most getters, this one passes false straight to Hawk.get instead of doing its own
        // null check.
        return Hawk.get(PART1, false);
    }

    public void setPart1(boolean value){
        Hawk.put(PART1, value);
    }




    public boolean getPart2(){
        return Hawk.get(PART2, false);
    }

    public void setPart2(boolean value){
        Hawk.put(PART2, value);
    }






    public boolean getPart3(){
        return Hawk.get(PART3, false);
    }

    public void setPart3(boolean value){
        Hawk.put(PART3, value);
    }



    /**
     * LANGUAGE holds a boolean, where true means fa. An absent key also gives true, so fa applies
     * until setLanguage(false) is stored.
     */
    public boolean isFa(){
        if (Hawk.get(LANGUAGE) != null) {
            boolean value = (Boolean) Hawk.get(LANGUAGE);
            return value;
        } else {
            return true;
        }
    }


    public void setLanguage(boolean isFa){
        Hawk.put(LANGUAGE, isFa);
    }


    /**
     * Uses Hawk's two-argument get like getPart1, so the result is false until setIntroduction
     * stores true.
     */
    public boolean getIntroduction(){
        return Hawk.get(INTRODUCTION, false);
    }

    public void setIntroduction(boolean value){
        Hawk.put(INTRODUCTION, value);
    }



    /**
     * The default "0" is a string, not a number. setVersionInfoShow stores whatever string it is
     * given.
     */
    public String getVersionShowed() {

        if (Hawk.get(SHOW_DIALOG_VERSION_INFO) != null) {
            String net = (String) Hawk.get(SHOW_DIALOG_VERSION_INFO);
            return net;
        } else {
            return "0";
        }
    }


    public void setVersionInfoShow(String value){
        Hawk.put(SHOW_DIALOG_VERSION_INFO, value);
    }


    /**
     * An absent key gives true, so on a fresh store this reports first time until
     * setIsFirstTime(false) is stored.
     */
    public boolean getIsFirstTime(){

        if (Hawk.get(IS_FIRST_TIME) != null) {
            boolean net = (Boolean) Hawk.get(IS_FIRST_TIME);
            return net;
        } else {
            return true;
        }
    }

    public void setIsFirstTime(boolean value){
        Hawk.put(IS_FIRST_TIME, value);
    }

    /**
     * Each account has its own flag. With currentAccount A1 the key is IS_FIRST_ASK_MNEMONICS_A1,
     * and an unseen account gives true.
     */
    public boolean getIsFirstAskMnemonics(String currentAccount){

        if (Hawk.get(IS_FIRST_ASK_MNEMONICS + "_" + currentAccount) != null) {
            boolean net = (Boolean) Hawk.get(IS_FIRST_ASK_MNEMONICS + "_" + currentAccount);
            return net;
        } else {
            return true;
        }
    }

    public void setIsFirstAskMnemonics(boolean value, String currentAccount){
        Hawk.put(IS_FIRST_ASK_MNEMONICS + "_" + currentAccount, value);
    }


    public void setStartLockTime(BigInteger startTime){
        Hawk.put(WALLET_LOCK, startTime);
    }


    /**
     * Returns BigInteger.ZERO when unset, which a caller can't tell apart from a stored zero.
     */
    public BigInteger getStartLockTime() {

        if (Hawk.get(WALLET_LOCK) != null) {
            BigInteger start = (BigInteger) Hawk.get(WALLET_LOCK);
            return start;
        } else {
            return BigInteger.ZERO;
        }
    }


    /**
     * Returns null, not "", when nothing is stored, so callers must check for null before using
     * the account string.
     */
    public String getGiftAccount() {
        if (Hawk.get(IS_ACCOUNT_CONFIGURED) != null) {
            String account = (String) Hawk.get(IS_ACCOUNT_CONFIGURED);
            return account;
        } else {
            return null;
        }
    }

    public void saveAccountForGift(String accountPublicKey){
        Hawk.put(IS_ACCOUNT_CONFIGURED, accountPublicKey);
    }



    /**
     * Like getInvitationDescription, this returns null rather than "" when unset.
     */
    public String getInvitationLink() {
        if (Hawk.get(INVITATION_LINK) != null) {
            String link = (String) Hawk.get(INVITATION_LINK);
            return link;
        } else {
            return null;
        }
    }

    public void saveInvitationLink(String link){
        Hawk.put(INVITATION_LINK, link);
    }



    public String getInvitationDescription() {
        if (Hawk.get(INVITATION_TEXT) != null) {
            String link = (String) Hawk.get(INVITATION_TEXT);
            return link;
        } else {
            return null;
        }
    }

    public void saveInvitationDescription(String link){
        Hawk.put(INVITATION_TEXT, link);
    }

    /**
     * Hawk.deleteAll empties the whole Hawk store. That covers every key here, including each
     * account's curve entries, plus any other values written through Hawk.
     */
    public void clearAll(){
        Hawk.deleteAll();
    }


    /**
     * Returns null when no card number is stored, unlike the loaders that return "".
     */
    public String loadCardNumber() {
        if (Hawk.get(CARD_NUMBER) != null) {
            String postal = (String) Hawk.get(CARD_NUMBER);
            return postal;
        } else {
            return null;
        }
    }

    public void saveCardNumber(String postalCode){
        Hawk.put(CARD_NUMBER, postalCode);
    }

    public String getPostalCode() {
        if (Hawk.get(POSTAL_CODE) != null) {
            String postal = (String) Hawk.get(POSTAL_CODE);
            return postal;
        } else {
            return null;
        }
    }

    public void savePostalCode(String postalCode){
        Hawk.put(POSTAL_CODE, postalCode);
    }




    /**
     * Returns null when unset, so callers must check for null before sending the token.
     */
    public String getRefreshtoken() {
        if (Hawk.get(REFRESH_TOKEN) != null) {
            String token = (String) Hawk.get(REFRESH_TOKEN);
            return token;
        } else {
            return null;
        }
    }

    public void setRefreshToken(String token){
        Hawk.put(REFRESH_TOKEN, token);
    }



    /**
     * Defaults to false until setManageAddress stores a value.
     */
    public boolean isManageAddress(){
        if (Hawk.get(MANAGE_ADDRESS) != null) {
            boolean isManage = (Boolean) Hawk.get(MANAGE_ADDRESS);
            return isManage;
        } else {
            return false;
        }
    }

    public void setManageAddress(boolean value){
        Hawk.put(MANAGE_ADDRESS, value);
    }


    /**
     * Builds the key from PUBLIC_CURVE followed directly by accountId, so A1 reads PUBLIC_CURVEA1.
     * Returns "" when that key is absent.
     */
    public String loadPublicCurve(String accountId){
        if (Hawk.get(PUBLIC_CURVE + accountId)!= null) {
            String phoneExtra = (String) Hawk.get(PUBLIC_CURVE + accountId);
            return phoneExtra;
        } else {
            return "";
        }
    }

    public void savePublicCurve(String accountId, String curve){
        Hawk.put(PUBLIC_CURVE + accountId, curve);
    }

    /**
     * Deletes both curve entries for one account; entries for other accounts stay.
     */
    public void removeCurve(String accountId){
        Hawk.delete(PUBLIC_CURVE + accountId);
        Hawk.delete(SECRET_CURVE+ accountId);
    }

    /**
     * Uses the same prefix rule as loadPublicCurve: SECRET_CURVE plus accountId, returning "" when
     * absent.
     */
    public String loadSecretCurve(String accountId ){
        if (Hawk.get(SECRET_CURVE + accountId)!= null) {
            String phoneExtra = (String) Hawk.get(SECRET_CURVE + accountId);
            return phoneExtra;
        } else {
            return "";
        }
    }


    public void saveSecretCurve(String accountId , String curve){
        Hawk.put(SECRET_CURVE+ accountId, curve);
    }


    public void clearPhoneNumber() {
        Hawk.delete(phoneNumber);
    }

    public void clearEmail() {
        Hawk.delete(emailAddress);
    }





    /**
     * When unset, returns the two-character text "[]". setSendHistory stores whatever string it is
     * given, with no format check.
     */
    public String getSendHistory() {
        if (Hawk.get(SEND_HISTORY) != null) {
            String arrayHis = (String) Hawk.get(SEND_HISTORY);
            return arrayHis;
        } else {
            return "[]";
        }
    }

    public void setSendHistory(String history){
        Hawk.put(SEND_HISTORY, history);
    }


    /**
     * Builds the same key as savePublicCurve and checks it with Hawk.contains.
     */
    public boolean isSavePubCurve(String currentAccount) {
        return Hawk.contains(PUBLIC_CURVE+currentAccount);
    }


    /**
     * Presence check on SECRET_CURVE plus the account id. It is true even when the stored value is
     * an empty string.
     */
    public boolean isSaveSecCurve(String currentAccount) {
        return Hawk.contains(SECRET_CURVE+currentAccount);
    }

    /**
     * The stored value is cast unchecked to ArrayList<String>. The empty list returned when
     * nothing is stored is not saved, so a caller must pass its changes to setAccountList to
     * persist them.
     */
    public ArrayList<String> getAccountList() {
        if (Hawk.get(ACCOUNT_LIST) != null) {
            ArrayList<String> arrayAccount = (ArrayList<String>) Hawk.get(ACCOUNT_LIST);
            return arrayAccount;
        } else {
            return new ArrayList<>();
        }
    }

    public void setAccountList(ArrayList<String> accountArray){
        Hawk.put(ACCOUNT_LIST, accountArray);
    }


    public void setCurrentAccount(String account){
        Hawk.put(CURRENT_ACCOUNT, account);
    }


    /**
     * Returns "" when unset. Passing that "" to the per-account methods gives bare keys, such as
     * PUBLIC_CURVE or IS_FIRST_ASK_MNEMONICS_.
     */
    public String getCurrentAccount() {
        if (Hawk.get(CURRENT_ACCOUNT) != null) {
            String currentAccount = (String) Hawk.get(CURRENT_ACCOUNT);
            return currentAccount;
        } else {
            return "";
        }
    }
}
