package com.valvozo.android;

/**
 * Why the SDK could not deliver an ad.
 */
public class ColorTvError {
    public enum ErrorCode {
        INTERNAL_SERVER_ERROR, NO_ADS, NETWORK_ERROR
    }
}
