package com.bravevel.nakamichi_application_nq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cabin seen from above, front at the top, a speaker in each corner, and the listening position
 * that a drag moves. The position is kept as rates of the cabin (0..1 from the left and from the
 * front); moving it reports the rates and the delays that make every speaker's sound arrive at once.
 */
public class DelayView extends View {

    private static final float SOUND_SPEED = 343.0f;
    private static final float SAMPLE_RATE = 48000.0f;
    private static final float MARGIN = 24;

    private DelayViewListener listener;
    private float widthReal = 1;
    private float heightReal = 1;
    private float rateX = 0.5f;
    private float rateY = 0.5f;
    private boolean created;
    private final RectF cabin = new RectF();
    private final Paint cabinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speakerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DelayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cabinPaint.setStyle(Paint.Style.STROKE);
        cabinPaint.setStrokeWidth(3);
        cabinPaint.setColor(Color.GRAY);
        speakerPaint.setColor(Color.LTGRAY);
        positionPaint.setColor(0xFFFF4040);
        positionPaint.setStrokeWidth(2);
    }

    public void setDelayViewListener(DelayViewListener listener) {
        this.listener = listener;
    }

    /**
     * Cabin width in metres, left to right.
     */
    public void setWidthReal(float widthReal) {
        this.widthReal = widthReal;
        invalidate();
    }

    /**
     * Cabin length in metres, front to rear.
     */
    public void setHeightReal(float heightReal) {
        this.heightReal = heightReal;
        invalidate();
    }

    public float getCenterX() {
        return getWidth() / 2.0f;
    }

    public float getCenterY() {
        return getHeight() / 2.0f;
    }

    /**
     * Moves the position to a point of the view in pixels, kept inside the cabin, and reports it.
     */
    public void moveTo(float x, float y) {
        updateCabin();
        rateX = Math.max(0, Math.min(1, (x - cabin.left) / cabin.width()));
        rateY = Math.max(0, Math.min(1, (y - cabin.top) / cabin.height()));
        invalidate();
        if (listener != null) {
            listener.onRateChanged(rateX, rateY);
            listener.onSamplesChanged(getSamples());
        }
    }

    /**
     * Places the position without reporting it.
     */
    public void setRate(float rateX, float rateY) {
        this.rateX = rateX;
        this.rateY = rateY;
        invalidate();
    }

    /**
     * The middle of the cabin.
     */
    public void setDefaultPosition() {
        moveTo(getCenterX(), getCenterY());
    }

    public void refresh() {
        invalidate();
    }

    /**
     * The farthest speaker gets no delay; each nearer one waits for the sound of the farthest.
     */
    private int[] getSamples() {
        float x = rateX * widthReal;
        float y = rateY * heightReal;
        float[] distances = new float[]{
                (float) Math.hypot(x, y),
                (float) Math.hypot(widthReal - x, y),
                (float) Math.hypot(x, heightReal - y),
                (float) Math.hypot(widthReal - x, heightReal - y)
        };
        float farthest = 0;
        for (int i = 0; i < distances.length; i++) {
            farthest = Math.max(farthest, distances[i]);
        }
        int[] samples = new int[distances.length];
        for (int i = 0; i < distances.length; i++) {
            samples[i] = Math.round((farthest - distances[i]) / SOUND_SPEED * SAMPLE_RATE);
        }
        return samples;
    }

    /**
     * The cabin keeps its real proportions, centred in the view.
     */
    private void updateCabin() {
        float width = getWidth() - 2 * MARGIN;
        float height = getHeight() - 2 * MARGIN;
        if (width * heightReal > height * widthReal) {
            width = height * widthReal / heightReal;
        } else {
            height = width * heightReal / widthReal;
        }
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        cabin.set(left, top, left + width, top + height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!created && w > 0 && h > 0) {
            created = true;
            if (listener != null) {
                listener.onDelayViewCreated();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateCabin();
        canvas.drawRect(cabin, cabinPaint);
        float radius = MARGIN / 2;
        canvas.drawCircle(cabin.left, cabin.top, radius, speakerPaint);
        canvas.drawCircle(cabin.right, cabin.top, radius, speakerPaint);
        canvas.drawCircle(cabin.left, cabin.bottom, radius, speakerPaint);
        canvas.drawCircle(cabin.right, cabin.bottom, radius, speakerPaint);
        float x = cabin.left + rateX * cabin.width();
        float y = cabin.top + rateY * cabin.height();
        canvas.drawLine(cabin.left, y, cabin.right, y, positionPaint);
        canvas.drawLine(x, cabin.top, x, cabin.bottom, positionPaint);
        canvas.drawCircle(x, y, radius, positionPaint);
    }
}
