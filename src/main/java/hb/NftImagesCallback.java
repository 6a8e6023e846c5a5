/*
 * Delivers a list of image strings, a success flag and an error.
 */
package hb;

import java.util.ArrayList;

public interface NftImagesCallback {
    void callback(boolean success, ArrayList<String> images, String error);
}
