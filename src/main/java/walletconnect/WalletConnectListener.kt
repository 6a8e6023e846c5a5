package walletconnect

/**
 * What a WalletConnect session reports to its screen, always on the main thread: the bridge is
 * open, the bridge closed, or a DApp asked for something (projectId and actionType name the
 * request, data is its JSON text, network the network it is meant for).
 */
interface WalletConnectListener {
    fun onConnected()
    fun onDisconnected()
    fun onRequestListener(projectId: String, actionType: String, data: Any, network: String?)
}
