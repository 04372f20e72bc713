// Stand-in for the third-party knob library's KnobView, which no registry here serves: a plain
// knob (a circle and a pointer line) that a touch drag turns between its minimum and maximum angle.
package pro.usura.usuraknob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class KnobView extends View {

    // Angle 0 points to the lower left; the knob turns clockwise from there.
    private static final float ZERO_DIRECTION = 135;

    private float minAngle = 0;
    private float maxAngle = 270;
    private float currentAngle;
    private float lastTouchAngle;
    private KnobListener listener;
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bodyPaint.setColor(0xFF606060);
        pointerPaint.setColor(Color.WHITE);
        pointerPaint.setStrokeWidth(6);
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setListener(KnobListener listener) {
        this.listener = listener;
    }

    public float getMinAngle() {
        return minAngle;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    /**
     * Sets the position only: no callback and no redraw.
     */
    public void setCurrentAngle(float angle) {
        currentAngle = angle;
    }

    private float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2.0f, event.getX() - getWidth() / 2.0f));
    }

    /**
     * The knob turns by the angle the finger travels around its centre, held between the minimum
     * and the maximum.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchAngle = touchAngle(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = touchAngle(event);
                float delta = angle - lastTouchAngle;
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastTouchAngle = angle;
                float next = Math.max(minAngle, Math.min(maxAngle, currentAngle + delta));
                if (next != currentAngle) {
                    currentAngle = next;
                    invalidate();
                    if (listener != null) {
                        listener.onAngleChanged(currentAngle);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        float radius = Math.min(centerX, centerY) * 0.8f;
        canvas.drawCircle(centerX, centerY, radius, bodyPaint);
        double direction = Math.toRadians(ZERO_DIRECTION + currentAngle);
        // the pointer keeps off the middle, where the page shows the knob's value
        float cos = (float) Math.cos(direction);
        float sin = (float) Math.sin(direction);
        canvas.drawLine(centerX + cos * radius * 0.5f, centerY + sin * radius * 0.5f, centerX + cos * radius * 0.9f,
                centerY + sin * radius * 0.9f, pointerPaint);
    }
}
