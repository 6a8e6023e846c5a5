/*
 * Passes success, an ArrayList of DynamicSectionsData sections and a message together.
 */
package callbacks;

import java.util.ArrayList;
import io.calrerex.messenger.models.dynamicSections.DynamicSectionsData;

public interface DynamicSectionsCallback {
    void onResult(boolean success, ArrayList<DynamicSectionsData> sections, String message);
}
