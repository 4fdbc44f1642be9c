package com.lanravan.xzh.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Steps a person takes on the report, project and support screens (also used by ..projects). */
public final class ReportSteps {

    private ReportSteps() {
    }

    /** Logs in from the start: the main screen opens on its Home tab. */
    public static Activity home(String user) throws Exception {
        return AppRunner.login(user, "123456");
    }

    /** Main ▸ Home: taps the grid tile of that name and follows to the screen it opens. */
    public static Activity openTile(Activity main, int name) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.home_grid);
        ListAdapter items = grid.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (main.getString(name).equals(((Map<?, ?>) items.getItem(i)).get("name"))) {
                grid.performItemClick(items.getView(i, null, grid), i, i);
                return AppRunner.follow(main, 1000);
            }
        }
        throw new AssertionError("no Home tile " + main.getString(name));
    }

    /** A finger tap (down and up) on the view: a view that is not clickable ignores it. */
    public static Activity touch(Activity screen, int id) throws Exception {
        View view = screen.findViewById(id);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        return AppRunner.follow(screen, 1000);
    }

    /** performClick on the view and follows to the screen it opens (or stays). */
    public static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return AppRunner.follow(screen, 1000);
    }

    /** The options of the picker dialog on show. */
    public static List<String> options() {
        NumberPicker wheel = wheel();
        return Arrays.asList(wheel.getDisplayedValues()).subList(0, wheel.getMaxValue() - wheel.getMinValue() + 1);
    }

    /** Turns the picker's wheel to the option and taps OK. */
    public static void pick(String option) throws Exception {
        NumberPicker wheel = wheel();
        int index = options().indexOf(option);
        if (index < 0) {
            throw new AssertionError(option + " is not offered: " + options());
        }
        wheel.setValue(wheel.getMinValue() + index);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
    }

    /** Waits for a picker dialog to show (its items may come from the server first). */
    public static void awaitPicker() throws Exception {
        AppRunner.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), NumberPicker.class) != null;
        }, 5000);
    }

    private static NumberPicker wheel() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker wheel = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), NumberPicker.class);
        if (wheel == null) {
            throw new AssertionError("no picker on show");
        }
        return wheel;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One line per row of the list: the row's visible texts, space separated. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder line = new StringBuilder();
            texts(adapter.getView(i, null, list), line);
            rows.add(line.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits until the list shows rows satisfying the check. */
    public static List<String> awaitRows(Activity screen, int listId, java.util.function.Predicate<List<String>> check) throws Exception {
        ListView list = (ListView) screen.findViewById(listId);
        AppRunner.waitFor(() -> check.test(rows(list)), 5000);
        return rows(list);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The latest toast's text, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the text. */
    public static boolean awaitToast(String text) throws Exception {
        return AppRunner.waitFor(() -> text.equals(toast()), 5000);
    }
}
