/*
 * Keeps the wallet's account keys and the current account in SharedPreferencesHandler, and every
 * other per-account value in Hawk under a key made of field name, underscore and account, such as
 * "PUBLIC_KEY_GABC". Writing null through put deletes the entry, so later reads return null and
 * each getter either passes that null on or turns it into "" or a fallback such as the account
 * itself. Most methods act on an explicit account or on current(), which is "" when none is set.
 * removeAccount and clearAll delete per-account entries only for the names in FIELDS. The
 * no-argument getters near the end read bare keys with no account suffix.
 */
package storage;

import android.util.Base64;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import org.calrerex.sdk.responses.AccountResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import io.calrerex.messenger.models.SharedPreferencesHandler;

/**
 * The accounts of the wallet, kept in the app's settings store (Hawk, through SharedPreferencesHandler for
 * the account list and the current account). Every per-account value is stored under "FIELD_accountId".
 * The values without an account (accountName, password, keyHash, balances, publicKey, address, deviceId)
 * are those of the single-account versions, read once to move them into the list.
 */
public class AccountStore implements interfaces.AccountStore {

    /**
     * Holds the account list and the current account; every method reads the list from it again
     * rather than keeping a copy here.
     */
    private final SharedPreferencesHandler memory;
    /**
     * Turns balance arrays into JSON strings before they go to Hawk, and parses them back on read.
     */
    private final Gson gson = new Gson();

    public AccountStore(SharedPreferencesHandler memory) {
        this.memory = memory;
    }

    /**
     * Field "NETWORK" and account "GABC" give "NETWORK_GABC"; an empty account gives "NETWORK_".
     */
    private static String key(String field, String account) {
        return field + "_" + account;
    }

    private String get(String field, String account) {
        return Hawk.get(key(field, account));
    }

    private void put(String field, String account, Object value) {
        // A null value removes the key instead of storing null, so a later get returns null and
        // flag returns false.
        if (value == null) Hawk.delete(key(field, account));
        else Hawk.put(key(field, account), value);
    }

    private boolean flag(String field, String account) {
        // A missing entry reads as false, so every flag is off until something writes it true.
        Boolean value = Hawk.get(key(field, account));
        return value != null && value;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private String current() {
        // Turns a missing current account into "", so callers never pass null into key().
        return orEmpty(memory.getCurrentAccount());
    }

    // ---- accounts: add, switch, remove ----

    public boolean hasAccount(String account) {
        // Null and empty strings are rejected before the list lookup, so an empty current() never
        // counts as an account.
        return account != null && !account.isEmpty() && memory.getAccountList().contains(account);
    }

    public boolean contains(String account) {
        return hasAccount(account);
    }

    public boolean hasStoredAccount(String account) {
        // An account counts as stored only when it is listed and its ENCRYPTED_PHRASE entry
        // exists; the PIN, session and lock checks below all reduce to this.
        return hasAccount(account) && getEncryptedSeed(account) != null;
    }

    /**
     * Adds the account to the list (once) and makes it the current one.
     */
    public void addAccountId(String account, String accountId) {
        ArrayList<String> list = memory.getAccountList();
        // An account already in the list leaves the list untouched, but its ACCOUNT_ID mapping and
        // the current account are still overwritten on every call.
        if (!list.contains(account)) {
            list.add(account);
            memory.setAccountList(list);
        }
        put("ACCOUNT_ID", account, accountId);
        memory.setCurrentAccount(account);
    }

    /**
     * Adds an account created through the federation request, with its federation address.
     */
    public void storeAccount(String accountId, String federationAddress) {
        // The list key and the account id are the same string here, so getAccountId returns it
        // whether or not the ACCOUNT_ID entry is read.
        addAccountId(accountId, accountId);
        saveCalrerexAddress(accountId, federationAddress);
    }

    public void setAccountId(String accountId) {
        addAccountId(accountId, accountId);
    }

    @Override
    public void setAccountId(String account, String accountId) {
        // Unlike the one-argument form, this writes only the mapping: the account is neither added
        // to the list nor made current.
        put("ACCOUNT_ID", account, accountId);
    }

    public void setCurrentAccount(String account) {
        memory.setCurrentAccount(account);
    }

    public String getActiveAccountId() {
        return current();
    }

    @Override
    public String getActiveKey() {
        return current();
    }

    @Override
    public String getDefaultKey() {
        ArrayList<String> list = memory.getAccountList();
        // The first listed account, or "" when the list is empty; getLastKey below takes the last
        // one instead.
        return list.isEmpty() ? "" : list.get(0);
    }

    @Override
    public String getLastKey() {
        ArrayList<String> list = memory.getAccountList();
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }

    public String getDefaultAccountId() {
        return getAccountId(getDefaultKey());
    }

    public int getAccountIndex(String account) {
        // Returns -1 when the account is not listed.
        return memory.getAccountList().indexOf(account);
    }

    /**
     * Removes the account and everything stored for it; the next stored account (or none) becomes current.
     */
    @Override
    public void removeAccount(String account) {
        ArrayList<String> list = memory.getAccountList();
        // Removing an account that is not listed still rewrites the unchanged list and deletes its
        // entries.
        list.remove(account);
        memory.setAccountList(list);
        for (String field : FIELDS) Hawk.delete(key(field, account));
        // The current account changes only when the removed one was current, and then to the first
        // remaining entry, or "" once the list is empty.
        if (account.equals(current())) memory.setCurrentAccount(list.isEmpty() ? "" : list.get(0));
    }

    /**
     * Deletes every stored account, its keys and phrases; true when the store is empty afterwards.
     */
    public boolean clearAll() {
        // Entries are deleted for each account listed at this moment, before the list itself is
        // emptied.
        for (String account : memory.getAccountList()) {
            for (String field : FIELDS) Hawk.delete(key(field, account));
        }
        // The bare single-account phrase keys are deleted too; other bare keys such as
        // ACCOUNT_NAME and the test public key are left in place.
        Hawk.delete(ENCRYPTED_PHRASE);
        Hawk.delete(ENCRYPTED_PASSPHRASE);
        memory.setAccountList(new ArrayList<>());
        memory.setCurrentAccount("");
        // Reads the list back, so the result reflects what the handler holds after the write.
        return memory.getAccountList().isEmpty();
    }

    @Override
    public boolean isEmpty() {
        return memory.getAccountList().isEmpty();
    }

    @Override
    public boolean hasKey(String account) {
        return hasAccount(account);
    }

    // ---- PIN and session ----

    /**
     * The account's keys sit behind a PIN: it is stored with its encrypted phrase or seed (BaseActivity
     * then asks for the PIN on a start and again ten minutes after each resume).
     */
    public boolean requiresPin(String account) {
        // isPinRequired, isExpired, isWalletLocked and isLocked all return this same value.
        return hasStoredAccount(account);
    }

    public boolean isPinRequired(String account) {
        return requiresPin(account);
    }

    /**
     * The account can be used: it is in the list and its encrypted phrase or seed is stored.
     */
    public boolean isSessionValid(String account) {
        return hasStoredAccount(account);
    }

    @Override
    public boolean isExpired(String account) {
        return requiresPin(account);
    }

    @Override
    public boolean isOpen() {
        // True only when the current account is listed and has no stored encrypted phrase, so with
        // no current account it is false.
        return hasAccount(current()) && !requiresPin(current());
    }

    /**
     * The current account's key is held outside the app: no seed of it is stored.
     */
    @Override
    public boolean isReady() {
        // Only the phrase entry is checked, not whether the current account is listed.
        return getEncryptedSeed(current()) == null;
    }

    public boolean isWalletLocked(String account) {
        return requiresPin(account);
    }

    @Override
    public boolean isLocked(String account) {
        return isWalletLocked(account);
    }

    // ---- encrypted phrases and seeds ----

    public void setAccountEncryptedPhrase(String account, String encrypted) {
        // Stored under "ENCRYPTED_PHRASE_" plus the account; getEncryptedSeed, getEncrypted and
        // isLegacyAccount all read this same entry.
        put("ENCRYPTED_PHRASE", account, encrypted);
    }

    public void setAccountEncryptedPassphrase(String account, String encrypted) {
        put("ENCRYPTED_PASSPHRASE", account, encrypted);
    }

    public String getAccountEncryptedPhrase(String account) {
        return get("ENCRYPTED_PHRASE", account);
    }

    public String getAccountEncryptedPassphrase(String account) {
        return get("ENCRYPTED_PASSPHRASE", account);
    }

    public void setEncryptedPhrase(String encrypted) {
        // Writes the bare single-account key, which is separate from every account's own entry;
        // clearAll deletes it.
        Hawk.put(ENCRYPTED_PHRASE, encrypted);
    }

    public void setEncryptedPassphrase(String encrypted) {
        // Null deletes the bare key rather than storing null, following the same rule as put.
        if (encrypted == null) Hawk.delete(ENCRYPTED_PASSPHRASE);
        else Hawk.put(ENCRYPTED_PASSPHRASE, encrypted);
    }

    public String getEncryptedPhrase() {
        return Hawk.get(ENCRYPTED_PHRASE);
    }

    public String getEncryptedPassphrase() {
        return Hawk.get(ENCRYPTED_PASSPHRASE);
    }

    @Override
    public void setEncryptedPassphrase(String account, String encrypted) {
        setAccountEncryptedPassphrase(account, encrypted);
    }

    @Override
    public void setPassphrase(String account, String encrypted) {
        setAccountEncryptedPassphrase(account, encrypted);
    }

    @Override
    public void setPassphraseHash(String account, String hash) {
        put("PASSPHRASE_HASH", account, hash);
    }

    @Override
    public void storePassphrase(String encrypted) {
        // Writes to whichever account is current at the moment of the call.
        setAccountEncryptedPassphrase(current(), encrypted);
    }

    @Override
    public String getPassphrase() {
        // Returns "" when nothing is stored, whereas getPassphrase(account) below returns null;
        // hasPassphrase tells the two cases apart.
        return orEmpty(getAccountEncryptedPassphrase(current()));
    }

    @Override
    public boolean hasPassphrase() {
        return getAccountEncryptedPassphrase(current()) != null;
    }

    public String getPassphrase(String account) {
        return getAccountEncryptedPassphrase(account);
    }

    public String getEncryptedPassphrase(String account) {
        return getAccountEncryptedPassphrase(account);
    }

    public String getEncryptedSeed(String account) {
        // Seed and phrase share the ENCRYPTED_PHRASE entry; no separate seed field exists.
        return getAccountEncryptedPhrase(account);
    }

    @Override
    public String getEncrypted(String account) {
        return orEmpty(getAccountEncryptedPhrase(account));
    }

    /**
     * The account's recovery phrase is stored (its caller reads the stored secret as a phrase, not a seed).
     */
    public boolean isLegacyAccount(String account) {
        return getAccountEncryptedPhrase(account) != null;
    }

    public void setWalletKey(String account, String walletKey) {
        put("WALLET_KEY", account, walletKey);
    }

    public void setKeyHash(String account, String keyHash) {
        put("KEY_HASH", account, keyHash);
    }

    public void setPassword(String account, String password) {
        put("PASSWORD", account, password);
    }

    // ---- keys and addresses ----

    public String getPublicKey(String account) {
        String publicKey = get("PUBLIC_KEY", account);
        // Falls back through getAccountId, so an account with neither PUBLIC_KEY nor ACCOUNT_ID
        // stored reports its own list key as its public key.
        return publicKey != null ? publicKey : getAccountId(account);
    }

    public String getPublicKey() {
        return getPublicKey(current());
    }

    public String getCurrentPublicKey() {
        return getPublicKey(current());
    }

    public String getPublicKeyFor(String account) {
        return getPublicKey(account);
    }

    public String getPublicAddress(String account) {
        return getPublicKey(account);
    }

    public String getAccountPublic(String account) {
        return getPublicKey(account);
    }

    public String getAccount(String account) {
        return getPublicKey(account);
    }

    public String getString(String account) {
        return getPublicKey(account);
    }

    public void setPublicKey(String account, String publicKey) {
        put("PUBLIC_KEY", account, publicKey);
    }

    public String getTestPublicKey() {
        // The same key pair serves the test network; nothing saves a separate test key.
        String testKey = Hawk.get(TEST_PUBLIC_KEY);
        // Falls back to the current account's public key when the bare test key is absent.
        return testKey != null ? testKey : getPublicKey();
    }

    public String getAccountId(String account) {
        String accountId = get("ACCOUNT_ID", account);
        // Returns the list key itself when no separate id was stored.
        return accountId != null ? accountId : account;
    }

    @Override
    public String getAccountId() {
        return getAccountId(current());
    }

    public String getAddress(String account) {
        return get("ADDRESS", account);
    }

    public void setAddress(String account, String address) {
        put("ADDRESS", account, address);
    }

    public String getAccountName(String account) {
        return get("ACCOUNT_NAME", account);
    }

    public void setAccountName(String account, String name) {
        put("ACCOUNT_NAME", account, name);
    }

    /**
     * The account's name, else its federation address, else null: a name that is the key itself (as a new account
     * is named) reads as none.
     */
    public String displayName(String account) {
        String name = getAccountName(account);
        // An empty name, or one equal to the public key, is replaced by the federation address,
        // which may itself be null.
        if (name == null || name.isEmpty() || name.equals(getPublicKey(account))) name = getCalrerexAddress(account);
        return name;
    }

    public String getCalrerexAddress(String account) {
        return get("CALREREX_ADDRESS", account);
    }

    public void saveCalrerexAddress(String account, String address) {
        put("CALREREX_ADDRESS", account, address);
    }

    public String getCalrerexId(String account) {
        return get("CALREREX_ID", account);
    }

    @Override
    public void setCalrerexId(String account, String calrerexId) {
        put("CALREREX_ID", account, calrerexId);
    }

    public void saveCalrerexId(String account, String calrerexId) {
        setCalrerexId(account, calrerexId);
    }

    @Override
    public void setNationalId(String account, String nationalId) {
        put("NATIONAL_ID", account, nationalId);
    }

    public void saveNationalId(String account, String nationalId) {
        setNationalId(account, nationalId);
    }

    public void setDeviceId(String account, String deviceId) {
        put("DEVICE_ID", account, deviceId);
    }

    @Override
    public String getDeviceId() {
        // Reads the current account's entry and returns "" when it is absent; getDeviceId(account)
        // near the end returns null instead.
        return orEmpty(get("DEVICE_ID", current()));
    }

    @Override
    public String getToken(String account) {
        return orEmpty(get("TOKEN", account));
    }

    public String getPhone(String account) {
        return get("PHONE", account);
    }

    /**
     * The value the account keeps beside its key (its federation address on the KYC screens).
     */
    @Override
    public String getValue(String account) {
        return orEmpty(get("VALUE", account));
    }

    public void setValue(String account, String value) {
        put("VALUE", account, value);
    }

    @Override
    public String getValueOrEmpty(String account) {
        return getValue(account);
    }

    @Override
    public String getRawValue(String key) {
        Object value = Hawk.get(key);
        // Takes a full Hawk key rather than a field name, and stringifies any stored type, so a
        // Boolean true reads as "true"; absent reads as "".
        return value == null ? "" : value.toString();
    }

    public String valueFor(String account) {
        return getValue(account);
    }

    public String getQrContent(String account) {
        String address = getCalrerexAddress(account);
        // The QR carries the federation address when one is stored and non-empty, and otherwise
        // the public key with its fallbacks.
        return address == null || address.isEmpty() ? getPublicKey(account) : address;
    }

    /**
     * SHA-256 of the account id, hex: a file-name prefix that does not show the key.
     */
    public String hash(String account) {
        try {
            // The digest is 32 bytes, so the result is always 64 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // "%02x" pads each byte to two digits and prints negative bytes unsigned, so 10 gives
            // "0a" and -1 gives "ff".
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value in URL-safe Base64, as the requests carry the public key.
     */
    public String encode(String value) {
        // URL_SAFE writes '-' and '_' in place of '+' and '/', NO_WRAP leaves out line breaks, and
        // '=' padding is kept, so "a" becomes "YQ==".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public String encrypt(String value) {
        return encode(value);
    }

    // ---- balances (per account and network: the test network's under BALANCES_TEST) ----

    private String balancesField() {
        // The field follows the handler's current network, not the account's own NETWORK entry, so
        // test and main network balances are stored apart.
        return memory.TEST.equals(memory.getNetwork()) ? "BALANCES_TEST" : "BALANCES";
    }

    public AccountResponse.Balance[] getBalances(String account) {
        String json = get(balancesField(), account);
        // Absent balances read as an empty array, so loops such as the one in getBalance need no
        // null check.
        return json == null ? new AccountResponse.Balance[0] : gson.fromJson(json, AccountResponse.Balance[].class);
    }

    @Override
    public AccountResponse.Balance[] getAllBalances() {
        return getBalances(current());
    }

    @Override
    public void setBalances(String account, AccountResponse.Balance[] balances) {
        // A null array deletes the stored JSON for the current network only.
        put(balancesField(), account, balances == null ? null : gson.toJson(balances));
    }

    public void saveBalances(String account, AccountResponse.Balance[] balances) {
        setBalances(account, balances);
    }

    /**
     * The native balance of the account, "0" when none is stored.
     */
    public String getBalance(String account) {
        for (AccountResponse.Balance balance : getBalances(account)) {
            // The first entry whose asset type is "native" wins; when the list is empty or absent
            // the result is "0".
            if ("native".equals(balance.getAssetType())) return balance.getBalance();
        }
        return "0";
    }

    public void setAvailableBalance(String account, String balance) {
        // saveAvailableBalance, saveSpendableBalance and setNativeBalance all end up here, sharing
        // one entry per account whatever the network.
        put("AVAILABLE_BALANCE", account, balance);
    }

    public void saveAvailableBalance(String account, String balance) {
        setAvailableBalance(account, balance);
    }

    public void saveSpendableBalance(String account, String balance) {
        setAvailableBalance(account, balance);
    }

    public void setNativeBalance(String account, String balance) {
        setAvailableBalance(account, balance);
    }

    public String getAvailableBalance(String account) {
        return get("AVAILABLE_BALANCE", account);
    }

    // ---- account flags ----

    public void markAccountCreated(String account, boolean created) {
        put("CREATED", account, created);
    }

    public void setRegistered(String account, boolean registered) {
        put("REGISTERED", account, registered);
    }

    @Override
    public boolean isRegistered(String account) {
        // Either flag set to true is enough.
        return flag("REGISTERED", account) || flag("CREATED", account);
    }

    public void saveNetwork(String account, String network) {
        put("NETWORK", account, network);
    }

    @Override
    public void setNetwork(String network) {
        // Writes the current account's NETWORK entry, which isTestnet reads; balancesField reads
        // the handler's network instead.
        saveNetwork(current(), network);
    }

    public boolean isTestnet(String account) {
        return memory.TEST.equals(get("NETWORK", account));
    }

    @Override
    public String getServerUrl() {
        return orEmpty(get("SERVER_URL", current()));
    }

    public void setBackupRequired(String account, boolean required) {
        // Stores the inverse, so setBackupRequired(account, true) writes BACKED_UP false and
        // isBackedUp then returns false.
        put("BACKED_UP", account, !required);
    }

    @Override
    public void setBackedUp(String account, boolean backedUp) {
        put("BACKED_UP", account, backedUp);
    }

    public boolean isBackedUp(String account) {
        return flag("BACKED_UP", account);
    }

    public void setActive(String account, boolean active) {
        put("ACTIVE", account, active);
    }

    @Override
    public boolean isActive(String account) {
        return flag("ACTIVE", account);
    }

    @Override
    public void setVersion(String account, String version) {
        put("VERSION", account, version);
    }

    @Override
    public void setEnabled(String account, boolean enabled) {
        put("ENABLED", account, enabled);
    }

    @Override
    public void setVisible(String account, boolean visible) {
        put("VISIBLE", account, visible);
    }

    @Override
    public void setAllowed(String account, boolean allowed) {
        put("ALLOWED", account, allowed);
    }

    @Override
    public void setSynced(String account, boolean synced) {
        put("SYNCED", account, synced);
    }

    @Override
    public boolean isPending(String account) {
        // An account is pending when it is listed and not yet flagged SYNCED; an unlisted account
        // is never pending.
        return hasAccount(account) && !flag("SYNCED", account);
    }

    @Override
    public boolean isSigned(String account) {
        // Reads the ALLOWED flag that setAllowed writes.
        return flag("ALLOWED", account);
    }

    public boolean isAuth(String account) {
        // AUTH and the flags after it have no setter in this class; each reads false when its
        // entry is absent.
        return flag("AUTH", account);
    }

    public boolean isMerchant(String account) {
        return flag("MERCHANT", account);
    }

    public boolean isCommercial(String account) {
        return flag("COMMERCIAL", account);
    }

    public boolean isCommercialAccount(String account) {
        return isCommercial(account);
    }

    public boolean isIrrEnabled(String account) {
        return flag("IRR_ENABLED", account);
    }

    public boolean isConfirmEnabled(String account) {
        return flag("CONFIRM_ENABLED", account);
    }

    // ---- the single-account version's values ----

    public String getAccountName() {
        // Reads the bare key with no account suffix, where the single-account layout kept the
        // value.
        return Hawk.get("ACCOUNT_NAME");
    }

    public String getPassword() {
        return Hawk.get("PASSWORD");
    }

    public String getKeyHash() {
        return Hawk.get("KEY_HASH");
    }

    public AccountResponse.Balance[] getBalances() {
        String json = Hawk.get("BALANCES");
        // Unlike getBalances(account), absent data gives null here rather than an empty array.
        return json == null ? null : gson.fromJson(json, AccountResponse.Balance[].class);
    }

    public String getAddress() {
        return Hawk.get("ADDRESS");
    }

    public String getDeviceId(String account) {
        // Returns null when the entry is absent, unlike getDeviceId(), which returns "".
        return get("DEVICE_ID", account);
    }

    /**
     * The same strings serve as bare single-account keys and as per-account field names.
     */
    private static final String ENCRYPTED_PHRASE = "ENCRYPTED_PHRASE";
    private static final String ENCRYPTED_PASSPHRASE = "ENCRYPTED_PASSPHRASE";
    /**
     * One key for the whole app with no account suffix; neither removeAccount nor clearAll deletes
     * it.
     */
    private static final String TEST_PUBLIC_KEY = "DEVICE_PUBLIC_KEY_Test";

    /**
     * The fields that removeAccount and clearAll delete; a field written through put but missing
     * here outlives its account's removal.
     */
    private static final String[] FIELDS = {
            "ACCOUNT_ID", "ENCRYPTED_PHRASE", "ENCRYPTED_PASSPHRASE", "PASSPHRASE_HASH", "KEY_HASH", "PASSWORD",
            "WALLET_KEY", "PUBLIC_KEY", "ADDRESS", "ACCOUNT_NAME", "CALREREX_ADDRESS", "CALREREX_ID", "NATIONAL_ID",
            "DEVICE_ID", "TOKEN", "PHONE", "VALUE", "BALANCES", "BALANCES_TEST", "AVAILABLE_BALANCE", "CREATED", "REGISTERED",
            "NETWORK", "SERVER_URL", "BACKED_UP", "ACTIVE", "VERSION", "ENABLED", "VISIBLE", "ALLOWED", "SYNCED",
            "AUTH", "MERCHANT", "COMMERCIAL", "IRR_ENABLED", "CONFIRM_ENABLED"};
}
