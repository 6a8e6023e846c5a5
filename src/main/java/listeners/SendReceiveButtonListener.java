/*
 * Callback with five methods, none taking arguments, one each for create account, buy, receive,
 * send and trade.
 */
package listeners;

public interface SendReceiveButtonListener {
    void createAccount();
    void onBuyButtonClicked();
    void onReceiveButtonClicked();
    void onSendButtonClicked();
    void onTradeButtonClicked();
}
