// Stand-in for the Amazon In-App Purchasing SDK (not served): user data (never asked for here).
package com.amazon.device.iap.model;

public class UserDataResponse {
}
