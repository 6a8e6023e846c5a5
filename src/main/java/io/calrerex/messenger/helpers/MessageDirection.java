/*
 * Two values telling whether a message was sent or received.
 */
package io.calrerex.messenger.helpers;

public enum MessageDirection
{
    SEND,
    RECEIVE
}
