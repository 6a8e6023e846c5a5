/*
 * Passes success, an ArrayList of DappsCategoryModel entries and a message together.
 */
package callbacks;

import java.util.ArrayList;
import io.calrerex.messenger.models.dapps.DappsCategoryModel;

public interface DappsListCallback {
    void onResult(boolean success, ArrayList<DappsCategoryModel> dappsList, String message);
}
