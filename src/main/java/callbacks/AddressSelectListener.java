/*
 * Called with the address when the send button is clicked.
 */
package callbacks;

public interface AddressSelectListener {
    void onSendButtonClicked(String address);
}
