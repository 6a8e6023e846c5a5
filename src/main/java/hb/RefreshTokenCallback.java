/*
 * Two no-argument outcomes, one for success and one for failure, with no detail.
 */
package hb;

public interface RefreshTokenCallback {
    void onSuccess();
    void onFailure();
}
