package ads.display;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valvozo.android.SdkCallbacks;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.ui.CardType;

public class AdClickHandler {

    /**
     * Recommended videos are handled as content clicks. Ad items of type APPSTORE or CONTENT open
     * through the ad service. Other Ad items go to the listener and are dropped when it is null.
     * Any other item type is ignored.
     */
    public static void handleClick(Activity activity, View v, ResponseItem.ContentCard item, ClickListener listener) {
        CardType type = item.getItemType();
        if (item instanceof RecommendationItem.RecommendedVideo) {
            handleContentClick(activity, (RecommendationItem.RecommendedVideo) item);

        } else if (item instanceof AdItem.Ad) {
            if (type == CardType.APPSTORE || type == CardType.CONTENT) {
                openAppstoreAd(activity, (AdItem.Ad) item);

            } else if (listener != null) {
                listener.onAdClicked(v, (AdItem.Ad) item);
            }
        }
    }

    private static void handleContentClick(Activity activity, RecommendationItem.RecommendedVideo content) {
        Logger.info("Content with video id: " + content.getPartnerVideoId() + " has been clicked");
        SdkCallbacks.fireRecommendedVideoClickedEvent(content);

        // Only URLs that do not start with "http" are opened here. The activity is finished in
        // every case.
        if (!TextUtils.isEmpty(content.getUrl()) && !content.getUrl().startsWith("http")) {
            SdkGraph.Holder.getInstance().getAdService().openUrl(content.getUrl(), activity);
        }

        activity.finish();
    }

    private static void openAppstoreAd(Activity activity, AdItem.Ad ad) {
        SdkGraph.Holder.getInstance().getAdService().openAd(activity, ad);
    }

    public interface ClickListener {

        void onAdClicked(View v, AdItem.Ad content);

    }

}
