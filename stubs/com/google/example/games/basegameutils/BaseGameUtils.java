// Stand-in for the Play Games sample helpers (not served): failures are shown in a plain dialog;
// nothing can be resolved, since sign-in is not available here.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        new AlertDialog.Builder(activity).setMessage(errorDescription).setNeutralButton(android.R.string.ok, null).show();
    }

    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, String fallbackErrorMessage) {
        return false;
    }
}
