/*
 * Six click handlers: add an operation, remove one by position, details with a string, min and max
 * time bounds, and sequence number.
 */
package callbacks;

public interface SmartContractListener {
    void clickAddOperation();
    void clickRemoveOperation(int position);
    void clickDetails(String details);
    void clickMinTimeBound();
    void clickMaxTimeBound();
    void clickGetSequenceNumber();
}
