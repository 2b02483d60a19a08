package co.prirovel.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JSInterface {

	private JavascriptExternalListener externalListener = null; 
    private Context mContext = null;
	
    /** Instantiate the interface and set the context */
    public JSInterface(Context ctx) {
        mContext = ctx; 
    }
    
    /** Output the name of the interface */
    public String toString() {
    	return "androidbridge";
    }
    
    /** Set the javascript external listener */
    public void setJavascriptExternalListener(JavascriptExternalListener externalListener) {
    	this.externalListener = externalListener;
    }
    
    /** Open a URL */
    @JavascriptInterface
    public void openUrl(String[] message) {
    	Log.i("openUrl", "called");
    	
    	// Extract url and try to open it
    	String url			= getFirstArg(message);
    	try {
    		Intent i = new Intent(Intent.ACTION_VIEW);
    		i.setData(Uri.parse(url));
    		mContext.startActivity(i);
    	} catch (Exception e) {
    	}
    }

    /** Close */
    @JavascriptInterface
    public void close(String[] message) {
    	Log.i("close", "called");
    	
    	if(externalListener != null)
    		externalListener.onClose();
    }

    
    /** Helper functions */
    private String getFirstArg(String[] args) {
    	return args.length > 0 ? args[0] : null;
    }
}
