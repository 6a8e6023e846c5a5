/*
 * Returns a ContractListRequest together with a success flag and a message string.
 */
package hb;

import pki.contract.ContractListRequest;

public interface ContractListCallback {
    void onResult(boolean success, ContractListRequest request, String message);
}
