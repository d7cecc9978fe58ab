// Stand-in for the Amazon WebView SDK (not served): hands out the one stand-in factory.
package com.amazon.android.webkit;

public class AmazonWebKitFactories {
    private static final AmazonWebKitFactory DEFAULT = new AmazonWebKitFactory();

    public static AmazonWebKitFactory getDefaultFactory() {
        return DEFAULT;
    }
}
