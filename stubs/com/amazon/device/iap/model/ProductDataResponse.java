// Stand-in for the Amazon In-App Purchasing SDK (not served): product data (never asked for here).
package com.amazon.device.iap.model;

public class ProductDataResponse {
}
