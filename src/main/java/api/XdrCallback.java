/*
 * Passes a response flag, the GetXdrData result and a message together.
 */
package api;

import io.calrerex.messenger.models.getxdrbyid.GetXdrData;

public interface XdrCallback {
    void onResult(boolean response, GetXdrData data, String message);
}
