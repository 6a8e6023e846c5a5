/*
 * Callback receiving the asset code of a clicked Rapsa asset.
 */
package listeners;

public interface RapsaAssetClickListener {
    void onRapsaAssetClicked(String assetCode);
}
