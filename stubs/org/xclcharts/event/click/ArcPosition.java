// Stand-in for XCL-Charts (org.xclcharts.event.click.ArcPosition): the slice found at a touch point.
package org.xclcharts.event.click;

public class ArcPosition {

    private final int dataID;

    public ArcPosition(int dataID) {
        this.dataID = dataID;
    }

    /** Index of the slice in the chart's data source. */
    public int getDataID() {
        return dataID;
    }
}
