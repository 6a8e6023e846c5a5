/*
 * Passes success, a list of the nested RevokeReasonsRequest.RevokeReasonsRequestItem type, and a
 * message.
 */
package api;

import io.calrerex.messenger.models.revokeReasons.RevokeReasonsRequest;
import java.util.List;

public interface RevokeReasonsCallback {
    void onResult(boolean success, List<RevokeReasonsRequest.RevokeReasonsRequestItem> list, String message);
}
