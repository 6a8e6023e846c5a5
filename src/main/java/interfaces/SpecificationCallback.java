/*
 * Delivers an ArrayList of SpecificationData with a success flag and an error string.
 */
package interfaces;

import io.calrerex.messenger.models.nft.specification.SpecificationData;
import java.util.ArrayList;

public interface SpecificationCallback {
    void callback(boolean success, ArrayList<SpecificationData> data, String error);
}
