/*
 * Passes the CardOwnerInfo result with an int status.
 */
package callback;

import model.CardOwnerInfo;

public interface CardListCallback {
    void onResult(CardOwnerInfo info, int status);
}
