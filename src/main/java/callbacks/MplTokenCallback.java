/*
 * Delivers fifteen values at once: contract link, token, ok flag, message and error, rate, price,
 * amount, code, gateway, two links, boxed direct-debit status and flag, and hash.
 */
package callbacks;

public interface MplTokenCallback {
    void onResult(String contractLink, String token, boolean isOk, String message, String errorMessage,
                      String exchangeRate, String price, String amount, String code, String gateway, String link,
                      String disclaimerLink, Integer directDebitStatus, Boolean displayDirectDebit, String hash);
}
