package ads.display;

import java.util.List;

/**
 * Picks the media file to play: an MP4 before other types, then the highest bitrate.
 */
public class MediaFileSelector {

    public static VastMedia select(List<VastMedia> files) {
        VastMedia best = null;
        for (VastMedia media : files) {
            if (best == null || rank(media) > rank(best)) {
                best = media;
            }
        }
        return best;
    }

    private static long rank(VastMedia media) {
        return ("video/mp4".equals(media.getType()) ? 1L << 32 : 0) + media.getBitrate();
    }
}
