/*
 * Keeps an app-wide cache of asset metadata in three maps keyed by asset code, plus a KYC status
 * record and a list of codes, all replaced through setters and wiped by reset. Most lookups try
 * supportedAssets first, then crowdFundingAssets, and getIssuer also tries allMap, moving to the
 * next map whenever a missing key makes the getter call throw. The balance-list methods read the
 * current account's balances from the wallet and keep those whose asset is flagged for one screen
 * (QR, send or sale). The native balance is judged by the "PMN" entry of supportedAssets.
 */
package io.calrerex.messenger.helpers;

import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.CrowdFundingSupportedAsset;
import io.calrerex.messenger.models.SupportedAsset;
import io.calrerex.messenger.models.getKycStatus.GetKycStatusData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calrerex.sdk.responses.AccountResponse;

public class AssetRegistry {

    /**
     * Public and static, so any code can read or replace the shared instance; getInstance only
     * fills it when it is null.
     */
    public static AssetRegistry instance;
    /**
     * Holds the same HashMap for the object's lifetime; setSupportedAssets copies entries into it
     * instead of replacing it, so references taken earlier see updates.
     */
    public Map<String, SupportedAsset> supportedAssets;
    /**
     * Second lookup source for most getters, consulted only when supportedAssets gives no result.
     */
    public Map<String, CrowdFundingSupportedAsset> crowdFundingAssets;
    /** Every asset the server lists (display_only=all), hidden ones included. */
    public Map<String, SupportedAsset> allMap = new HashMap<>();
    /**
     * Only stored and cleared here; no method of this class reads it.
     */
    public GetKycStatusData kycStatus;
    /**
     * Searched by containsAssetCode and emptied by reset; no method here adds entries.
     */
    public List<String> assetCodes = new ArrayList<>();

    private AssetRegistry() {
        supportedAssets = new HashMap<>();
        crowdFundingAssets = new HashMap<>();
    }

    public static AssetRegistry getInstance() {

        // Reads the field once into a local, so the value returned is the one checked or created
        // in this call.
        AssetRegistry localInstance = instance;
        if (localInstance == null) {
            localInstance = new AssetRegistry();
            instance = localInstance;
        }
        return localInstance;
    }

    public void setSupportedAssets(Map<String, SupportedAsset> supportedAssets) {
        // Clearing then copying keeps the caller's map out of this object; a null argument throws
        // after the clear, leaving the map empty.
        this.supportedAssets.clear();
        this.supportedAssets.putAll(supportedAssets);
    }

    public void setAllMap(Map<String, SupportedAsset> allMap) {
        this.allMap.clear();
        this.allMap.putAll(allMap);
    }

    public void setCrowdFundingAssets(Map<String, CrowdFundingSupportedAsset> crowdFundingAssets) {
        this.crowdFundingAssets.clear();
        this.crowdFundingAssets.putAll(crowdFundingAssets);
    }

    public void setKycStatus(GetKycStatusData kycStatus) {
        this.kycStatus = kycStatus;
    }

    /**
     * Empties each collection in place and drops the KYC record, so lookups return their fallback
     * values until the setters run again.
     */
    public void reset() {
        this.supportedAssets.clear();
        this.crowdFundingAssets.clear();
        this.allMap.clear();
        this.kycStatus = null;
        assetCodes.clear();
    }

    public ArrayList<AccountResponse.Balance> getQrBalances() {
        ArrayList<AccountResponse.Balance> tmpList;
        // Balances come from the wallet for the current account id on every call; nothing is
        // cached.
        AccountResponse.Balance[] tmpBalances = WalletApplication.wallet.getBalances(AppUtils.getAccountId());
        tmpList = new ArrayList<>();
        tmpList.clear();
        // Any exception, for example a missing "PMN" entry, ends the loop and returns whatever was
        // collected before that balance.
        try {
            for (int i = 0; i < tmpBalances.length; i++) {
                // The native balance is not looked up by its own code; its flag comes from the
                // "PMN" entry.
                if (tmpBalances[i].getAssetType().equals("native")) {
                    if (supportedAssets.get("PMN").getDisplay_qr()) {
                        tmpList.add(tmpBalances[i]);
                    }

                } else if (tmpBalances[i].getAssetCode().isPresent() &&
                        supportedAssets.containsKey(tmpBalances[i].getAssetCode().get())) {
                    String assetCode = tmpBalances[i].getAssetCode().get();
                    if (supportedAssets.get(assetCode).getDisplay_qr()) {
                        tmpList.add(tmpBalances[i]);
                    }
                } else if (tmpBalances[i].getAssetCode().isPresent() &&
                        crowdFundingAssets.containsKey(tmpBalances[i].getAssetCode().get())) {
                    // Reached only when the code is absent from supportedAssets, so for a code in
                    // both maps the supportedAssets flag wins.
                    String assetCode = tmpBalances[i].getAssetCode().get();
                    if (crowdFundingAssets.get(assetCode).getDisplay_qr()) {
                        tmpList.add(tmpBalances[i]);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return tmpList;
    }

    public ArrayList<AccountResponse.Balance> getSendBalances() {
        ArrayList<AccountResponse.Balance> tmpList;
        AccountResponse.Balance[] tmpBalances = WalletApplication.wallet.getBalances(AppUtils.getAccountId());
        tmpList = new ArrayList<>();
        tmpList.clear();

        // Debug output of every held asset code and each supported asset's send flag, written
        // before filtering.
        logAssetCodes(tmpBalances);
        logSendDisplay(supportedAssets);

        try {
            for (int i = 0; i < tmpBalances.length; i++) {
                if (tmpBalances[i].getAssetType().equals("native")) {
                    if (supportedAssets.get("PMN").getDisplay_send()) {
                        tmpList.add(tmpBalances[i]);
                    }

                } else if (tmpBalances[i].getAssetCode().isPresent() &&
                        supportedAssets.containsKey(tmpBalances[i].getAssetCode().get())) {
                    String assetCode = tmpBalances[i].getAssetCode().get();
                    if (supportedAssets.get(assetCode).getDisplay_send()) {
                        tmpList.add(tmpBalances[i]);
                    }
                } else if (tmpBalances[i].getAssetCode().isPresent() &&
                        crowdFundingAssets.containsKey(tmpBalances[i].getAssetCode().get())) {
                    String assetCode = tmpBalances[i].getAssetCode().get();
                    if (crowdFundingAssets.get(assetCode).getDisplay_send()) {
                        tmpList.add(tmpBalances[i]);
                    }
                }
            }
        } catch (Exception ex) {
            // Unlike getQrBalances, the failure is logged; the partial list is still returned.
            DebugLog.log("e " + ex.getMessage());
        }
        return tmpList;
    }

    public boolean isSendDisplayed(String key) {
        try {
            // Only supportedAssets is checked, so a crowdfunding-only or unknown code yields
            // false.
            return supportedAssets.get(key).getDisplay_send();
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isQrDisplayed(String key) {
        try {
            // A missing key makes get return null and the call throw; the catch then falls through
            // to the next map.
            return supportedAssets.get(key).getDisplay_qr();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getDisplay_qr();
        } catch (Exception ignored) {
        }
        return false;
    }

    public String getWhitepaper(String key) {
        try {
            return supportedAssets.get(key).getWhitepaper();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getWhitepaper();
        } catch (Exception ignored) {
        }
        return null;
    }

    public String getIrrValue(String key) {
        try {
            return supportedAssets.get(key).getIrr();
        } catch (Exception ignored) {
        }
        try {
            // The crowdfunding value is converted with String.valueOf; a missing key still throws
            // here and ends in null.
            return String.valueOf(crowdFundingAssets.get(key).getIrr());
        } catch (Exception ignored) {
        }
        return null;
    }

    public String getAssetName(String key) {
        try {
            return supportedAssets.get(key).getName();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getName();
        } catch (Exception ignored) {
        }
        return null;
    }

    public String getAssetLimit(String key) {
        try {
            return supportedAssets.get(key).getLimit();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getLimit();
        } catch (Exception ignored) {
        }
        return null;
    }

    public String getSupportedAssetLimit(String key) {
        // No catch here: only an empty map gives null, while a key missing from a non-empty map
        // throws to the caller.
        if (!supportedAssets.isEmpty()) {
            return supportedAssets.get(key).getLimit();
        } else {
            return null;
        }
    }

    public String getIssuer(String key) {
        try {
            return supportedAssets.get(key).getIssuer();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getIssuer();
        } catch (Exception ignored) {
        }
        // The exchange screens trade assets that only the full list (allMap) holds.
        try {
            return allMap.get(key).getIssuer();
        } catch (Exception ignored) {
        }
        // Empty string, not null, when no map knows the key; getIssuer2 turns this into null.
        return "";
    }

    /**
     * Like getIssuer, but null instead of an empty string when no map has the key.
     */
    public String getIssuer2(String key) {
        String issuer = getIssuer(key);
        // An issuer stored as an empty string also comes back as null, not only a missing one.
        return issuer == null || issuer.isEmpty() ? null : issuer;
    }

    public boolean isSupported(String code) {
        return supportedAssets.containsKey(code);
    }

    public String getImage(String key) {
        try {
            return supportedAssets.get(key).getImage();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getImage();
        } catch (Exception ignored) {
        }
        // Falls back to an empty string, like getFee, whereas the name, limit and whitepaper
        // lookups fall back to null.
        return "";
    }

    public String getFee(String key) {
        try {
            return supportedAssets.get(key).getFee();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getFee();
        } catch (Exception ignored) {
        }
        return "";
    }

    public boolean isShareDisplayed(String key) {
        try {
            // Marker logs: "A" always appears, "B" only when the supportedAssets lookup threw, and
            // "C" only when both lookups threw.
            DebugLog.log("A");
            return supportedAssets.get(key).getDisplay_share();
        } catch (Exception ignored) {
        }
        try {
            DebugLog.log("B");
            return crowdFundingAssets.get(key).getDisplay_share();
        } catch (Exception ignored) {
        }
        DebugLog.log("C");
        return false;
    }

    public boolean isSaleDisplayed(String key) {
        try {
            return supportedAssets.get(key).getDisplay_sale();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getDisplay_sale();
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isInfoDisplayed(String key) {
        try {
            return supportedAssets.get(key).getDisplay_info();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getDisplay_info();
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isRefundDisplayed(String key) {
        try {
            return supportedAssets.get(key).getDisplay_refund();
        } catch (Exception ignored) {
        }
        try {
            return crowdFundingAssets.get(key).getDisplay_refund();
        } catch (Exception ignored) {
        }
        return false;
    }

    public ArrayList<AccountResponse.Balance> getSaleBalances(boolean reqWrong) {
        ArrayList<AccountResponse.Balance> tmpList;
        AccountResponse.Balance[] tmpBalances = WalletApplication.wallet.getBalances(AppUtils.getAccountId());
        tmpList = new ArrayList<>();
        tmpList.clear();
        try {
            for (int i = 0; i < tmpBalances.length; i++) {

                // With reqWrong set only crowdfunding assets count: the code must be in
                // crowdFundingAssets, its stored code must start with "CF" and its sale flag must
                // be on; native and supported balances are skipped.
                if (reqWrong) {

                    if (tmpBalances[i].getAssetCode().isPresent()) {
                        if (crowdFundingAssets.containsKey(tmpBalances[i].getAssetCode().get())) {
                            if (crowdFundingAssets.get(tmpBalances[i].getAssetCode().get()).getCode().startsWith("CF")) {
                                if (crowdFundingAssets.get(tmpBalances[i].getAssetCode().get()).getDisplay_sale()) {
                                    tmpList.add(tmpBalances[i]);
                                }
                            }
                        }

                    }

                } else {
                    if (tmpBalances[i].getAssetType().equals("native")) {
                        if (supportedAssets.get("PMN").getDisplay_sale()) {
                            tmpList.add(tmpBalances[i]);
                        }

                    } else if (tmpBalances[i].getAssetCode().isPresent() &&
                            supportedAssets.containsKey(tmpBalances[i].getAssetCode().get())) {
                        String assetCode = tmpBalances[i].getAssetCode().get();
                        // The stored code, not the map key, is tested for the "CF" prefix; a
                        // supported asset is kept only if that code lacks the prefix, its sale
                        // flag is on and its key is not "IRT".
                        String code = supportedAssets.get(assetCode).getCode();
                        if (!code.startsWith("CF")) {
                            if (supportedAssets.get(assetCode).getDisplay_sale()) {
                                if (!assetCode.equals("IRT")) {
                                    tmpList.add(tmpBalances[i]);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return tmpList;
    }

    public String getCrowdFundingName(String key) {
        if (!crowdFundingAssets.isEmpty()) {
            // Same rule as getSupportedAssetLimit: an empty map gives null, and an unknown key in
            // a non-empty map throws.
            return crowdFundingAssets.get(key).getName();
        } else {
            return null;
        }
    }

    public int getAssetDecimal(String key) {
        // The native asset's precision is fixed at 7 without any map lookup; a code found in
        // neither map falls through to 0.
        if (key.equals("PMN")) {
            return 7;
        } else if (supportedAssets.containsKey(key)) {
            return supportedAssets.get(key).getDecimal();
        } else if (crowdFundingAssets.containsKey(key)) {
            return crowdFundingAssets.get(key).getDecimal();
        }
        return 0;
    }

    public boolean hasAsset(String code) {

        // Returns true for the native code before reading balances; any other code needs a held
        // balance whose asset code matches.
        if (code.equals("PMN")) {
            return true;
        }
        AccountResponse.Balance[] tmpBalances = WalletApplication.wallet.getBalances(AppUtils.getAccountId());
        for (AccountResponse.Balance tmpBalance : tmpBalances) {
            try {
                // A balance that throws while being read is skipped rather than ending the scan.
                if (tmpBalance.getAssetCode().isPresent()) {
                    String assetCode = tmpBalance.getAssetCode().get();
                    if (assetCode.equals(code)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public boolean containsAssetCode(String code) {
        boolean contains = false;
        // Linear scan with equals; the first match returns early, otherwise the initial false is
        // returned.
        for (int i = 0; i < assetCodes.size(); i++) {
            if (assetCodes.get(i).equals(code)) {
                return true;
            }
        }
        return contains;
    }

    public void logAssetCodes(AccountResponse.Balance[] tmpBalance) {

        for (AccountResponse.Balance balance : tmpBalance) {
            if (balance.getAssetCode().isPresent()) {
                DebugLog.log(balance.getAssetCode().get());
            }
        }
    }

    public void logSendDisplay(Map<String, SupportedAsset> map) {
        for (String s : map.keySet()) {
            // Runs outside getSendBalances' try block, so an exception here reaches that method's
            // caller.
            DebugLog.log(s + " : " + map.get(s).getDisplay_send());
        }
    }

    // Counts the characters from the decimal point to the end of the text.
    public int getDecimalCount(String text) {

        int result = 0;
        if (text.indexOf('.') != -1) {
            // Example: "12.345" has length 6 and its point at index 2, giving 4, so the point
            // itself is counted; text without a point gives 0.
            result = text.length() - text.indexOf('.');
        }
        return result;
    }


}
