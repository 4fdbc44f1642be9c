// Stand-in for AndroidPicker (cn.qqtheme.framework.picker.WheelPicker): base of the wheel pickers, shown in a dialog.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;

/** Shows makeCenterView() in an OK/Cancel dialog; OK calls onSubmit(). */
public abstract class WheelPicker {

    protected final Activity activity;
    protected boolean cycleDisable = false;
    protected int textSize = 16;

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    /** true stops the wheels from wrapping around. */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /** Wheel text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    // The platform wheel has a fixed look (three rows, its own divider, no top line, no weights):
    // these settings are accepted only.
    public void setOffset(int offset) {
    }

    public void setDividerRatio(float ratio) {
    }

    public void setTopLineVisible(boolean visible) {
    }

    public void setUseWeight(boolean useWeight) {
    }

    protected abstract View makeCenterView();

    protected abstract void onSubmit();

    public void show() {
        new AlertDialog.Builder(activity)
                .setView(makeCenterView())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onSubmit())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    protected NumberPicker makeWheel(int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(!cycleDisable);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
        }
        return wheel;
    }
}
