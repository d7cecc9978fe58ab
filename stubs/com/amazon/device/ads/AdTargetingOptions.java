// Stand-in for Amazon Mobile Ads (not served): targeting for a load request.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
