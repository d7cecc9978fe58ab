// Stand-in for Amazon Mobile Ads (not served): the reason a load failed.
package com.amazon.device.ads;

public class AdError {
}
