/*
 * Loads images through a shared ImageCache in two ways. Batch methods prefetch a list of URLs on
 * the network thread, keep a per-key countdown in pendingCounts and call the batch callback once
 * every entry has finished, whether it loaded or not. Single-image methods ask the cache first,
 * download on a miss, cache the result and post either the bitmap or an error to the main thread.
 * All background and UI work goes through the TaskDispatcher.
 */
package ads.display;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.valvozo.android.SdkGraph;

public class ImageLoader {

    /**
     * This field is static, so every constructor call replaces the cache used by all instances.
     */
    private static ImageCache imageCache;
    private final TaskDispatcher dispatcher;
    /**
     * Holds the count of images still pending for each batch key: the placement, or the placement
     * plus tag for ad images.
     */
    private ConcurrentHashMap<String, AtomicInteger> pendingCounts;

    public ImageLoader(ImageCache imageCache, TaskDispatcher dispatcher) {
        ImageLoader.imageCache = imageCache;
        this.dispatcher = dispatcher;

        pendingCounts = new ConcurrentHashMap<>();
    }

    public void loadAllImages(String placement, List<String> imageUrls, final ImageBatchCallback callback) {
        if (imageUrls == null || imageUrls.isEmpty()) {
            callback.onComplete();
            return;
        }

        // The counter is set to the full list size before any task runs, so empty URLs that are
        // counted down at once cannot reach zero early. Example: three URLs with one empty: 3
        // becomes 2 right away, and the two downloads bring it to 0, firing onComplete once. A new
        // batch with the same key replaces the counter.
        pendingCounts.put(placement, new AtomicInteger(imageUrls.size()));

        for (final String image : imageUrls) {
            if (!TextUtils.isEmpty(image)) {
                loadImageAsync(placement, image, callback);

            } else {
                countDownAndNotify(placement, callback);
            }
        }
    }

    public void loadAdImages(ResponseItem item, String tag, ImageBatchCallback callback) {
        if (item.getItems().isEmpty()) {
            callback.onComplete();
            return;
        }

        // The tag is both the JSON field read from each card and the key suffix, so batches for
        // different tags of one placement count separately; placement "main" with tag "image"
        // gives the key "mainimage".
        String key = item.getPlacement() + tag;
        pendingCounts.put(key, new AtomicInteger(item.getItems().size()));

        for (ResponseItem.ContentCard content : item.getItems()) {
            String imageUrl = content.getJson().optString(tag);
            if (!TextUtils.isEmpty(imageUrl)) {
                loadImageAsync(key, imageUrl, callback);
            } else {
                countDownAndNotify(key, callback);
            }
        }
    }

    private void loadImageAsync(final String key, final String url, final ImageBatchCallback callback) {
        dispatcher.execute(TaskDispatcher.ThreadType.NETWORK, new Runnable() {

            @Override
            public void run() {
                // A URL that is already cached is only refreshed. A failed download is not cached,
                // yet it still counts down, so the batch completes whether or not its images
                // loaded.
                if (!imageCache.contains(url)) {
                    Bitmap bitmap = SdkGraph.Holder.getInstance().getHttpRequester().downloadBitmap(url);
                    if (bitmap != null) {
                        cacheBitmap(url, bitmap);
                    }
                } else {
                    imageCache.refresh(url);
                }

                countDownAndNotify(key, callback);
            }

        });
    }

    private void countDownAndNotify(String key, ImageBatchCallback callback) {
        // When there is no counter for the key, for instance because the batch already finished
        // and was removed, the callback fires straight away.
        AtomicInteger count = pendingCounts.get(key);
        if (count != null) {
            if (count.decrementAndGet() == 0 && callback != null) {
                pendingCounts.remove(key);
                callback.onComplete();
            }
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    public void loadImage(final String url, final ImageView view, final ImageLoadListener listener) {
        // Requests garbage collection before decoding a new bitmap; the runtime treats this only
        // as a hint.
        System.gc();
        // A cache hit shows the bitmap. A miss downloads it on the network thread and then caches
        // and shows it, or reports onError if the download gives null.
        ImageCache.ImageCallback callback = new ImageCache.ImageCallback() {

            @Override
            public void onLoaded(Bitmap bitmap) {
                showBitmap(bitmap, view, listener);
            }

            @Override
            public void onMiss() {
                dispatcher.execute(TaskDispatcher.ThreadType.NETWORK, new Runnable() {

                    @Override
                    public void run() {
                        Bitmap bitmap = SdkGraph.Holder.getInstance().getHttpRequester().downloadBitmap(url);
                        if (bitmap != null) {
                            cacheBitmap(url, bitmap);
                            showBitmap(bitmap, view, listener);
                        } else {
                            notifyFailed(listener);
                        }
                    }

                });
            }

        };
        imageCache.get(url, callback);
    }

    public void loadScaledImage(final String url, final ImageView view, final ImageLoadListener listener, final int resizeTo) {
        System.gc();
        ImageCache.ImageCallback callback = new ImageCache.ImageCallback() {

            @Override
            public void onLoaded(Bitmap bitmap) {
                showBitmap(bitmap, view, listener);
            }

            @Override
            public void onMiss() {
                dispatcher.execute(TaskDispatcher.ThreadType.NETWORK, new Runnable() {

                    @Override
                    public void run() {
                        Bitmap bitmap = SdkGraph.Holder.getInstance().getHttpRequester().downloadBitmap(url);
                        if (bitmap != null) {
                            // Width becomes resizeTo and height keeps the aspect ratio;
                            // multiplying before dividing keeps integer precision. Example:
                            // 1000x500 with resizeTo 400 gives a height of 400*500/1000 = 200.
                            int newHeight = resizeTo * bitmap.getHeight() / bitmap.getWidth();
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, resizeTo, newHeight, false);
                            // the source comes back unchanged when it already has the target size
                            if (scaled != bitmap) {
                                bitmap.recycle();
                            }
                            // The scaled bitmap is cached under the plain URL, so later lookups of
                            // that URL by any method get the scaled copy.
                            cacheBitmap(url, scaled);
                            showBitmap(scaled, view, listener);
                        } else {
                            notifyFailed(listener);
                        }
                    }

                });
            }

        };
        imageCache.get(url, callback);
    }

    public void loadImageInto(String url, ImageView view) {
        loadImage(url, view, null);
    }

    private void showBitmap(final Bitmap bitmap, final ImageView view, final ImageLoadListener listener) {
        // Views are touched only on the main thread; with a null view the listener still hears
        // onSuccess.
        dispatcher.execute(TaskDispatcher.ThreadType.MAIN, new Runnable() {

            @Override
            public void run() {
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }

                if (listener != null) {
                    listener.onSuccess();
                }
            }

        });
    }

    private void notifyFailed(final ImageLoadListener listener) {
        dispatcher.execute(TaskDispatcher.ThreadType.MAIN, new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onError();
                }
            }

        });
    }

    private void cacheBitmap(String id, Bitmap bitmap) {
        try {
            // A failed cache write is ignored, and the callers still show the bitmap.
            imageCache.put(id, bitmap);
        } catch (IOException ignored) {
        }
    }

    /**
     * This is a class with empty methods rather than an interface, so callers override only the
     * events they need.
     */
    public static class ImageLoadListener {

        public void onSuccess() {
        }

        public void onError() {
        }

    }

    public interface ImageBatchCallback {

        void onComplete();

    }

}
