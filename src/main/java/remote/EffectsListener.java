/*
 * Receives a list of EffectResponse objects; RemoteRepository passes null when its request fails.
 */
package remote;

import java.util.ArrayList;
import org.calrerex.sdk.responses.effects.EffectResponse;

public interface EffectsListener {
    void onEffectsReceived(ArrayList<EffectResponse> effects);
}
