// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.interfaces.datasets.IBarDataSet): what the bar renderer reads.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface IBarDataSet {

    List<BarEntry> getYVals();

    String getLabel();

    int getColor();

    /** Null means the default formatting. */
    ValueFormatter getValueFormatter();

    /** In pixels. */
    float getValueTextSize();

    /** Space left free around the bars of one x index, 0..100. */
    float getBarSpacePercent();
}
