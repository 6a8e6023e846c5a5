/*
 * Same shape as CardInfoCallback; PaymentDialog drops the card at position when status is 0.
 */
package callback;

public interface DestCardCallback {
    void onResult(int status, int position);
}
