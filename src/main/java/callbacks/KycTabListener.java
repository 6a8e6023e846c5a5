/*
 * Declares no methods, so implementing it requires nothing.
 */
package callbacks;

public interface KycTabListener {
}
