/*
 * Delivers an ArrayList of SmartContractItem entries, a result flag and a message string.
 */
package interfaces;

import io.calrerex.messenger.models.smartcontractlist.SmartContractItem;
import java.util.ArrayList;

public interface SmartContractListCallback {
    void callback(boolean result, ArrayList<SmartContractItem> list, String message);
}
