/*
 * Passes back an int position.
 */
package callbacks;

public interface ContactEditCallback {
    void callback(int position);
}
