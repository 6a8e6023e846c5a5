/*
 * Callback receiving the id of the offer to delete.
 */
package listeners;

public interface OfferDeleteListener {
    void onDelete(String offerId);
}
