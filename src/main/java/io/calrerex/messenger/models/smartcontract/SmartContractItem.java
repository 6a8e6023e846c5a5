/*
 * Carries a single public int type field, read and written directly.
 */
package io.calrerex.messenger.models.smartcontract;

public class SmartContractItem {
    public int type;
}
