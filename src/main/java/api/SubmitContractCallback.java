/*
 * Receives ApiService.submitContractDetails' outcome: success, the ContractDetailResponseData body
 * and an error.
 */
package api;

import pki.contract.ContractDetailResponseData;

public interface SubmitContractCallback {
    void onResult(boolean success, ContractDetailResponseData body, String error);
}
