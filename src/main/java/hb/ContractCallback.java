/*
 * Returns a ContractDetailRequest body along with a success flag and a message.
 */
package hb;

import pki.contract.ContractDetailRequest;

public interface ContractCallback {
    void onResult(boolean success, ContractDetailRequest body, String message);
}
