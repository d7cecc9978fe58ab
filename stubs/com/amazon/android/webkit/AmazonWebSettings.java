// Stand-in for the Amazon WebView SDK (not served): accepts the settings and ignores them.
package com.amazon.android.webkit;

public class AmazonWebSettings {
    public void setJavaScriptEnabled(boolean on) { }
    public void setDatabaseEnabled(boolean on) { }
    public void setDomStorageEnabled(boolean on) { }
    public void setAllowContentAccess(boolean on) { }
    public void setAllowFileAccess(boolean on) { }
    public void setAllowFileAccessFromFileURLs(boolean on) { }
    public void setAllowUniversalAccessFromFileURLs(boolean on) { }
    public void setAppCachePath(String path) { }
    public void setAppCacheEnabled(boolean on) { }
}
