/*
 * Hands back MyKycHashData together with a success flag and a message string.
 */
package interfaces;

import io.calrerex.messenger.models.getmykychash.MyKycHashData;

public interface LayersCallback {
    void onResult(boolean success, MyKycHashData data, String message);
}
