/*
 * Static helpers that animate views. Scale and width use the older Animation API with fill-after,
 * so the end state stays applied. Colour changes use ValueAnimator with ArgbEvaluator over a fixed
 * 250 ms and push each frame's colour to the view. fadeImage uses a linear AlphaAnimation. Each
 * call starts its animation at once and keeps no reference to it.
 */
package ads.display;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewAnimations {

    public static void animateScaleWithListener(View view, float from, float to, int durationMillis, Animation.AnimationListener listener) {
        ScaleAnimation scale = createScaleAnimation(from, to, durationMillis);
        scale.setAnimationListener(listener);
        view.startAnimation(scale);
    }

    public static void animateScale(View view, float from, float to, int durationMillis) {
        Animation scale = createScaleAnimation(from, to, durationMillis);
        view.startAnimation(scale);
    }

    @NonNull
    private static ScaleAnimation createScaleAnimation(float from, float to, int durationMillis) {
        // Scales both axes by the same factors around the view's centre (pivot 0.5 of its own
        // size). As a view Animation it changes only how the view is drawn, not its layout size.
        ScaleAnimation scale = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setInterpolator(new DecelerateInterpolator());
        scale.setDuration(durationMillis);
        // Fill-after keeps the final scale on screen once the animation ends, instead of snapping
        // back.
        scale.setFillEnabled(true);
        scale.setFillAfter(true);
        return scale;
    }

    public static void animateWidth(final View view, final int width, int durationMillis, Animation.AnimationListener listener) {

        Animation widthAnim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Unlike the scale animation, this changes the real layout width on each frame,
                // growing from 0 to width whatever the starting width was: width 300 at
                // interpolated time 0.5 gives 150. The view must already have layout params.
                params.width = (int) (width * interpolatedTime);
                view.requestLayout();
            }

        };
        widthAnim.setDuration(durationMillis);
        widthAnim.setFillEnabled(true);
        widthAnim.setFillAfter(true);
        widthAnim.setAnimationListener(listener);
        view.startAnimation(widthAnim);
    }

    public static void animateBackgroundColor(int from, final int to, final View view) {
        // ArgbEvaluator blends alpha, red, green and blue separately; the values come back boxed,
        // hence the Integer cast.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimator.setDuration(250);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimator.start();
    }

    public static void animateTextColor(int from, final int to, final TextView textView) {
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimator.setDuration(250);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                textView.setTextColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimator.start();
    }

    public static void fadeImage(int from, int to, ImageView view, long durationMillis) {
        // The int alphas are widened to float, so only whole values such as 0 and 1 can be given,
        // for example 0 to 1 for a fade-in.
        Animation fade = new AlphaAnimation(from, to);
        fade.setDuration(durationMillis);
        fade.setFillAfter(true);
        fade.setFillEnabled(true);
        fade.setInterpolator(new LinearInterpolator());
        view.startAnimation(fade);
    }

    public static void tintImage(int from, final int to, final ImageView view, final Drawable drawable) {
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimator.setDuration(250);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                // mutate gives this drawable its own state, so the filter does not tint other
                // views that share the same drawable resource. MULTIPLY scales the drawable's
                // pixels by the colour, so white areas take on the colour exactly.
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                view.setImageDrawable(drawable);
            }

        });
        colorAnimator.start();
    }

    public static void tintBackground(int from, final int to, final View view, final Drawable drawable) {
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimator.setDuration(250);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                // Applies the same per-frame tint as tintImage, but to the background instead of
                // the image.
                view.setBackground(drawable);
            }

        });
        colorAnimator.start();
    }

}
