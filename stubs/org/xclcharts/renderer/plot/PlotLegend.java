// Stand-in for XCL-Charts (org.xclcharts.renderer.plot.PlotLegend): legend settings of a chart.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class PlotLegend {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean visible = true;
    private boolean boxVisible = true;
    private boolean borderVisible = true;
    private boolean backgroundVisible = true;
    private XEnum.LegendType type = XEnum.LegendType.ROW;
    private XEnum.HorizontalAlign horizontalAlign = XEnum.HorizontalAlign.CENTER;
    private XEnum.VerticalAlign verticalAlign = XEnum.VerticalAlign.BOTTOM;

    public PlotLegend() {
        paint.setColor(Color.BLACK);
        paint.setTextSize(18);
    }

    /** Text paint of the legend entries. */
    public Paint getPaint() {
        return paint;
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public boolean isShow() {
        return visible;
    }

    public void showBox() {
        boxVisible = true;
    }

    public void hideBox() {
        boxVisible = false;
    }

    public void hideBorder() {
        borderVisible = false;
    }

    public void hideBackground() {
        backgroundVisible = false;
    }

    /** The box border is drawn when both box and border are on. */
    public boolean isBorderShown() {
        return boxVisible && borderVisible;
    }

    /** The box background is drawn when both box and background are on. */
    public boolean isBackgroundShown() {
        return boxVisible && backgroundVisible;
    }

    public void setType(XEnum.LegendType type) {
        this.type = type;
    }

    public XEnum.LegendType getType() {
        return type;
    }

    public void setHorizontalAlign(XEnum.HorizontalAlign align) {
        horizontalAlign = align;
    }

    public XEnum.HorizontalAlign getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setVerticalAlign(XEnum.VerticalAlign align) {
        verticalAlign = align;
    }

    public XEnum.VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }
}
