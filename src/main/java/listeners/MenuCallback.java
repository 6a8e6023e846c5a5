/*
 * Callback with goBita and a showMenu method that takes an asset code.
 */
package listeners;

public interface MenuCallback {
    void goBita();
    void showMenu(String assetCode);
}
