/*
 * Passes a link with its buy and sell codes on click.
 */
package callbacks;

public interface OperationCallback {
    void click(String link, String buyCode, String sellCode);
}
