package io.calrerex.messenger.models.OnlineContacts;

import java.util.List;

/**
 * Single callback for both outcomes: success tells the caller whether to use the contact list or
 * the message and code. A failure carries no list, so the list (and the texts) may be null.
 */
public interface CallbackOnlineContacts {
    void onlineContactCallback(boolean success, List<String> onlineContacts, String message, String code);
}
