/*
 * Called once the key-exchange WebView has had time to load.
 */
package app.webbridge;

public interface ReadyListener {

  public void onReady(WebViewKeyExchange webViewKeyExchange);

  }
