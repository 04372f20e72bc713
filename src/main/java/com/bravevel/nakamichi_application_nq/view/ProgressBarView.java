/*
 * Draws a dark gray track over the whole 270-degree sweep and a blue arc over the share
 * progress/max of it, in a square centred in the view. Both setters store their value and
 * invalidate, so any range handling happens in onDraw.
 */
package com.bravevel.nakamichi_application_nq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress drawn as an arc of 270 degrees from the lower left, clockwise, the sweep of the knob it
 * surrounds.
 */
public class ProgressBarView extends View {

    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final float STROKE_WIDTH = 8;

    private int max = 100;
    private int progress;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(STROKE_WIDTH);
        trackPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setColor(0xFF00BFFF);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the square shrinks by the stroke width to keep the
        // stroke inside the view: a 100 by 80 view gives size 72, left 14, top 4.
        float size = Math.min(getWidth(), getHeight()) - STROKE_WIDTH;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arcBounds.set(left, top, left + size, top + size);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        if (max > 0) {
            // Clamped to 0..1: progress 150 of 100 sweeps all 270 degrees and a negative one
            // sweeps none; a max of zero or less skips the division and shows the bare track.
            float rate = Math.max(0, Math.min(1, (float) progress / max));
            canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * rate, false, progressPaint);
        }
    }
}
