/*
 * Passes success, the NewContractResponse and a message together.
 */
package callbacks;

import pki.contract.NewContractResponse;

public interface ContractCallback {
    void onResult(boolean success, NewContractResponse response, String message);
}
