/*
 * Passes success, the CreateContractResponseData and a message together.
 */
package callbacks;

import io.calrerex.messenger.models.smartcontract.CreateContractResponseData;

public interface ContractCreateCallback {
    void onResult(boolean success, CreateContractResponseData contract, String message);
}
