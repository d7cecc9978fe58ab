// Stand-in for the Amazon WebView SDK (not served): an empty view that renders nothing and runs
// no JavaScript; it only remembers the last URL it was given.
package com.amazon.android.webkit;

import android.content.Context;
import android.view.View;

public class AmazonWebView extends View {
    private final AmazonWebSettings settings = new AmazonWebSettings();
    private String url;

    public AmazonWebView(Context context) {
        super(context);
    }

    public AmazonWebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addJavascriptInterface(Object object, String name) {
    }
}
