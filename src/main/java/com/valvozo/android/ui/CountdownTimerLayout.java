/*
 * Draws a ring that sweeps clockwise from the top in proportion to progress over totalMillis, with
 * the whole seconds left or a close mark in its centre. setTotalMillis restarts the countdown,
 * setProgress advances it unless paused, and complete jumps straight to full. Every state change
 * calls invalidate so onDraw reads the new fields.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills as a countdown runs, with the seconds left in its middle; once complete it
 * shows a close mark. While paused it ignores progress.
 */
public class CountdownTimerLayout extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int totalMillis;
    private int progress;
    private boolean paused;
    private boolean completed;

    public CountdownTimerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(6);
        ring.setColor(Color.WHITE);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(28);
    }

    public void setTotalMillis(int totalMillis) {
        this.totalMillis = totalMillis;
        this.progress = 0;
        this.completed = false;
        invalidate();
    }

    public void setProgress(int millis) {
        if (!paused) {
            // Clamped so an overshooting tick fills the ring without going past it.
            progress = Math.min(millis, totalMillis);
            invalidate();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Not blocked by pause, so a paused timer can still be completed.
     */
    public void complete() {
        progress = totalMillis;
        completed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the arc by the stroke width so the stroke is not cut off at the view's edges.
        float inset = ring.getStrokeWidth();
        RectF bounds = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        // With totalMillis at zero the ring is drawn full, which avoids dividing by zero.
        float sweep = totalMillis > 0 ? 360f * progress / totalMillis : 360f;
        canvas.drawArc(bounds, -90, sweep, false, ring);
        // Rounds the seconds up: 1500 ms left gives (1500 + 999) / 1000 = 2, 1000 ms gives 1, and
        // 0 ms gives 0.
        String label = completed ? "X" : Integer.toString((totalMillis - progress + 999) / 1000);
        // Shifting by half of ascent plus descent centres the glyphs vertically rather than
        // placing the baseline at the centre.
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f - (text.ascent() + text.descent()) / 2, text);
    }
}
