package ads.display;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Where a video plays from, and whether it can.
 */
public class VideoUtils {

    /**
     * @return The cached file when there is one, else the URL to stream
     */
    public static Uri getVideoUri(String url, File cachedFile) {
        return cachedFile != null && cachedFile.exists() ? Uri.fromFile(cachedFile) : Uri.parse(url);
    }

    /**
     * @return True for an existing file or a web URL
     */
    public static boolean canPlay(Context context, Uri uri) {
        return isPlayable(context, uri) || (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())));
    }

    /**
     * @return True for a video file that exists here
     */
    public static boolean isPlayable(Context context, Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) && new File(uri.getPath()).isFile();
    }
}
