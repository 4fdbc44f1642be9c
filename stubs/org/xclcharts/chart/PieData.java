// Stand-in for XCL-Charts (org.xclcharts.chart.PieData): one pie slice.
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

public class PieData {

    private final String key;
    private final String label;
    private final double percentage;
    private final int sliceColor;
    private boolean selected;
    private XEnum.SliceLabelStyle custLabelStyle;
    private int custLabelColor;

    /**
     * @param key        legend text
     * @param label      text drawn on the slice
     * @param percentage share of the pie, 0..100
     */
    public PieData(String key, String label, double percentage, int sliceColor) {
        this.key = key;
        this.label = label;
        this.percentage = percentage;
        this.sliceColor = sliceColor;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public double getPercentage() {
        return percentage;
    }

    public int getSliceColor() {
        return sliceColor;
    }

    /** A selected slice is drawn moved out of the pie. */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Overrides the chart's label style and colour for this slice. */
    public void setCustLabelStyle(XEnum.SliceLabelStyle style, int color) {
        custLabelStyle = style;
        custLabelColor = color;
    }

    /** Null when no custom style is set. */
    public XEnum.SliceLabelStyle getCustLabelStyle() {
        return custLabelStyle;
    }

    public int getCustLabelColor() {
        return custLabelColor;
    }
}
