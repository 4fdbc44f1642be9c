// Stand-in for AndroidPicker (cn.qqtheme.framework.picker.NumberPicker): an OptionPicker over a range of numbers.
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.ArrayList;

public class NumberPicker extends OptionPicker {

    public NumberPicker(Activity activity) {
        super(activity, new ArrayList<String>());
    }

    /** Options startNumber..endNumber, both included. */
    public void setRange(int startNumber, int endNumber) {
        options.clear();
        for (int i = startNumber; i <= endNumber; i++) {
            options.add(String.valueOf(i));
        }
    }

    /** Selects the option showing this number. */
    public void setSelectedItem(int number) {
        setSelectedIndex(options.indexOf(String.valueOf(number)));
    }
}
