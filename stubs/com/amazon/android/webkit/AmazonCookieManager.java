// Stand-in for the Amazon WebView SDK (not served): keeps the accept-cookie setting only.
package com.amazon.android.webkit;

public class AmazonCookieManager {
    private boolean accept;

    public void setAcceptCookie(boolean accept) {
        this.accept = accept;
    }
}
