// Stand-in for AppCoins billing helpers (not served): the wallet counts as installed when its
// package is.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

public class WalletUtils {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static boolean hasWalletInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.appcoins.wallet", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
