// Stand-in for the AppCoins SDK utilities (not served): proof-of-attention and purchase events are
// not sent anywhere.
package com.appcoins;

import android.app.Activity;
import android.app.Application;

public class util {
    public static void startPOA(Application application, Activity activity) {
    }

    public static void addEventPurchaseIntent(String packageName, String sku) {
    }
}
