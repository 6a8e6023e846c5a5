/*
 * Receives ApiService.checkOcspStatus's answer: success, a boxed Boolean result that may be null,
 * and a message.
 */
package callbacks;

public interface OcspCallback {
    void onResult(boolean success, Boolean data, String message);
}
