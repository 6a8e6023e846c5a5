/*
 * Callback delivering spinner data with a success flag and a message.
 */
package listeners;

import io.calrerex.messenger.models.spinner_request.SpinnerData;
import java.util.ArrayList;

public interface SpinnerCallback {
    void callback(boolean success, ArrayList<SpinnerData> data, String message);
}
