// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.Legend): the data set legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
