/*
 * Passes an Asset, a remove flag and five strings, code through fee.
 */
package hb;

import org.calrerex.sdk.Asset;

public interface TrustlineListener {
    void changeTrustline(Asset asset, boolean remove, String code, String name, String link, String limit, String fee);
}
