/*
 * Passes TransferInfo, an int status and a message together.
 */
package callback;

import model.TransferInfo;

public interface TransferCallback {
    void onResult(TransferInfo info, int status, String message);
}
