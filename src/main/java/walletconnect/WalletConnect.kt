package walletconnect

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.calrerex.messenger.helpers.DebugLog

import json.JsonRequestBody

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

import socket.model.SocketConnectModel
import socket.model.SocketRequestModel
import socket.model.SocketResponseModel
import socket.model.SocketSubmitModel

import java.net.URI

/**
 * The wallet's side of a DApp session. A scanned connection QR ("wc-…//" and base64 JSON with
 * project_id, bridge (the session's WebSocket address) and meta) opens a WebSocket to the bridge;
 * the wallet introduces itself with its public key (and certificate), then each SocketRequestModel
 * that arrives goes to the listener and each answer goes back as a SocketSubmitModel. A DApp page
 * inside the app's WebView talks through the JS interface instead: it posts the same requests and
 * reads the answers back.
 */
class WalletConnect private constructor(context: Context) {

    companion object {
        @Volatile
        private var instance: WalletConnect? = null

        @JvmStatic
        fun getInstance(context: Context): WalletConnect =
            instance ?: synchronized(this) {
                instance ?: WalletConnect(context.applicationContext).also { instance = it }
            }
    }

    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var socket: WebSocketClient? = null
    private var projectId: String? = null

    /** Answers for the page in the WebView, oldest first. */
    private val pageReplies = ArrayList<String>()

    /** Whether the last request came from the page rather than the bridge. */
    @Volatile
    private var pageAsked = false

    fun connect(qrData: String, publicKey: String?, listener: WalletConnectListener) {
        connectWithCertificate(qrData, publicKey, listener, null)
    }

    fun connectWithCertificate(qrData: String, publicKey: String?, listener: WalletConnectListener, certificate: String?) {
        try {
            val json = JsonParser.parseString(
                String(Base64.decode(qrData.split("//")[1], Base64.DEFAULT), Charsets.UTF_8)
            ).asJsonObject
            projectId = json.get("project_id")?.asString
            val bridge = json.get("bridge").asString

            socket?.close()
            socket = object : WebSocketClient(URI(bridge)) {
                override fun onOpen(handshakedata: ServerHandshake?) {
                    val hello = JsonObject()
                    hello.addProperty("public", publicKey)
                    if (certificate != null) hello.addProperty("certificate", certificate)
                    send(gson.toJson(SocketConnectModel(hello, projectId)))
                    mainHandler.post { listener.onConnected() }
                }

                override fun onMessage(message: String?) {
                    if (message != null) {
                        pageAsked = false
                        deliver(message, listener)
                    }
                }

                override fun onClose(code: Int, reason: String?, remote: Boolean) {
                    mainHandler.post { listener.onDisconnected() }
                }

                override fun onError(ex: Exception?) {
                    DebugLog.log("WalletConnect: " + ex?.message)
                }
            }
            socket?.connect()
        } catch (e: Exception) {
            DebugLog.log("WalletConnect: " + e.message)
            mainHandler.post { listener.onDisconnected() }
        }
    }

    /**
     * The object a WebView adds under a name ("AndroidFunction"); the page calls its methods.
     */
    fun createJsInterface(listener: WalletConnectListener, publicKey: String?): Any = JsInterface(listener, publicKey)

    inner class JsInterface(private val listener: WalletConnectListener, private val publicKey: String?) {

        @JavascriptInterface
        fun getPublicKey(): String = publicKey ?: ""

        /** A request in the bridge's form: {type, client{project_id, meta, network}, data}. */
        @JavascriptInterface
        fun request(message: String) {
            pageAsked = true
            deliver(message, listener)
        }

        /** The oldest answer not read yet, or "" when there is none. */
        @JavascriptInterface
        fun getResponse(): String = synchronized(pageReplies) {
            if (pageReplies.isEmpty()) "" else pageReplies.removeAt(0)
        }
    }

    /**
     * Answers one request of the DApp where it came from: the page's answer waits for the page, the
     * bridge's goes over the bridge.
     */
    fun sendMessage(
        projectId: String,
        data: JsonRequestBody?,
        type: String,
        status: String,
        isSuccess: Boolean,
        listener: WalletConnectListener
    ) {
        val response = SocketResponseModel(
            if (status.isNotEmpty()) status else if (isSuccess) "success" else "fail",
            null,
            type,
            data?.toString()
        )
        val reply = gson.toJson(SocketSubmitModel(response, projectId))
        val open = socket
        if (pageAsked || open == null) {
            synchronized(pageReplies) { pageReplies.add(reply) }
        } else if (open.isOpen) {
            open.send(reply)
        } else {
            // The bridge has gone: the screen shows the session as ended.
            mainHandler.post { listener.onDisconnected() }
        }
    }

    private fun deliver(message: String, listener: WalletConnectListener) {
        try {
            val request = gson.fromJson(message, SocketRequestModel::class.java)
            val type = request.type ?: return
            val data = request.data
            val text = if (data is String) data else if (data != null) gson.toJson(data) else "{}"
            val project = request.client?.projectId ?: projectId ?: ""
            val network = request.client?.network
            mainHandler.post { listener.onRequestListener(project, type, text, network) }
        } catch (e: Exception) {
            DebugLog.log("WalletConnect: " + e.message)
        }
    }
}
