// Stand-in for the Amazon WebView SDK (not served): an empty view that renders nothing and runs
// no JavaScript.
package com.amazon.android.webkit;

import android.content.Context;
import android.view.View;

public class AmazonWebView extends View {
    private final AmazonWebSettings settings = new AmazonWebSettings();

    public AmazonWebView(Context context) {
        super(context);
    }

    public AmazonWebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
    }

    public void addJavascriptInterface(Object object, String name) {
    }
}
