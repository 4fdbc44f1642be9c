// Stand-in for XCL-Charts (org.xclcharts.renderer.XEnum): chart option enums.
package org.xclcharts.renderer;

public class XEnum {

    public enum SliceLabelStyle {
        INSIDE, OUTSIDE, HIDE
    }

    public enum LegendType {
        ROW, COLUMN
    }

    public enum HorizontalAlign {
        CENTER, RIGHT
    }

    public enum VerticalAlign {
        MIDDLE, BOTTOM
    }
}
