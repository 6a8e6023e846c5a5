package network;

import java.util.ArrayList;
import org.calrerex.sdk.responses.effects.EffectResponse;

/** Receives the effects list that EffectsRepository publishes (WalletViewModel). */
public interface VolleyErrorWrapper {
    void setData(ArrayList<EffectResponse> data);
}
