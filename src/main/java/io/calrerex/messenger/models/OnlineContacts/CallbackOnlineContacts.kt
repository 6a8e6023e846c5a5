package io.calrerex.messenger.models.OnlineContacts

/**
 * Single callback for both outcomes: success tells the caller whether to use the contact list or
 * the message and code.
 */
interface CallbackOnlineContacts {
    fun onlineContactCallback(success:Boolean,onlineContacts:List<String>,message:String,code:String)
}
