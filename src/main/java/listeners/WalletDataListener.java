/*
 * Callback delivering a loaded AccountResponse and, separately, a list of EffectResponse items.
 */
package listeners;

import java.util.ArrayList;
import org.calrerex.sdk.responses.AccountResponse;
import org.calrerex.sdk.responses.effects.EffectResponse;

public interface WalletDataListener {
    void loadedData(AccountResponse data);
    void setData(ArrayList<EffectResponse> data);
}
