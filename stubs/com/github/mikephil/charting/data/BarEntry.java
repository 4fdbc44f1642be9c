// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.BarEntry): one bar value.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
