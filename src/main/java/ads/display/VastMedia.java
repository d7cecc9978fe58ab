/*
 * Holds one media file's URL, type and bitrate, all fixed when the object is built.
 */
package ads.display;

/**
 * One media file of a VAST ad.
 */
public class VastMedia {
    private final String url;
    private final String type;
    private final int bitrate;

    public VastMedia(String url, String type, String bitrate) {
        this.url = url;
        this.type = type;
        // Stays 0 when the bitrate is null or not a whole number, such as "800kbps", because
        // parseInt throws NumberFormatException in both cases.
        int rate = 0;
        try {
            rate = Integer.parseInt(bitrate);
        } catch (NumberFormatException ignored) {
        }
        this.bitrate = rate;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getBitrate() {
        return bitrate;
    }
}
