/*
 * Reports the string id of a contract whose detail was clicked.
 */
package interfaces;

public interface ContractClickListener {
    void onContractDetailClicked(String id);
}
