/*
 * Receives the app's push messages and token refreshes: incoming pushes only have their title and
 * body logged, and each new token is saved through SharedPreferencesHandler.
 */
package io.calrerex.messenger.MyServices

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.calrerex.messenger.models.SharedPreferencesHandler

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.i("MyPush", "push")
        // Only the data payload is read, so a push without these keys logs null for them.
        val title = remoteMessage.data.get("title")
        val body = remoteMessage.data.get("body")
        Log.i("MyPush", "title : $title")
        Log.i("MyPush", "body : $body")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val sharedPreferencesHandler = SharedPreferencesHandler(null)
        sharedPreferencesHandler.saveFireBaseToken(token)
    }
}
