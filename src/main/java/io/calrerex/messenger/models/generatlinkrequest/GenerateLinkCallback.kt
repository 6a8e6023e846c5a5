package io.calrerex.messenger.models.generatlinkrequest

interface GenerateLinkCallback {
    /**
     * All three parameters are non-null, so even a failed call must pass a message and a url.
     */
    fun callback(success : Boolean, message : String, url : String)
}
