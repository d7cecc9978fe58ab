/*
 * Produces a blurred, downscaled copy of a bitmap with RenderScript's intrinsic blur. blurBitmap
 * copies the source to ARGB_8888, shrinks it so neither side exceeds 512 pixels, blurs it and then
 * frees the RenderScript objects. run wraps this at radius 20 and hands the result to the callback
 * on whatever thread runs the task.
 */
package ads.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlurTask implements Runnable {

    private BlurCallback callback;
    private Context context;
    private Bitmap source;

    public BitmapBlurTask(Context context, Bitmap source, BlurCallback callback) {
        this.source = source;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Returns the smallest whole divisor that brings both sides down to at most reqSize. Example:
     * 1920x1080 with 512 tries 1, 2 and 3 (640 is still too wide) and stops at 4, giving 480x270.
     */
    private static int computeSampleSize(int imageWidth, int imageHeight, int reqSize) {
        int size = 1;
        while (imageWidth / size > reqSize || imageHeight / size > reqSize) {
            ++size;
        }
        return size;
    }

    public static Bitmap blurBitmap(Context context, Bitmap src, int radius) {
        Bitmap input;
        // The copy yields an ARGB_8888 bitmap, which matches the U8_4 element the blur script
        // uses; if copying throws, the unblurred source is returned.
        try {
            input = copyBitmap(src);
        } catch (Exception e) {
            e.printStackTrace();
            return src;
        }

        int sample = computeSampleSize(input.getWidth(), input.getHeight(), 512);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(input, input.getWidth() / sample, input.getHeight() / sample, false);

        RenderScript rs = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(tmpIn);
        script.setRadius(radius);

        script.forEach(tmpOut);
        // The blurred pixels overwrite the scaled bitmap, and that bitmap is the return value; the
        // source is not recycled here, only the intermediate copy.
        tmpOut.copyTo(inputBitmap);

        // From API 23 on, every RenderScript context of the process is released; on earlier
        // versions only this context is destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RenderScript.releaseAllContexts();
        } else {
            rs.destroy();
        }
        input.recycle();
        script.destroy();
        tmpOut.destroy();
        tmpIn.destroy();

        return inputBitmap;
    }

    private static Bitmap copyBitmap(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        dst.setPixels(pixels, 0, dst.getWidth(), 0, 0, dst.getWidth(), dst.getHeight());

        return dst;
    }

    @Override
    public void run() {
        Bitmap result = blurBitmap(context, source, 20);
        callback.onBlurred(result);
    }

    public interface BlurCallback {

        void onBlurred(Bitmap bmp);
    }
}
