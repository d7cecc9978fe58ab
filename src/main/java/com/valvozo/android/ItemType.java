package com.valvozo.android;

/**
 * The kind of a placement's response (its "type").
 */
public enum ItemType {
    ENGAGEMENT, INTERSTITIAL, VIDEO, FEATURED, DISCOVERY_CENTER, RECOMMENDATION_CENTER
}
