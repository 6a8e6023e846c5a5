/*
 * Delivers EffectsResponseModel items with a success flag, message, next URL and an integer code.
 */
package hb;

import java.util.ArrayList;
import io.calrerex.messenger.models.tokendetailsitem.EffectsResponseModel;

public interface EffectsCallback {
    void callback(boolean success, ArrayList<EffectsResponseModel> effects, String message, String nextUrl, int code);
}
