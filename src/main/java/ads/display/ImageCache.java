/*
 * Caches images by URL in a memory LRU of up to 8 MB and as PNG files in a cache subfolder. get
 * looks in memory, then on disk, putting a decoded file back into memory, and answers through the
 * callback; put writes both. A file is named by the hex hash of its URL.
 */
package ads.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SDK's images by URL: in memory, and as files in the cache folder so that they outlive the
 * process.
 */
public class ImageCache {
    private final File folder;
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are weighed in bytes, so the 8 MB limit counts pixel memory, not images.
            return value.getByteCount();
        }
    };

    public interface ImageCallback {
        void onLoaded(Bitmap bitmap);

        void onMiss();
    }

    public ImageCache(Context context) {
        folder = new File(context.getCacheDir(), "color_tv_images");
        folder.mkdirs();
    }

    public boolean contains(String url) {
        // True for a file on disk even after memory has evicted the image, since get can still
        // decode it from there.
        return memory.get(url) != null || fileOf(url).exists();
    }

    /** Marks the image's file as just used. */
    public void refresh(String url) {
        fileOf(url).setLastModified(System.currentTimeMillis());
    }

    public void get(String url, ImageCallback callback) {
        Bitmap bitmap = memory.get(url);
        if (bitmap == null && fileOf(url).exists()) {
            bitmap = BitmapFactory.decodeFile(fileOf(url).getPath());
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
        }
        if (bitmap != null) {
            callback.onLoaded(bitmap);
        } else {
            callback.onMiss();
        }
    }

    public void put(String url, Bitmap bitmap) throws IOException {
        memory.put(url, bitmap);
        FileOutputStream out = new FileOutputStream(fileOf(url));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private File fileOf(String url) {
        // For example, a URL whose hashCode is 255 maps to ff.png; a negative hash gives eight hex
        // digits.
        return new File(folder, Integer.toHexString(url.hashCode()) + ".png");
    }
}
