/*
 * Invitation result: whether it was sent, plus a message to show.
 */
package io.calrerex.messenger.interfaces;

public interface SendInvitationCallback {
    void callback(boolean isSent, String message);
}
