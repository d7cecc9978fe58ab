// Stand-in for Amazon Mobile Ads (not served): an ad that a listener is told about.
package com.amazon.device.ads;

public interface Ad {
}
