// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.BarChart): a plain bar chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws the bars of each x index side by side, one per data set, scaled to the largest value,
 * with the x labels along the category axis and the formatted values at the bar ends.
 */
public class BarChart extends View {

    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private String mDescription = "Description";
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground = true;
    private long mAnimStart;
    private long mAnimDuration;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mDefaultFormat = new DecimalFormat("0.#");

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Bars grow to the right instead of upwards. */
    protected boolean isHorizontal() {
        return false;
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    // This stand-in has no touch interaction (zoom, highlight): these switches are accepted only.
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setDrawHighlightArrow(boolean enabled) {
    }

    /** Bars grow from zero to their value over the longer of the two durations (ms). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimDuration = Math.max(durationMillisX, durationMillisY);
        mAnimStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float pad = 4 * dp;
        float labelSize = 10 * dp;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(labelSize);
        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        List<String> xVals = mData.getXVals();
        List<IBarDataSet> sets = mData.getDataSets();
        boolean horizontal = isHorizontal();

        float max = 0;
        float valueSize = 0;
        for (IBarDataSet set : sets) {
            for (BarEntry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
            valueSize = Math.max(valueSize, set.getValueTextSize());
        }
        // The largest value fills the whole extent, whereas the library's value axis by default
        // leaves 10 percent of room above the largest bar.
        if (max <= 0) max = 1;

        float phase = 1f;
        if (mAnimDuration > 0) {
            // One linear phase lengthens every bar at once; the library keeps separate x and y
            // phases, and its x phase reveals the entries one after another.
            phase = Math.min(1f, (SystemClock.uptimeMillis() - mAnimStart) / (float) mAnimDuration);
            if (phase < 1f) postInvalidateOnAnimation();
        }

        // content area: room for labels, values, legend and description
        RectF content = mViewPortHandler.getContentRect();
        float bottomReserve = (mLegend.isEnabled() ? labelSize + pad : 0)
                + (mDescription != null && mDescription.length() > 0 ? labelSize + pad : 0);
        content.set(pad, pad, getWidth() - pad, getHeight() - pad - bottomReserve);
        if (horizontal) {
            float labelWidth = 0;
            for (String x : xVals) labelWidth = Math.max(labelWidth, mPaint.measureText(x));
            content.left += Math.min(labelWidth, getWidth() * 0.4f) + pad;
            content.right -= valueSize * 3;
        } else {
            content.bottom -= labelSize + pad;
            content.top += valueSize + pad;
        }
        if (content.width() <= 0 || content.height() <= 0) return;

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        int count = xVals.size();
        float slot = count == 0 ? 0 : (horizontal ? content.height() : content.width()) / count;
        float extent = horizontal ? content.width() : content.height();

        // shadows, x grid lines and x labels per slot (x index 0 at the bottom when horizontal)
        mPaint.setStrokeWidth(dp);
        for (int i = 0; i < count; i++) {
            float start = horizontal ? content.bottom - (i + 1) * slot : content.left + i * slot;
            float center = start + slot / 2;
            if (mDrawBarShadow) {
                mPaint.setColor(Color.rgb(215, 215, 215));
                if (horizontal) canvas.drawRect(content.left, start, content.right, start + slot, mPaint);
                else canvas.drawRect(start, content.top, start + slot, content.bottom, mPaint);
            }
            mPaint.setColor(Color.LTGRAY);
            if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
                if (horizontal) canvas.drawLine(content.left, center, content.right, center, mPaint);
                else canvas.drawLine(center, content.top, center, content.bottom, mPaint);
            }
            // Each label is drawn however narrow the slot, so crowded labels overlap; the library
            // instead skips labels by a step it computes.
            if (mXAxis.isEnabled()) {
                mPaint.setColor(Color.DKGRAY);
                mPaint.setTextSize(labelSize);
                if (horizontal) {
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(xVals.get(i), content.left - pad, center + labelSize / 3, mPaint);
                } else {
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(xVals.get(i), center, content.bottom + pad + labelSize, mPaint);
                }
            }
        }

        // value grid lines (left axis) and value axis lines
        mPaint.setColor(Color.LTGRAY);
        // The value grid is a fixed four equal steps and no value labels are drawn on either axis,
        // while the library draws y-axis labels at computed intervals by default.
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            for (int g = 1; g <= 4; g++) {
                float p = extent * g / 4;
                if (horizontal) canvas.drawLine(content.left + p, content.top, content.left + p, content.bottom, mPaint);
                else canvas.drawLine(content.left, content.bottom - p, content.right, content.bottom - p, mPaint);
            }
        }
        mPaint.setColor(Color.GRAY);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            if (horizontal) canvas.drawLine(content.left, content.top, content.right, content.top, mPaint);
            else canvas.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            if (horizontal) canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
            else canvas.drawLine(content.right, content.top, content.right, content.bottom, mPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            if (horizontal) canvas.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
            else canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
        }

        // bars and their values
        RectF bar = new RectF();
        for (int d = 0; d < sets.size(); d++) {
            IBarDataSet set = sets.get(d);
            float space = slot * set.getBarSpacePercent() / 100f;
            float barWidth = (slot - space) / sets.size();
            for (BarEntry e : set.getYVals()) {
                int i = e.getXIndex();
                // Negative values become zero-length bars; the library draws them below the zero
                // line.
                float length = Math.max(0, e.getVal()) / max * extent * phase;
                if (horizontal) {
                    float top = content.bottom - (i + 1) * slot + space / 2 + d * barWidth;
                    bar.set(content.left, top, content.left + length, top + barWidth);
                } else {
                    float left = content.left + i * slot + space / 2 + d * barWidth;
                    bar.set(left, content.bottom - length, left + barWidth, content.bottom);
                }
                mPaint.setColor(set.getColor());
                canvas.drawRect(bar, mPaint);

                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getVal(), e, d, mViewPortHandler)
                        : mDefaultFormat.format(e.getVal());
                float size = set.getValueTextSize();
                mPaint.setTextSize(size);
                // The data set's value text colour is not read here: values are dark grey above
                // the bar and white inside it, whereas the library draws them in the set's own
                // value colour.
                mPaint.setColor(mDrawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                if (horizontal) {
                    mPaint.setTextAlign(mDrawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    float x = mDrawValueAboveBar ? bar.right + 2 * dp : bar.right - 2 * dp;
                    canvas.drawText(text, x, bar.centerY() + size / 3, mPaint);
                } else {
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    float y = mDrawValueAboveBar ? bar.top - 2 * dp : bar.top + size;
                    canvas.drawText(text, bar.centerX(), y, mPaint);
                }
            }
        }

        // legend row and description at the bottom
        mPaint.setTextSize(labelSize);
        float y = getHeight() - pad;
        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - pad, y, mPaint);
            y -= labelSize + pad;
        }
        if (mLegend.isEnabled()) {
            float x = pad;
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (IBarDataSet set : sets) {
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, y - labelSize, x + labelSize, y, mPaint);
                x += labelSize + pad;
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(set.getLabel(), x, y, mPaint);
                x += mPaint.measureText(set.getLabel()) + 3 * pad;
            }
        }
    }
}
