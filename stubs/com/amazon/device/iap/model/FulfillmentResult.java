// Stand-in for the Amazon In-App Purchasing SDK (not served): how a purchase was fulfilled.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
