/*
 * Delivers a list of GetLayersSignersRequestModel.Layer entries, a success flag and a message.
 */
package interfaces;

import java.util.List;
import io.calrerex.messenger.models.layersSigners.GetLayersSignersRequestModel;

public interface LayersSignersCallback {
    void onResult(boolean success, List<GetLayersSignersRequestModel.Layer> layers, String message);
}
