package ads.display;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Videos kept in a folder of the cache, by URL.
 */
public class VideoCache {
    private final File folder;

    VideoCache(Context context, String name) {
        folder = new File(context.getCacheDir(), name);
        folder.mkdirs();
    }

    /**
     * @return The video's file, or null when it is not cached
     */
    public File getCachedFile(String url) {
        File file = fileOf(url);
        return file.exists() ? file : null;
    }

    /** Downloads the video into the cache. */
    public File cache(String url) throws IOException {
        return FileUtils.downloadFile(folder, url, fileOf(url).getName());
    }

    private File fileOf(String url) {
        return new File(folder, Integer.toHexString(url.hashCode()));
    }
}
