/*
 * Draws a chart on a SurfaceView from arrays of band and filter tracers and lets the user drag the
 * point of the selected tracer. A background RenderThread starts when the surface is created and
 * is joined when it is destroyed. It polls every 10 ms and redraws only when the volatile dirty
 * flag is set; touch handling and updateTracers set that flag through requestRender. setTracers
 * must run before frames or touches use the tracers, because it sizes the summing buffers from the
 * first band curve. A drag moves the point, has ChartConfig recompute that curve and reports the
 * new value to the ChartListener.
 */
package com.bravevel.nakamichi_application_nq.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.eq.state.SystemPara;
import app.util.DebugLog;

import com.bravevel.nakamichi_application_nq.R;

public class ChartView extends SurfaceView implements SurfaceHolder.Callback {

    private int width, height;
    private int leftPadding = 0, rightPadding = 0, topPadding = 0, bottomPadding = 0;
    /**
     * Plot rectangle in view pixels, recomputed every frame; a curve value v is drawn at y =
     * plotBottom - v, so larger values appear higher.
     */
    private float plotLeft, plotRight, plotWidth;
    private float plotTop, plotBottom, plotHeight;
    /**
     * Indices captured at touch-down and reused by move and up, so the tracer being dragged stays
     * fixed for the whole gesture.
     */
    private int selectedTracer;
    private int selectedFilterTracer;
    private SurfaceHolder holder;
    private RenderThread renderThread;
    /**
     * Written on the UI thread and read on the render thread; volatile makes each change visible
     * to the other thread.
     */
    private volatile boolean running = false, dirty = false;
    /**
     * Last finger position, used to turn finger movement into small relative steps when the drag
     * did not start on the point.
     */
    private PointF touchStart;
    /**
     * stackedValues holds the summed curve, one entry per pixel column; currentValues is only a
     * scratch reference to whichever curve is being read.
     */
    private float[] stackedValues, currentValues;
    /**
     * Interleaved x,y pairs for the summed curve, so its length is twice the curve length.
     */
    private float[] points;
    private Paint linePaint, secondLinePaint, pointPaint, axisPaint, tracerTextPaint, gridPaint, axisTextPaint;
    private PathEffect dashEffect;
    private AxisLabel[] xAxisLabels, yAxisLabels;
    private ChartListener listener;
    private BandCurve[] tracers;
    /**
     * Filter dragging reads entries 0 and 1 of this array, so it expects at least two filter
     * tracers.
     */
    private FilterCurve[] filterTracers;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * The plot rectangle is recomputed here so size or padding changes apply on the next frame.
     * For example, width 1000 with left padding 60 and right padding 40 gives plotWidth 900. Axes
     * are drawn first and points last, so curves cover the grid and points cover the curves.
     */
    private void drawFrame(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        plotLeft = leftPadding;
        plotRight = width - rightPadding;
        plotTop = topPadding;
        plotBottom = height - bottomPadding;
        plotWidth = plotRight - plotLeft;
        plotHeight = plotBottom - plotTop;
        drawAxes(canvas);
        drawTracers(canvas);
        drawTracerPoints(canvas);
    }

    /**
     * Returns the first selected band tracer, or -1 if none is selected; if several are selected,
     * only the lowest index counts.
     */
    private int getTracerSelected() {
        for (int i = 0; i < tracers.length; i++) {
            if (tracers[i].isSelected()) {
                return i;
            }
        }
        return -1;
    }

    private int getFilterTracerSelected() {
        for (int i = 0; i < filterTracers.length; i++) {
            if (filterTracers[i].isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing until setTracers has supplied both arrays. The selected curve is drawn first in
     * the second line colour, then the sum of all curves is drawn over it in the main colour.
     * Sample i of any curve is plotted at x = plotLeft + i, one pixel column per sample.
     */
    private void drawTracers(Canvas canvas) {
        int selectedTracerIndex = -1;
        int selectedFilterIndex = -1;
        if (tracers == null || filterTracers == null || stackedValues == null) return;
        if (getTracerSelected() >= 0) {
            selectedTracerIndex = getTracerSelected();
        }

        if (getFilterTracerSelected() >= 0) {
            selectedFilterIndex = getFilterTracerSelected();
        }

        // Draw the curve of the selected tracer on its own
        if (selectedTracerIndex >= 0 || selectedFilterIndex >= 0) {
            // A selected band tracer takes precedence over a selected filter tracer.
            if ((selectedTracerIndex >= 0)) {
                currentValues = tracers[selectedTracerIndex].getCurve();
            } else {
                currentValues = filterTracers[selectedFilterIndex].getCurve();
            }
            for (int i = 0; i < currentValues.length; i++) {
                // Skips samples outside the plot, that is values above plotHeight or below 0;
                // skipped samples also break the connecting line.
                if ((plotBottom - currentValues[i] < plotTop) || (plotBottom - currentValues[i] > plotBottom)) {

                } else {
                    canvas.drawPoint(plotLeft + i, plotBottom - currentValues[i], secondLinePaint);
                    if (i > 0) {
                        // A line joins neighbours only when they differ by more than
                        // plotHeight/150. For example, with plotHeight 600 that is 4 px; smaller
                        // steps are shown by the two 3-px points alone.
                        if (Math.abs(currentValues[i] - currentValues[i - 1]) > plotHeight / 150) {
                            canvas.drawLine(plotLeft + i - 1, plotBottom - currentValues[i - 1], plotLeft + i, plotBottom - currentValues[i], secondLinePaint);
                        }
                    }
                }
            }
        }

        // Sum all curves around the vertical centre of the plot
        for (int i = 0; i < stackedValues.length; i++) {
            // Each curve adds its offset from the vertical middle. For example, with plotHeight
            // 600 and curves at 320 and 290, the sum is 300 + 20 - 10 = 310. Every curve must have
            // at least as many samples as the first band curve.
            stackedValues[i] = plotHeight / 2;
            for (int j = 0; j < tracers.length; j++) {
                currentValues = tracers[j].getCurve();
                stackedValues[i] += (currentValues[i] - plotHeight / 2);
            }
            for (int j = 0; j < filterTracers.length; j++) {
                currentValues = filterTracers[j].getCurve();
                stackedValues[i] += (currentValues[i] - plotHeight / 2);
            }
            points[2 * i] = plotLeft + i;
            points[2 * i + 1] = plotBottom - stackedValues[i];

            // Same clipping as for the selected curve, using the stored y value.
            if ((points[2 * i + 1] < plotTop) || (points[2 * i + 1] > plotBottom)) {

            } else {
                canvas.drawPoint(points[2 * i], points[2 * i + 1], linePaint);
                if (i > 0) {
                    // The previous point's y sits at index 2i-1 and its x at index 2i-2 of the
                    // interleaved buffer.
                    if (Math.abs(points[2 * i + 1] - points[2 * i - 1]) > plotHeight / 150) {
                        canvas.drawLine(points[2 * i - 2], points[2 * i - 1], points[2 * i], points[2 * i + 1], linePaint);
                    }
                }
            }
        }
    }

    /**
     * Only band tracers get a point marker here. The selected one is drawn in the selected colour
     * and labelled with its 1-based number; the others are drawn as plain circles.
     */
    private void drawTracerPoints(Canvas canvas) {
        if (tracers != null) {
            for (int i = 0; i < tracers.length; i++) {
                if (tracers[i].isSelected()) {
                    // pointPaint is shared by both branches, so style and colour are set again
                    // before each circle.
                    pointPaint.setStyle(Paint.Style.FILL);
                    pointPaint.setStrokeWidth(3);
                    pointPaint.setColor(getResources().getColor(R.color.color_eq_tracer_point_selected));
                    canvas.drawCircle(plotLeft + tracers[i].getPointX(), plotBottom - tracers[i].getPointY(), tracers[i].getRadius(), pointPaint);
                    // Adding radius/2 - 2 moves the text baseline below the centre, so the centred
                    // number sits roughly in the middle of the circle.
                    canvas.drawText(String.format("%d", i + 1), plotLeft + tracers[i].getPointX(), plotBottom - tracers[i].getPointY() + tracers[i].getRadius() / 2.0f - 2, tracerTextPaint);
                } else {
                    pointPaint.setStyle(Paint.Style.FILL);
                    pointPaint.setColor(getResources().getColor(R.color.color_eq_tracer_point_unselected));
                    canvas.drawCircle(plotLeft + tracers[i].getPointX(), plotBottom - tracers[i].getPointY(), tracers[i].getRadius(), pointPaint);
                }
            }
        }
    }

    /**
     * Runs on the render thread. dirty is cleared before drawing, so a request that arrives
     * mid-draw causes one more frame. If the draw throws, the frame is dropped until the next
     * request.
     */
    private void renderFrame() {
        if (dirty) {
            dirty = false;
            Canvas canvas = null;
            try {
                // lockCanvas returns null while the surface is not ready; the finally block posts
                // only a canvas that was actually locked.
                canvas = holder.lockCanvas(null);
                if (canvas != null) {
                    canvas.drawColor(getResources().getColor(R.color.color_all_background));
                    drawFrame(canvas);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Draws the bottom and top borders, then each label with non-null text at its ChartConfig x
     * position. The text baseline sits at the view's bottom edge (plotBottom + bottomPadding).
     * Every label except the first also gets a dashed vertical grid line.
     */
    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, axisPaint);
        canvas.drawLine(plotLeft, plotTop, plotRight, plotTop, axisPaint);

        if (xAxisLabels != null) {
            for (int i = 0; i < xAxisLabels.length; i++) {
                float xPos;
                if (xAxisLabels[i].getLabel() != null) {
                    xPos = ChartConfig.valueToX(xAxisLabels[i].getValue());
                    canvas.drawText(xAxisLabels[i].getLabel(), plotLeft + xPos, plotBottom + bottomPadding, axisTextPaint);
                    if (i > 0) {
                        Path path = new Path();
                        path.moveTo(plotLeft + xPos, plotBottom);
                        path.lineTo(plotLeft + xPos, plotTop);
                        canvas.drawPath(path, gridPaint);
                    }
                }
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        drawXAxis(canvas);
        drawYAxis(canvas);
    }

    /**
     * Draws the left and right borders, then each label centred at leftPadding / 2, an integer
     * division (75 gives 37). Every label except the first also gets a dashed horizontal grid
     * line.
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(plotLeft, plotBottom, plotLeft, plotTop, axisPaint);
        canvas.drawLine(plotRight, plotBottom, plotRight, plotTop, axisPaint);
        if (yAxisLabels != null) {
            for (int i = 0; i < yAxisLabels.length; i++) {
                float yPos;
                if (yAxisLabels[i].getLabel() != null) {
                    yPos = ChartConfig.valueToY(yAxisLabels[i].getValue());
                    canvas.drawText(yAxisLabels[i].getLabel(), leftPadding / 2, plotBottom - yPos, axisTextPaint);

                    if (i > 0) {
                        Path path = new Path();
                        path.moveTo(plotLeft, plotBottom - yPos);
                        path.lineTo(plotRight, plotBottom - yPos);
                        canvas.drawPath(path, gridPaint);
                    }
                }
            }
        }


    }

    /**
     * Registering this view as the holder callback ties the render thread to the surface
     * lifecycle. Paints are built once here and reused every frame. DebugLog.log discards its
     * messages in this build.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        DebugLog.log("ChartView", "ChartView init");
        touchStart = new PointF(0, 0);
        holder = getHolder();
        holder.addCallback(this);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(getResources().getColor(R.color.color_chart_line));
        linePaint.setAntiAlias(true);

        secondLinePaint = new Paint();
        secondLinePaint.setStyle(Paint.Style.FILL);
        secondLinePaint.setStrokeWidth(3);
        secondLinePaint.setColor(getResources().getColor(R.color.color_chart_line_1));
        secondLinePaint.setAntiAlias(true);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);

        tracerTextPaint = new Paint();
        tracerTextPaint.setStyle(Paint.Style.FILL);
        tracerTextPaint.setStrokeWidth(2);
        tracerTextPaint.setColor(getResources().getColor(R.color.color_text));
        tracerTextPaint.setTextAlign(Paint.Align.CENTER);
        tracerTextPaint.setTextSize(24);
        tracerTextPaint.setAntiAlias(true);

        axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(2);
        axisPaint.setColor(getResources().getColor(R.color.color_axis_line));

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(getResources().getColor(R.color.color_axis_line));
        // The dash pattern alternates 4 px drawn and 4 px skipped.
        dashEffect = new DashPathEffect(new float[]{4, 4, 4, 4}, 0);
        gridPaint.setPathEffect(dashEffect);

        axisTextPaint = new Paint();
        axisTextPaint.setStyle(Paint.Style.FILL);
        axisTextPaint.setStrokeWidth(2);
        axisTextPaint.setColor(getResources().getColor(R.color.color_axis_line));
        axisTextPaint.setTextAlign(Paint.Align.CENTER);
        axisTextPaint.setTextSize(24);
        axisTextPaint.setAntiAlias(true);
    }

    /**
     * The hit area is a square around the point, extended by radius plus touch padding on each
     * side, with y flipped into screen space. For example, plotLeft 50, pointX 100, radius 20 and
     * padding 10 accept x from 120 to 180. A hit makes the drag follow the finger; a miss records
     * touchStart for stepped adjustment. Filter tracers are checked only when no band tracer is
     * selected.
     */
    private void onTouchDown(MotionEvent event) {
        selectedTracer = getTracerSelected();
        selectedFilterTracer = getFilterTracerSelected();
        if (selectedTracer >= 0) {
            DebugLog.log("ChartView", "tracer XAxis: " + (plotLeft + tracers[selectedTracer].getPointX()) + " YAxis: " + (plotBottom - tracers[selectedTracer].getPointY()));

            float touchMinX = plotLeft + (tracers[selectedTracer].getPointX() - tracers[selectedTracer].getRadius() - tracers[selectedTracer].getTouchPadding());
            float touchMaxX = plotLeft + (tracers[selectedTracer].getPointX() + tracers[selectedTracer].getRadius() + tracers[selectedTracer].getTouchPadding());
            float touchMinY = plotBottom - (tracers[selectedTracer].getPointY() + tracers[selectedTracer].getRadius() + tracers[selectedTracer].getTouchPadding());
            float touchMaxY = plotBottom - (tracers[selectedTracer].getPointY() - tracers[selectedTracer].getRadius() - tracers[selectedTracer].getTouchPadding());

            if (event.getX() >= touchMinX && event.getX() <= touchMaxX && event.getY() >= touchMinY && event.getY() <= touchMaxY) {
                DebugLog.log("ChartView", "tracerIndex: " + selectedTracer + " is On");
                tracers[selectedTracer].setTouched(true);
            } else {
                DebugLog.log("ChartView", "tracerIndex: " + selectedTracer + " is Off");
                touchStart.set(event.getX(), event.getY());
            }
        } else if (selectedFilterTracer >= 0) {
            DebugLog.log("ChartView", "tracerFilter XAxis: " + (plotLeft + filterTracers[selectedFilterTracer].getPointX()) + " YAxis: " + (plotBottom - filterTracers[selectedFilterTracer].getPointY()));

            float touchMinX = plotLeft + (filterTracers[selectedFilterTracer].getPointX() - filterTracers[selectedFilterTracer].getRadius() - filterTracers[selectedFilterTracer].getTouchPadding());
            float touchMaxX = plotLeft + (filterTracers[selectedFilterTracer].getPointX() + filterTracers[selectedFilterTracer].getRadius() + filterTracers[selectedFilterTracer].getTouchPadding());
            float touchMinY = plotBottom - (filterTracers[selectedFilterTracer].getPointY() + filterTracers[selectedFilterTracer].getRadius() + filterTracers[selectedFilterTracer].getTouchPadding());
            float touchMaxY = plotBottom - (filterTracers[selectedFilterTracer].getPointY() - filterTracers[selectedFilterTracer].getRadius() - filterTracers[selectedFilterTracer].getTouchPadding());

            if (event.getX() >= touchMinX && event.getX() <= touchMaxX && event.getY() >= touchMinY && event.getY() <= touchMaxY) {
                DebugLog.log("ChartView", "tracerFilterIndex: " + selectedFilterTracer + " is On");
                filterTracers[selectedFilterTracer].setTouched(true);
            } else {
                DebugLog.log("ChartView", "tracerFilterIndex: " + selectedFilterTracer + " is Off");
                touchStart.set(event.getX(), event.getY());
            }
        }
    }

    /**
     * Works in screen coordinates, where y grows downward.
     */
    private void onTouchMove(MotionEvent event) {
        float x = 0, y = 0;
        if (selectedTracer >= 0) {
            // A drag that began on the point follows the finger directly.
            if (tracers[selectedTracer].isTouched()) {
                x = event.getX();
                y = event.getY();
            } else {
                // Dragging beside the point: fine vertical adjustment
                if (Math.abs(event.getX() - touchStart.x) < Math.abs(event.getY() - touchStart.y)) {
                    x = tracers[selectedTracer].getPointX();
                    // Only a tenth of the finger movement is applied. For example, a 50 px
                    // downward move lowers the point by 5 px, and touchStart is reset so each move
                    // event adds only its own delta.
                    y = plotBottom - tracers[selectedTracer].getPointY() + (event.getY() - touchStart.y) / 10.0f;
                } else {
                    x = tracers[selectedTracer].getPointX();
                    y = plotBottom - tracers[selectedTracer].getPointY();
                }
                touchStart.set(event.getX(), event.getY());
            }
            // For the listed volume levels the point is held between the screen offsets of -8 and
            // 8 from ChartConfig.valueToY, measured from plotTop. For all other levels it is held
            // inside the full plot height.
            switch (SystemPara.getInstance().getVolumeLevel()) {
                case 2:
                case 8:
                case 15:
                case 20:
                case 23: {
                    // Limit the point to the -8..8 range
                    float minY = ChartConfig.valueToY(-8.0f);
                    float maxY = ChartConfig.valueToY(8.0f);

                    if (y <= plotTop + minY) {
                        tracers[selectedTracer].setPointY(plotBottom - (plotTop + minY));
                    } else if (y >= plotTop + maxY) {
                        tracers[selectedTracer].setPointY(plotBottom - (plotTop + maxY));
                    } else {
                        tracers[selectedTracer].setPointY(plotBottom - y);
                    }
                    break;
                }
                default: {
                    // Above the plot the value becomes plotHeight; below it the value becomes 0.
                    if (y <= plotTop) {
                        tracers[selectedTracer].setPointY(plotHeight);
                    } else if (y >= plotBottom) {
                        tracers[selectedTracer].setPointY(0);
                    } else {
                        tracers[selectedTracer].setPointY(plotBottom - y);
                    }
                }

            }

            // The curve is recomputed before the listener is told, so the reported value reflects
            // the new point. A listener must be set before any drag, or this call throws
            // NullPointerException.
            ChartConfig.updateBandCurve(tracers[selectedTracer]);
            listener.onTracerChanged(tracers[selectedTracer].getValue());
        } else if (selectedFilterTracer >= 0) {
            // Filter tracers move only horizontally; a tenth of the finger movement applies when
            // the move is mostly horizontal, and none when it is mostly vertical.
            if (filterTracers[selectedFilterTracer].isTouched()) {
                x = event.getX();
            } else {
                // Dragging beside the point: fine horizontal adjustment
                if (Math.abs(event.getX() - touchStart.x) < Math.abs(event.getY() - touchStart.y)) {
                    x = plotLeft + filterTracers[selectedFilterTracer].getPointX();
                } else {
                    x = plotLeft + filterTracers[selectedFilterTracer].getPointX() + (event.getX() - touchStart.x) / 10.0f;
                }
                touchStart.set(event.getX(), event.getY());
            }
            // Clamps the point to the range 0 to plotWidth.
            if (x <= plotLeft) {
                filterTracers[selectedFilterTracer].setPointX(0);
            } else if (x >= plotRight) {
                filterTracers[selectedFilterTracer].setPointX(plotWidth);
            } else {
                // Filter 0 may not go left of filter 1, and filter 1 may not go right of filter 0.
                // For example, with filter 1 at 300, dragging filter 0 to 250 leaves it at 300.
                if (selectedFilterTracer == 0 && x - plotLeft < filterTracers[1].getPointX()) {
                    filterTracers[selectedFilterTracer].setPointX(filterTracers[1].getPointX());
                } else if (selectedFilterTracer == 1 && x - plotLeft > filterTracers[0].getPointX()) {
                    filterTracers[selectedFilterTracer].setPointX(filterTracers[0].getPointX());
                } else {
                    filterTracers[selectedFilterTracer].setPointX(x - plotLeft);
                }
            }

            ChartConfig.updateFilterCurve(filterTracers[selectedFilterTracer]);
            listener.onFilterChanged(filterTracers[selectedFilterTracer].getValue());
        }
    }

    /**
     * Clears the touched flag so the next gesture starts with its own hit test.
     */
    private void onTouchUp(MotionEvent event) {
        if (selectedTracer >= 0) {
            tracers[selectedTracer].setTouched(false);
        } else if (selectedFilterTracer >= 0) {
            filterTracers[selectedFilterTracer].setTouched(false);
        }
    }

    /**
     * The null check keeps a second thread from starting while one still exists.
     */
    private void startRenderThread() {
        if (renderThread == null) {
            running = true;
            renderThread = new RenderThread();
            renderThread.start();
        }
    }

    /**
     * Setting running to false ends the loop after the current frame and a sleep of at most 10 ms;
     * join blocks the calling thread until then. The reference is cleared only when the thread has
     * terminated, so a later surface can start a new one.
     */
    private void stopRenderThread() {
        running = false;
        boolean retry = true;
        while (retry) {
            try {
                renderThread.join();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            retry = false;
        }
        if (renderThread.getState() == Thread.State.TERMINATED) {
            DebugLog.log("ChartView", "RenderThread Terminated!");
            renderThread = null;
        }
    }

    /**
     * Both buffers are sized from the first band curve, so the band array must not be empty.
     * updateTracers then recomputes every curve and requests a frame.
     */
    public void setTracers(BandCurve[] tracers, FilterCurve[] filterTracers) {
        this.tracers = tracers;
        this.filterTracers = filterTracers;
        stackedValues = new float[tracers[0].getCurve().length];
        points = new float[2 * this.tracers[0].getCurve().length];
        updateTracers();
    }

    /**
     * Only raises the flag; the render thread draws on its next poll, up to about 10 ms later.
     */
    public void requestRender() {
        dirty = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While SystemPara reports a nonzero sourceCount, touches are consumed but ignored.
        // Returning true keeps move and up events coming. Down and move fall through to a redraw
        // request; up, cancel and all other actions return without one.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (SystemPara.getInstance().sourceCount != 0)
                    return true;
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (SystemPara.getInstance().sourceCount != 0)
                    return true;
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (SystemPara.getInstance().sourceCount != 0)
                    return true;
                onTouchUp(event);
                return true;
            default:
                return true;
        }
        requestRender();
        return true;
    }

    public void setLeftPadding(int padding) {
        leftPadding = padding;
    }

    public void setRightPadding(int padding) {
        rightPadding = padding;
    }

    public void setTopPadding(int padding) {
        topPadding = padding;
    }

    public void setBottomPadding(int padding) {
        bottomPadding = padding;
    }

    public void setXAxisLabel(AxisLabel[] axisLabels) {
        xAxisLabels = axisLabels;
    }

    public void setYAxisLabel(AxisLabel[] axisLabels) {
        yAxisLabels = axisLabels;
    }

    /**
     * Recomputes every band and filter curve through ChartConfig and then requests a frame; call
     * it after changing tracer data from outside the view.
     */
    public void updateTracers() {
        for (int i = 0; i < tracers.length; i++) {
            ChartConfig.updateBandCurve(tracers[i]);
        }
        for (int i = 0; i < filterTracers.length; i++) {
            ChartConfig.updateFilterCurve(filterTracers[i]);
        }
        requestRender();
    }

    public void setChartViewListener(ChartListener l) {
        listener = l;
    }

    public void setEQMode(int eqMode) {
    }

    /**
     * Requests a first frame so the new surface is painted even before any input arrives.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        DebugLog.log("ChartView", "surfaceCreated");
        startRenderThread();
        requestRender();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        DebugLog.log("ChartView", "surfaceChanged");
    }

    /**
     * The thread is joined here, so no frame is drawn on this surface after this callback returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        DebugLog.log("ChartView", "surfaceDestroyed");
        stopRenderThread();
    }

    /**
     * Polls about 100 times a second and draws only when dirty is set. An interrupt is printed and
     * polling goes on; the loop ends only when running becomes false.
     */
    private class RenderThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (running) {
                renderFrame();
                try {
                    sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            DebugLog.log("ChartView", "RenderThread Over!");
        }
    }

}
