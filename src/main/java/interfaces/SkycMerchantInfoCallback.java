/*
 * Delivers GetSkycMerchantData with a success flag and an error text string.
 */
package interfaces;

import io.calrerex.messenger.models.SkycMerchant.GetSkycMerchantData;

public interface SkycMerchantInfoCallback {
    void callback(boolean success, GetSkycMerchantData data, String errorText);
}
