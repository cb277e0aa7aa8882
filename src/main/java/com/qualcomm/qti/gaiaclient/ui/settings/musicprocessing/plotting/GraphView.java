/*
 * Draws up to three curves of value against frequency on a grid whose x axis is logarithmic from
 * 20 to 20000 and whose y axis is linear. The three setters store a pair of arrays and call
 * adjustYRange. In speaker mode that method fixes the range at -20 to 20. Otherwise it pads the
 * range around all stored y values and animates the drawn bounds (animatedYMin/animatedYMax)
 * toward it over 400 ms, redrawing on each frame. onDraw draws the grid, then the labels, then the
 * clipped curves, each mapping points through the animated range and the size saved by
 * onSizeChanged.
 */
package com.qualcomm.qti.gaiaclient.ui.settings.musicprocessing.plotting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.cylevia.moondrop.moondrop_app.R;

import java.util.Arrays;

import unnamed.Log2;

/**
 * A view for plotting a frequency graph.
 */
public final class GraphView extends View {

    /**
     * Holds every Paint used except the frame paint; its initializer reads colours from
     * getResources(), so it starts in the light-mode colours.
     */
    private final Paints paints = new Paints();
    private boolean isDarkMode;
    /**
     * Stay zero until the first onSizeChanged call, so a draw before layout works with a negative
     * plot size.
     */
    private int currentWidth;
    private int currentHeight;
    private boolean isSpeaker;
    /**
     * yMin/yMax are the target range that adjustYRange compares against; animatedYMin/animatedYMax
     * are the bounds actually drawn, moving toward the target while an animation runs.
     */
    private double yMin = -24;
    private double yMax = 18;
    private double animatedYMin = -24;
    private double animatedYMax = 18;
    /**
     * Cancelled before a replacement starts, so at most one animation writes the drawn range.
     */
    private ValueAnimator rangeAnimator;
    /**
     * Pixel gap between each view edge and the plot rectangle; the axis labels are drawn inside
     * this gap.
     */
    private final int marginInset = 40;
    private final double startFrequency = 20D;
    private final double endFrequency = 20000D;
    /**
     * The main curve, drawn on top; the fixed and original pairs below are drawn dashed beneath
     * it. All start empty, so nothing is plotted and the range is not recomputed until data
     * arrives.
     */
    private double[] xCoordinates = new double[0];
    private double[] yCoordinates = new double[0];
    private double[] fixedXCoordinates = new double[0];
    private double[] fixedYCoordinates = new double[0];
    private double[] originalXCoordinates = new double[0];
    private double[] originalYCoordinates = new double[0];

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(Context context) {
        this(context, null, 0);
    }

    public boolean isDarkMode() {
        return isDarkMode;
    }

    public boolean isSpeaker() {
        return isSpeaker;
    }

    /**
     * Ending the range animation moves the drawn range to its target and stops the animation from
     * invalidating the view after it has left the window.
     */
    @Override
    public void onDetachedFromWindow() {
        final ValueAnimator animator = rangeAnimator;
        if (animator != null && animator.isRunning()) animator.end();
        this.rangeAnimator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        drawGraph(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        currentWidth = w;
        currentHeight = h;

        invalidate();
    }

    /**
     * Keeps the given arrays themselves rather than copies; on a length mismatch the stored arrays
     * stay as they were and Log2.fail is reached instead.
     */
    public void setCoordinates(@NonNull double[] xCoordinates, @NonNull double[] yCoordinates) {
        if (xCoordinates.length == yCoordinates.length) {
            this.xCoordinates = xCoordinates;
            this.yCoordinates = yCoordinates;
            adjustYRange();
            return;
        }
        Log2.fail("Failed requirement.");
    }

    /**
     * Recolours only the labels, grid and main curve; the fixed and original curves and the frame
     * keep their colours.
     */
    public void setDarkMode(boolean darkMode) {
        isDarkMode = darkMode;

        if (darkMode) {
            paints.getAxeLabels().setColor(getResources().getColor(R.color.color_ffffffff, null));
            paints.getGrid().setColor(getResources().getColor(R.color.color_ff666666, null));
            paints.getCurve().setColor(getResources().getColor(R.color.color_ffffffff, null));
        } else {
            paints.getAxeLabels().setColor(getResources().getColor(R.color.color_ff000000, null));
            paints.getGrid().setColor(getResources().getColor(R.color.color_ffcccccc, null));
            paints.getCurve().setColor(getResources().getColor(R.color.color_ff000000, null));
        }

        invalidate();
    }

    public void setFixedCoordinates(@NonNull double[] xCoordinates, @NonNull double[] yCoordinates) {
        if (xCoordinates.length == yCoordinates.length) {
            this.fixedXCoordinates = xCoordinates;
            this.fixedYCoordinates = yCoordinates;
            adjustYRange();
            return;
        }
        Log2.fail("Failed requirement.");
    }

    public void setOriginalCurve(@NonNull double[] xCoordinates, @NonNull double[] yCoordinates) {
        if (xCoordinates.length == yCoordinates.length) {
            this.originalXCoordinates = xCoordinates;
            this.originalYCoordinates = yCoordinates;
            adjustYRange();
            return;
        }
        Log2.fail("Failed requirement.");
    }

    public void setSpeaker(boolean speaker) {
        // Returning on an unchanged flag avoids restarting the range animation for nothing.
        if (isSpeaker == speaker) return;

        isSpeaker = speaker;
        adjustYRange();
    }

    private void adjustYRange() {
        if (isSpeaker) {
            final ValueAnimator animator = rangeAnimator;
            // Cancelling stops the update listener, which would otherwise keep overwriting the
            // fixed speaker range on later frames.
            if (animator != null) animator.cancel();

            this.yMin = -20D;
            this.yMax = 20D;

            this.animatedYMin = -20D;
            this.animatedYMax = 20D;

            invalidate();

            return;
        }

        // all Y values of the three curves
        double[] yValues = Arrays.copyOf(yCoordinates, yCoordinates.length + fixedYCoordinates.length);
        System.arraycopy(fixedYCoordinates, 0, yValues, yCoordinates.length, fixedYCoordinates.length);
        final int length = yValues.length;
        yValues = Arrays.copyOf(yValues, length + originalYCoordinates.length);
        System.arraycopy(originalYCoordinates, 0, yValues, length, originalYCoordinates.length);

        // With no points in any curve, the current range and any running animation are left alone.
        if (yValues.length == 0) return;

        double minValue = yValues[0];
        for (int index = 1; index < yValues.length; index++) {
            minValue = Math.min(minValue, yValues[index]);
        }
        double maxValue = yValues[0];
        for (int index = 1; index < yValues.length; index++) {
            maxValue = Math.max(maxValue, yValues[index]);
        }

        final double from = yMin;
        // Pads by 3 and rounds outward to whole numbers; for example, values from -7.4 to 5.2 give
        // a target of floor(-10.4) = -11 to ceil(8.2) = 9.
        final double newMinY = Math.floor(minValue - 3D);
        final double to = yMax;
        final double newMaxY = Math.ceil(maxValue + 3D);

        // An unchanged target only redraws, so an animation already heading there is not
        // restarted.
        if (newMinY == from && newMaxY == to) {
            invalidate();
            return;
        }

        // Starts from the bounds currently drawn rather than the old target, so interrupting an
        // animation midway carries on without a jump.
        final double oldMinY = animatedYMin;
        final double oldMaxY = animatedYMax;

        final ValueAnimator animator = rangeAnimator;
        if (animator != null) animator.cancel();

        // The factor runs from 0 to 1 and the listener interpolates linearly; from -24..18 to
        // -11..9, a factor of 0.5 gives -17.5..13.5.
        final ValueAnimator newAnimator = ValueAnimator.ofFloat(0F, 1F);

        newAnimator.setDuration(400L);
        newAnimator.addUpdateListener(animation -> {
            final float factor = (float) animation.getAnimatedValue();
            animatedYMin = oldMinY + factor * (newMinY - oldMinY);
            animatedYMax = oldMaxY + factor * (newMaxY - oldMaxY);
            invalidate();
        });

        // The target is stored before start so that the next call compares against the new range.
        this.rangeAnimator = newAnimator;
        this.yMin = newMinY;
        this.yMax = newMaxY;
        newAnimator.start();
    }

    private void drawGraph(Canvas canvas) {
        if (null == canvas) {
            return;
        }

        // The order sets the stacking: the grid is at the back and the curves are on top.
        drawScale(canvas);
        drawAxesLabels(canvas);
        plotPoints(canvas);
    }

    private void drawAxesLabels(Canvas canvas) {
        final int w = currentWidth - 2 * marginInset;
        final int h = currentHeight - 2 * marginInset;
        // Pixels per y unit over the plot height; the same mapping is used in drawScale and
        // screenPoint so that labels, lines and curves line up.
        final double scaleY = h / (animatedYMax - animatedYMin);
        // Gridlines and labels sit at multiples of this step, counted up from zero and then down
        // from -step, so zero gets a line whenever it lies inside the range.
        final double stepY = (isSpeaker) ? 5D : 6D;

        for (double y = 0D; y <= animatedYMax; y += stepY) {
            // The top bound maps to the top margin; for h = 400 and a range of -11..9, scaleY is
            // 20 and y = 0 lands at 40 + 20 * 9 = 220.
            final double position = marginInset + scaleY * (animatedYMax - y);
            // drawText places the baseline, so the label at the left edge is moved 10 px below its
            // gridline.
            canvas.drawText(String.format("%.0f", y), 0f, (float) (position + 10D), paints.getAxeLabels());
        }

        for (double y = -stepY; y >= animatedYMin; y -= stepY) {
            final double position = marginInset + scaleY * (animatedYMax - y);
            canvas.drawText(String.format("%.0f", y), 0f, (float) (position + 10D), paints.getAxeLabels());
        }

        final double[] specials = {20D, 100D, 1000D, 10000D, 20000D};
        for (double x : specials) {
            // Same log mapping as screenPoint; 1000 lands at ln(50)/ln(1000) ≈ 0.566 of the plot
            // width.
            final double position = (Math.log(x) - Math.log(startFrequency)) /
                    (Math.log(endFrequency) - Math.log(startFrequency)) * w + marginInset;
            final String text;
            if (x < 1000D) {
                text = String.format("%.0f", x);
            } else {
                // Values from 1000 up are shown in thousands, so 20000 becomes "20k".
                text = String.format("%.0fk", x / 1000D);
            }

            // Half the text width, used to centre each label under its frequency, 10 px above the
            // bottom edge.
            final float textWidth = paints.getAxeLabels().measureText(text) / 2f;
            canvas.drawText(text, (float) (position - textWidth), currentHeight - 10f, paints.getAxeLabels());
        }
    }

    private void drawScale(@NonNull Canvas canvas) {
        // Frame paint, built anew on every draw; it is stroked only, so the plot area is not
        // filled.
        final Paint fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.color_ff999999, null));
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(5F);
        fillPaint.setStyle(Paint.Style.STROKE);
        final RectF rectangle = new RectF(marginInset, marginInset, currentWidth - marginInset,
                currentHeight - marginInset);

        final int h = currentHeight - 2 * marginInset;
        final int w = currentWidth - 2 * marginInset;
        final double scaleY = h / (animatedYMax - animatedYMin);
        final double stepY = (isSpeaker) ? 5D : 6D;

        final Path path = new Path();

        for (double y = 0D; y <= animatedYMax; y += stepY) {
            final float position = (float) (marginInset + scaleY * (animatedYMax - y));
            path.moveTo(marginInset + 1f, position);
            path.lineTo(currentWidth - (marginInset + 1f), position);

            canvas.drawPath(path, paints.getGrid());
            path.reset();
        }

        for (double y = -stepY; y >= animatedYMin; y -= stepY) {
            final float position = (float) (marginInset + scaleY * (animatedYMax - y));
            path.moveTo(marginInset + 1f, position);
            path.lineTo(currentWidth - (marginInset + 1f), position);

            canvas.drawPath(path, paints.getGrid());
            path.reset();
        }

        // For a start of 20, multiplier is 1 and x is 2. The loop increments before drawing, so
        // lines fall at 30..90, 100..900, 1000..9000, 10000 and finally 20000, where the loop
        // stops.
        int multiplier = (int) Math.log10(startFrequency);
        int x = (int) Math.ceil(startFrequency / Math.pow(10, multiplier));

        double value;
        do {
            ++x;
            // Past 9 the digit wraps to 1 in the next decade, so 90 is followed by 100.
            if (x >= 10) {
                x = 1;
                ++multiplier;
            }

            value = Math.pow(10, multiplier) * (double) x;
            final float position = (float) ((Math.log(value) - Math.log(startFrequency)) /
                    (Math.log(endFrequency) - Math.log(startFrequency)) * w + marginInset);
            // Vertical lines stop 1 px short of the top and bottom frame edges, as the horizontal
            // ones do at the sides.
            path.moveTo(position, marginInset + 1f);
            path.lineTo(position, marginInset + h - 1f);

            canvas.drawPath(path, paints.getGrid());
            path.reset();
        } while (value < endFrequency);

        // Drawn last so the frame covers the ends of the gridlines.
        canvas.drawRoundRect(rectangle, 4F, 4F, fillPaint);
    }

    private void plotPoints(@NonNull Canvas canvas) {
        final RectF rectangle = new RectF(marginInset, marginInset, currentWidth - marginInset,
                currentHeight - marginInset);
        // Clipping keeps curve parts outside the range or outside 20..20000 out of the margins;
        // restore removes the clip afterwards.
        canvas.save();
        canvas.clipRect(rectangle);

        drawCurve(this, canvas, fixedXCoordinates, fixedYCoordinates, paints.getFixedCurve());
        drawCurve(this, canvas, originalXCoordinates, originalYCoordinates, paints.getOriginal());
        drawCurve(this, canvas, xCoordinates, yCoordinates, paints.getCurve());

        canvas.restore();
    }

    /**
     * Joins the points with straight segments in array order, with no sorting. It checks only for
     * emptiness and relies on the setters having matched the lengths.
     */
    private static void drawCurve(GraphView view,
                                  Canvas canvas,
                                  @NonNull double[] xCoordinates,
                                  @NonNull double[] yCoordinates,
                                  Paint paint) {
        if (xCoordinates.length == 0 || yCoordinates.length == 0) {
            return;
        }

        final Path path = new Path();

        PointF currentPoint = view.screenPoint(xCoordinates[0], yCoordinates[0]);
        path.moveTo(currentPoint.x, currentPoint.y);

        final int size = xCoordinates.length;
        for (int index = 1; index < size; index++) {
            currentPoint = view.screenPoint(xCoordinates[index], yCoordinates[index]);
            path.lineTo(currentPoint.x, currentPoint.y);
        }

        canvas.drawPath(path, paint);
    }

    @NonNull
    private PointF screenPoint(double frequency, double value) {
        final int w = currentWidth - 2 * marginInset;
        final int h = currentHeight - 2 * marginInset;

        final double scaleY = h / (animatedYMax - animatedYMin);

        final double x = marginInset +
                w * (Math.log(frequency) - Math.log(startFrequency)) /
                        (Math.log(endFrequency) - Math.log(startFrequency));
        final double y = marginInset + scaleY * (animatedYMax - value);

        return new PointF((float) x, (float) y);
    }

    /**
     * A non-static inner class, because its initializer calls getResources() on the enclosing
     * view.
     */
    private final class Paints {

        private final Paint axeLabels = new Paint();
        private final Paint grid = new Paint();
        private final Paint curve = new Paint();
        private final Paint fixedCurve = new Paint();
        private final Paint original = new Paint();

        {
            // Text size in pixels; FILL_AND_STROKE slightly thickens the glyphs.
            axeLabels.setTextSize(24F);
            axeLabels.setAntiAlias(true);
            axeLabels.setStyle(Paint.Style.FILL_AND_STROKE);
            axeLabels.setColor(getResources().getColor(R.color.color_ff000000, null));

            grid.setColor(getResources().getColor(R.color.color_ffcccccc, null));
            grid.setAntiAlias(true);
            grid.setStrokeWidth(1.5F);
            grid.setStyle(Paint.Style.STROKE);

            curve.setColor(getResources().getColor(R.color.color_ff000000, null));
            curve.setAntiAlias(true);
            curve.setStrokeWidth(3F);
            curve.setStyle(Paint.Style.STROKE);

            fixedCurve.setColor(getResources().getColor(R.color.color_ff999999, null));
            fixedCurve.setAntiAlias(true);
            fixedCurve.setStrokeWidth(3F);
            fixedCurve.setStyle(Paint.Style.STROKE);
            // Dash pattern of 10 px drawn and then 10 px skipped, starting at phase 0.
            fixedCurve.setPathEffect(new DashPathEffect(new float[]{10,10}, 0));

            original.setColor(getResources().getColor(R.color.color_ff7dadcf, null));
            original.setAntiAlias(true);
            original.setStrokeWidth(3F);
            original.setStyle(Paint.Style.STROKE);
            original.setPathEffect(new DashPathEffect(new float[]{10,10}, 0));
        }

        @NonNull
        Paint getAxeLabels() {
            return axeLabels;
        }

        @NonNull
        Paint getCurve() {
            return curve;
        }

        @NonNull
        Paint getFixedCurve() {
            return fixedCurve;
        }

        @NonNull
        Paint getGrid() {
            return grid;
        }

        @NonNull
        Paint getOriginal() {
            return original;
        }

    }

}
