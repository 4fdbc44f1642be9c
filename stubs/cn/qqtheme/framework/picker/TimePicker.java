// Stand-in for AndroidPicker (cn.qqtheme.framework.picker.TimePicker): picks an hour and a minute.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class TimePicker extends WheelPicker {

    /** 24-hour mode (the library's value), the only mode this stand-in implements. */
    public static final int HOUR_24 = 3;

    private int startHour = 0, startMinute = 0, endHour = 23, endMinute = 59;
    private int selectedHour, selectedMinute;
    private OnTimePickListener onTimePickListener;
    private NumberPicker hourWheel, minuteWheel;

    /** mode: HOUR_24. Starts on the current time. */
    public TimePicker(Activity activity, int mode) {
        // The mode argument is never read, so every value gets the 24-hour wheels; the library
        // builds a 12-hour layout for its HOUR_12 mode.
        super(activity);
        Calendar now = Calendar.getInstance();
        selectedHour = now.get(Calendar.HOUR_OF_DAY);
        selectedMinute = now.get(Calendar.MINUTE);
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        onTimePickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        NumberPicker.Formatter twoDigits = value -> String.format(Locale.US, "%02d", value);
        hourWheel = makeWheel(startHour, endHour, Math.max(startHour, Math.min(selectedHour, endHour)));
        hourWheel.setFormatter(twoDigits);
        minuteWheel = makeWheel(0, 59, selectedMinute);
        minuteWheel.setFormatter(twoDigits);
        updateMinuteRange(hourWheel.getValue());
        hourWheel.setOnValueChangedListener((picker, oldVal, newVal) -> updateMinuteRange(newVal));
        TextView colon = new TextView(activity);
        colon.setText(":");
        layout.addView(hourWheel);
        layout.addView(colon);
        layout.addView(minuteWheel);
        return layout;
    }

    /** Minutes are limited by the range only in its first and last hour. */
    private void updateMinuteRange(int hour) {
        minuteWheel.setMinValue(hour == startHour ? startMinute : 0);
        minuteWheel.setMaxValue(hour == endHour ? endMinute : 59);
        minuteWheel.setWrapSelectorWheel(!cycleDisable);
    }

    @Override
    protected void onSubmit() {
        selectedHour = hourWheel.getValue();
        selectedMinute = minuteWheel.getValue();
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(String.format(Locale.US, "%02d", selectedHour),
                    String.format(Locale.US, "%02d", selectedMinute));
        }
    }

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }
}
