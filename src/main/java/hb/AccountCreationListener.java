/*
 * Receives a single boolean flag, isCreateAccount, from its caller in one call.
 */
package hb;

public interface AccountCreationListener {
    void isCreateAccount(boolean isCreateAccount);
}
