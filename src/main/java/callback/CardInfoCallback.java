/*
 * Reports a status and a list position; PaymentDialog removes the card at that position when
 * status is 0, and PaymentClient hands its listener to TransferApi.requestCardInfo.
 */
package callback;

public interface CardInfoCallback {
    void onResult(int status, int position);
}
