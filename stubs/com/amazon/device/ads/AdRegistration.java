// Stand-in for Amazon Mobile Ads (not served): keeps the app key that loads are made under.
package com.amazon.device.ads;

public class AdRegistration {
    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }
}
