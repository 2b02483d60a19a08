/*
 * Callback that JSInterface.close invokes, if a listener is set, when JavaScript calls close.
 */
package co.prirovel.webview;

public interface JavascriptExternalListener {
   	// Close
   	void onClose();
}
