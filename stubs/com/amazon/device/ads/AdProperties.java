// Stand-in for Amazon Mobile Ads (not served): properties of a loaded ad (none load here).
package com.amazon.device.ads;

public class AdProperties {
}
