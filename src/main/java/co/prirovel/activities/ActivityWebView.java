package co.prirovel.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.webview.JSInterface;
import co.prirovel.webview.JavascriptExternalListener;

/**
 * Shows the web page of the "url" extra under the "title" extra; the page's script can open links
 * outside and close the screen through the "androidbridge" interface.
 */
public class ActivityWebView extends ActivityBase {
    WebView webView;

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_web_view);
        setupToolbar();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getPageTitle());

        webView = (WebView) findViewById(R.id.wv);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        JSInterface jsInterface = new JSInterface(this);
        jsInterface.setJavascriptExternalListener(new JavascriptExternalListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        webView.addJavascriptInterface(jsInterface, jsInterface.toString());

        webView.loadUrl(getPageUrl());
    }
}
