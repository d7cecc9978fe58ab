// Stand-in for AppCoins billing helpers (not served): the binder handed over when no wallet is
// installed.
package com.appcoins.sdk.billing.helpers;

import android.os.Binder;

public class IBinderWalletNotInstalled extends Binder {
}
