// Stand-in for XCL-Charts (org.xclcharts.chart.PieChart): keeps slices and settings, draws a plain pie on a Canvas.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.plot.PlotLegend;

import java.util.ArrayList;
import java.util.List;

/**
 * Slices run clockwise from the initial angle (0 = three o'clock); each takes its percentage of
 * the total angle, which the callers sweep from 0 to 360 on a worker thread to animate.
 */
public class PieChart {

    private float width, height;
    private float paddingLeft, paddingTop, paddingRight, paddingBottom;
    private volatile List<PieData> dataSource = new ArrayList<>();
    private volatile float totalAngle = 360;
    private float initialAngle = 0;
    private XEnum.SliceLabelStyle labelStyle = XEnum.SliceLabelStyle.INSIDE;
    private boolean syncLabelColor;
    private boolean syncLabelPointColor;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcBorderPaint;
    private final PlotLegend plotLegend = new PlotLegend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // slices of the last render, for getPositionRecord
    private float[] arcStarts = new float[0];
    private float[] arcSweeps = new float[0];

    public PieChart() {
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(18);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setChartRange(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setDataSource(List<PieData> dataSource) {
        this.dataSource = dataSource;
    }

    public void setTotalAngle(int totalAngle) {
        this.totalAngle = totalAngle;
    }

    public void setInitialAngle(float initialAngle) {
        this.initialAngle = initialAngle;
    }

    public void setLabelStyle(XEnum.SliceLabelStyle style) {
        labelStyle = style;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    /** Slice borders are drawn once this paint has been asked for. */
    public Paint getArcBorderPaint() {
        if (arcBorderPaint == null) {
            arcBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arcBorderPaint.setStyle(Paint.Style.STROKE);
            arcBorderPaint.setColor(Color.WHITE);
        }
        return arcBorderPaint;
    }

    public PlotLegend getPlotLegend() {
        return plotLegend;
    }

    /** Labels without a custom colour take their slice's colour. */
    public void syncLabelColor() {
        syncLabelColor = true;
    }

    /** Outside-label leader lines take their slice's colour. */
    public void syncLabelPointColor() {
        syncLabelPointColor = true;
    }

    // This stand-in draws flat slices and does not pan: accepted only.
    public void hideGradient() {
    }

    public void disablePanMode() {
    }

    /** Item clicks are off unless activated, as in the library (the app never activates them). */
    public boolean getListenItemClickStatus() {
        return false;
    }

    private RectF plotArea() {
        return new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
    }

    public float getRadius() {
        RectF plot = plotArea();
        return Math.max(0, Math.min(plot.width(), plot.height()) / 2);
    }

    public boolean isPlotClickArea(float x, float y) {
        return plotArea().contains(x, y);
    }

    /** The slice under (x, y), or null. */
    public ArcPosition getPositionRecord(float x, float y) {
        RectF plot = plotArea();
        float dx = x - plot.centerX();
        float dy = y - plot.centerY();
        if (Math.hypot(dx, dy) > getRadius()) return null;
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        float[] starts = arcStarts;
        float[] sweeps = arcSweeps;
        for (int i = 0; i < starts.length; i++) {
            double rel = ((angle - starts[i]) % 360 + 360) % 360;
            if (rel <= sweeps[i]) return new ArcPosition(i);
        }
        return null;
    }

    /**
     * Here render returns nothing and declares no checked exception, whereas the library's render
     * returns a boolean and is declared to throw Exception, so its callers wrap it in try/catch.
     */
    public void render(Canvas canvas) {
        List<PieData> data = dataSource;
        RectF plot = plotArea();
        float radius = getRadius();
        float cx = plot.centerX();
        float cy = plot.centerY();
        float[] starts = new float[data.size()];
        float[] sweeps = new float[data.size()];
        float angle = initialAngle;
        RectF oval = new RectF();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.size(); i++) {
            PieData d = data.get(i);
            float sweep = (float) (d.getPercentage() * totalAngle / 100);
            if (Float.isNaN(sweep) || Float.isInfinite(sweep)) sweep = 0;
            starts[i] = angle;
            sweeps[i] = sweep;
            double mid = Math.toRadians(angle + sweep / 2);
            float ox = cx, oy = cy;
            if (d.getSelected()) {
                ox += (float) (Math.cos(mid) * radius / 10);
                oy += (float) (Math.sin(mid) * radius / 10);
            }
            oval.set(ox - radius, oy - radius, ox + radius, oy + radius);
            paint.setColor(d.getSliceColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            if (arcBorderPaint != null) canvas.drawArc(oval, angle, sweep, true, arcBorderPaint);
            drawLabel(canvas, d, ox, oy, radius, mid);
            angle += sweep;
        }
        arcStarts = starts;
        arcSweeps = sweeps;
        if (plotLegend.isShow()) drawLegend(canvas, data);
    }

    private void drawLabel(Canvas canvas, PieData d, float cx, float cy, float radius, double mid) {
        XEnum.SliceLabelStyle style = d.getCustLabelStyle() != null ? d.getCustLabelStyle() : labelStyle;
        if (style == XEnum.SliceLabelStyle.HIDE || d.getLabel() == null) return;
        int labelColor = labelPaint.getColor();
        if (d.getCustLabelStyle() != null) labelPaint.setColor(d.getCustLabelColor());
        else if (syncLabelColor) labelPaint.setColor(d.getSliceColor());
        float cos = (float) Math.cos(mid);
        float sin = (float) Math.sin(mid);
        float textOffset = labelPaint.getTextSize() / 3;
        if (style == XEnum.SliceLabelStyle.INSIDE) {
            canvas.drawText(d.getLabel(), cx + cos * radius * 0.6f, cy + sin * radius * 0.6f + textOffset, labelPaint);
        } else {
            Paint line = new Paint(labelPaint);
            line.setColor(syncLabelPointColor ? d.getSliceColor() : labelColor);
            float x1 = cx + cos * radius, y1 = cy + sin * radius;
            float x2 = cx + cos * radius * 1.15f, y2 = cy + sin * radius * 1.15f;
            canvas.drawLine(x1, y1, x2, y2, line);
            float x3 = x2 + (cos >= 0 ? radius * 0.1f : -radius * 0.1f);
            canvas.drawLine(x2, y2, x3, y2, line);
            Paint.Align align = labelPaint.getTextAlign();
            labelPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(d.getLabel(), x3, y2 + textOffset, labelPaint);
            labelPaint.setTextAlign(align);
        }
        labelPaint.setColor(labelColor);
    }

    /** Colour squares with the slice keys, in a row or a column, placed by the legend's alignment. */
    private void drawLegend(Canvas canvas, List<PieData> data) {
        Paint text = plotLegend.getPaint();
        float size = text.getTextSize();
        float gap = size / 2;
        boolean row = plotLegend.getType() == XEnum.LegendType.ROW;
        float blockW = 0, blockH = 0;
        for (PieData d : data) {
            float w = size + gap + text.measureText(d.getKey() == null ? "" : d.getKey());
            if (row) {
                blockW += w + gap * 2;
                blockH = size + gap * 2;
            } else {
                blockW = Math.max(blockW, w + gap * 2);
                blockH += size + gap;
            }
        }
        if (!row) blockH += gap;
        float margin = 10;
        float left = plotLegend.getHorizontalAlign() == XEnum.HorizontalAlign.RIGHT
                ? width - blockW - margin : (width - blockW) / 2;
        float top = plotLegend.getVerticalAlign() == XEnum.VerticalAlign.BOTTOM
                ? height - blockH - margin : (height - blockH) / 2;
        RectF box = new RectF(left, top, left + blockW, top + blockH);
        if (plotLegend.isBackgroundShown()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(box, paint);
        }
        if (plotLegend.isBorderShown()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(box, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        Paint.Align align = text.getTextAlign();
        text.setTextAlign(Paint.Align.LEFT);
        float x = left + gap;
        float y = top + gap;
        for (PieData d : data) {
            String key = d.getKey() == null ? "" : d.getKey();
            paint.setColor(d.getSliceColor());
            canvas.drawRect(x, y, x + size, y + size, paint);
            canvas.drawText(key, x + size + gap, y + size * 0.85f, text);
            if (row) x += size + gap + text.measureText(key) + gap * 2;
            else y += size + gap;
        }
        text.setTextAlign(align);
    }
}
