// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.YAxis): a value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
