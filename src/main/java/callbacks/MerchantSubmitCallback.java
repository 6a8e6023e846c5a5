/*
 * Receives ApiService.editMerchant's answer: an ok flag, MerchantData and error text.
 */
package callbacks;

import io.calrerex.messenger.models.merchant.MerchantData;

public interface MerchantSubmitCallback {
    void onResult(boolean isOk, MerchantData result, String errorText);
}
