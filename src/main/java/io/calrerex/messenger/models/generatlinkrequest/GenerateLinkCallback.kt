package io.calrerex.messenger.models.generatlinkrequest

interface GenerateLinkCallback {
    /**
     * On success url is the invitation link and message is empty; on failure url is null.
     */
    fun callback(success : Boolean, url : String?, message : String?)
}
