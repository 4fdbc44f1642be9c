// Stand-in for AndroidPicker (cn.qqtheme.framework.picker.OptionPicker): picks one string of a list.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class OptionPicker extends WheelPicker {

    protected final List<String> options;
    protected int selectedIndex = 0;
    protected String label;
    private OnOptionPickListener onOptionPickListener;
    private NumberPicker wheel;

    public OptionPicker(Activity activity, List<String> options) {
        super(activity);
        this.options = options;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Text shown after the wheel (a unit such as 月); not part of the picked item. */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        onOptionPickListener = listener;
    }

    /** An empty list has nothing to pick: no dialog. */
    @Override
    public void show() {
        if (options.isEmpty()) return;
        super.show();
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        wheel = makeWheel(0, options.size() - 1, Math.max(0, Math.min(selectedIndex, options.size() - 1)));
        wheel.setDisplayedValues(options.toArray(new String[0]));
        layout.addView(wheel);
        if (label != null) {
            TextView tv = new TextView(activity);
            tv.setText(label);
            layout.addView(tv);
        }
        return layout;
    }

    @Override
    protected void onSubmit() {
        selectedIndex = wheel.getValue();
        if (onOptionPickListener != null) {
            onOptionPickListener.onOptionPicked(selectedIndex, options.get(selectedIndex));
        }
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
