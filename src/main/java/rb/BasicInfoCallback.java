/*
 * Single-method callback handing back a success flag, a GetBasicInfoModel and a message.
 */
package rb;

import io.calrerex.messenger.models.getKycStatus.GetBasicInfoModel;

public interface BasicInfoCallback {
    void onResult(boolean success, GetBasicInfoModel model, String message);
}
