/*
 * Single-method callback carrying a success flag, IpfsHashTypeData and a message.
 */
package rb;

import io.calrerex.messenger.models.hashtype.IpfsHashTypeData;

public interface InvitationInfo {
    void onResult(boolean success, IpfsHashTypeData data, String message);
}
