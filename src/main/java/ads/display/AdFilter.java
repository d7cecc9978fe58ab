/*
 * Trims ad responses in place before they are shown. filterByType runs type-specific passes for
 * interstitial, engagement and discovery items and reports whether any entries are left.
 * removeInstalledApps drops app-store ads whose bundle id matches an installed package. Every pass
 * changes the AdItem through removeItem, reads the list size again on each turn of the loop, and
 * casts each entry to AdItem.Ad.
 */
package ads.display;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;

import com.valvozo.android.SdkRequestManager;
import com.valvozo.android.ui.CardType;

/**
 * Class is responsible for removing unappropriated content from responses
 */
public class AdFilter {

    /**
     * Removal is in place. The --i makes the loop look at slot i again, which after a removal
     * holds the next element. Every entry must be an AdItem.Ad, or the cast fails.
     */
    public static void removeInstalledApps(Context context, SdkRequestManager requestManager, AdItem item) throws JSONException {
        List<ResponseItem.ContentCard> list = item.getItems();
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            AdItem.Ad ad = (AdItem.Ad) list.get(i);
            if (isInstalledApp(context, requestManager, ad)) {
                item.removeItem(ad);
                --i;
            }
        }
    }

    /**
     * Fetches the full installed-package list on each call and compares each package name with the
     * ad's bundle id. Only APPSTORE cards can match; any other type returns false. On a match the
     * ad's status is reported as 4 through the request manager before true is returned.
     */
    public static boolean isInstalledApp(Context context, SdkRequestManager requestManager, AdItem.Ad ad) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedApps = packageManager.getInstalledPackages(0);
        if (CardType.APPSTORE == ad.getItemType()) {
            for (int i = 0; i < installedApps.size(); ++i) {
                if (installedApps.get(i).packageName.equals(ad.getBundleId())) {
                    requestManager.reportAdStatus(ad, 4);
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean filterByType(AdItem item) throws JSONException {
        boolean isUseful = true;
        // Types other than these three keep isUseful true, so the item passes unfiltered.
        switch (item.getItemType()) {
            case INTERSTITIAL:
                isUseful = filterInterstitialAd(item);
                break;
            case ENGAGEMENT:
                isUseful = filterEngagementAd(item);
                break;
            case DISCOVERY_CENTER:
                isUseful = filterDiscoveryAd(item);
                break;
        }
        return isUseful;
    }

    /**
     * Drops entries with no type first, then entries with no click target; the result is true when
     * at least one entry remains.
     */
    private static boolean filterDiscoveryAd(AdItem item) throws JSONException {
        removeNoAction(item);
        removeEmptyEntries(item);
        return item.getItems().size() != 0;
    }

    private static void removeNoAction(AdItem item) throws JSONException {
        List<ResponseItem.ContentCard> list = item.getItems();
        for (int i = 0; i < list.size(); ++i) {
            AdItem.Ad ad = (AdItem.Ad) list.get(i);
            if (ad.getItemType() == null) {
                item.removeItem(ad);
                --i;
            }
        }
    }

    /**
     * Uses the same in-place removal as removeInstalledApps. An entry survives if any one of its
     * three click fields is non-empty. Example: [A with all three empty, B with only a click URL]:
     * at i=0 A is removed and i drops to -1, the next pass reads B at slot 0 and keeps it, leaving
     * size 1.
     */
    private static void removeEmptyEntries(AdItem item) throws JSONException {
        List<ResponseItem.ContentCard> list = item.getItems();
        for (int i = 0; i < list.size(); ++i) {
            AdItem.Ad ad = (AdItem.Ad) list.get(i);
            if (TextUtils.isEmpty(ad.getClickUrl()) && TextUtils.isEmpty(ad.getClickTracker()) && TextUtils.isEmpty(ad.getClickFallbackUrl())) {
                item.removeItem(ad);
                --i;
            }
        }
    }

    /**
     * Engagement and interstitial items share one rule: only entries with no click target are
     * removed, and the item is useful while any entry remains.
     */
    private static boolean filterEngagementAd(AdItem item) throws JSONException {
        removeEmptyEntries(item);
        return item.getItems().size() > 0;
    }

    private static boolean filterInterstitialAd(AdItem item) throws JSONException {
        removeEmptyEntries(item);
        return item.getItems().size() > 0;
    }

}
