/*
 * Passes success, a BusinessCategoryCodeModel and a message together.
 */
package callbacks;

import io.calrerex.messenger.models.categoryCode.BusinessCategoryCodeModel;

public interface BusinessCategoryCallback {
    void onResult(boolean success, BusinessCategoryCodeModel result, String message);
}
