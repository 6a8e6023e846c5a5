/*
 * Passes a boxed ok flag that may be null, MerchantData and error text.
 */
package callbacks;

import io.calrerex.messenger.models.merchant.MerchantData;

public interface MerchantInfoCallback {
    void onResult(Boolean isOk, MerchantData result, String errorText);
}
