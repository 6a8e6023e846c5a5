package io.calrerex.messenger.models.OnlineContacts

/**
 * Single callback for both outcomes: on success the account ids and the gift destination, on
 * failure null for both and the message.
 */
interface CallbackOnlineContacts {
    fun onlineContactCallback(success:Boolean,onlineContacts:List<String>?,giftAccount:String?,message:String?)
}
