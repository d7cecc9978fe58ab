// Stand-in for AppCoins billing helpers (not served). Nothing is ever bought: the user owns no
// items, and a buy request answers "user cancelled" with no buy intent.
package com.appcoins.sdk.billing.helpers;

import android.os.Bundle;
import android.os.IBinder;

import com.appcoins.billing.AppcoinsBilling;

import java.util.ArrayList;

public class AppcoinsBillingStubHelper implements AppcoinsBilling {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    public static class Stub {
        public static AppcoinsBilling asInterface(IBinder binder) {
            return new AppcoinsBillingStubHelper();
        }
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", RESULT_OK);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        return owned;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }
}
