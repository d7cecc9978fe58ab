package ads.display;

import com.valvozo.android.SdkGraph;

/**
 * One document of an ad's VAST chain as the player uses it: its media, impressions and tracking.
 * A document that could not be parsed (null) has none of them.
 */
public class VastWrapper {
    private final VastDocument document;

    public VastWrapper(VastDocument document) {
        this.document = document;
    }

    public VastMedia getMedia() {
        return document == null ? null : MediaFileSelector.select(document.getMediaFiles());
    }

    public void trackImpression() {
        if (document != null) {
            for (String url : document.getImpressionUrls()) {
                SdkGraph.Holder.getInstance().getAdService().requestUrl(url, new EventListener());
            }
        }
    }

    public void trackEvent(VastEvent event, EventListener listener) {
        if (document != null) {
            for (String url : document.getTrackingUrls(event)) {
                SdkGraph.Holder.getInstance().getAdService().requestUrl(url, listener);
            }
        }
    }
}
