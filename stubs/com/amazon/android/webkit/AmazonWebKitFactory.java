// Stand-in for the Amazon WebView SDK (not served): no render process; initialising does nothing.
package com.amazon.android.webkit;

import android.content.Context;

public class AmazonWebKitFactory {
    private final AmazonCookieManager cookieManager = new AmazonCookieManager();

    public boolean isRenderProcess(Context context) {
        return false;
    }

    public void initialize(Context context) {
    }

    public AmazonCookieManager getCookieManager() {
        return cookieManager;
    }

    public void initializeWebView(AmazonWebView webView, int flags, boolean privateBrowsing, Object options) {
    }
}
