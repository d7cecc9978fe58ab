package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Description: Lets the user write fan mail about the app in their mail app.
 * Package: com.bravimex.apps.library
 */
public class FanmailHelper {

    public static void PresentFanmail(Activity activity, String appName) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, "Fan Mail for " + appName);
        activity.startActivity(Intent.createChooser(mail, "Send Fan Mail"));
    }
}
