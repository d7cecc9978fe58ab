package ads.display;

/**
 * The VAST tracking events of a linear ad, named as in VAST's Tracking "event" attribute.
 */
public enum VastEvent {
    start, firstQuartile, midpoint, thirdQuartile, complete, close
}
