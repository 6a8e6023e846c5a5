/*
 * Two no-argument outcomes of a submission, success or failure, with no detail.
 */
package hb;

public interface SubmitTransactionListener {
    void onSuccess();
    void onFailure();
}
