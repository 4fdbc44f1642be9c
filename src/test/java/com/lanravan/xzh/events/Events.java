package com.lanravan.xzh.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.forms.ReportSteps;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the organiser and the participant on the company-activity screens. */
final class Events {

    private Events() {
    }

    /** Main ▸ Home ▸ 待办申请: the enterprise-service dashboard, once its counters came. */
    static Activity dashboard(Activity main) throws Exception {
        Activity dash = ReportSteps.openTile(main, R.string.application_waiting);
        AppRunner.waitFor(() -> !"0".equals(ReportSteps.text(dash, R.id.tv_red_3)), 10000);
        return dash;
    }

    /** The dashboard ▸ 企业活动: my company's activities, once the collective ones came (or a message). */
    static Activity companyActivities(String user) throws Exception {
        Activity list = ReportSteps.click(dashboard(ReportSteps.home(user)), R.id.rl_top_3);
        AppRunner.waitFor(() -> ((ListView) list.findViewById(R.id.lv_list1)).getAdapter() != null
                || ReportSteps.toast() != null, 10000);
        return list;
    }

    /** The dashboard ▸ 企业主页: the page of the first company I serve or work for. */
    static Activity companyPage(String user) throws Exception {
        Activity page = ReportSteps.click(dashboard(ReportSteps.home(user)), R.id.rl_top_4);
        AppRunner.waitFor(() -> ReportSteps.text(page, R.id.tv_co_name).length() > 0 || ReportSteps.toast() != null, 10000);
        return page;
    }

    /** The company page ▸ 我的活动, once the activities open to me came (or a message). */
    static Activity myActivities(Activity page) throws Exception {
        Activity mine = ReportSteps.click(page, R.id.tv_activity);
        AppRunner.waitFor(() -> ((ListView) mine.findViewById(R.id.list4)).getAdapter() != null
                || ReportSteps.toast() != null, 10000);
        return mine;
    }

    /** The rows of the list as laid out on a tall screen, without headers and footers. */
    static List<View> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<View>();
        int count = list.getCount() - list.getFooterViewsCount();
        for (int i = list.getHeaderViewsCount(); i < count; i++) {
            rows.add(list.getChildAt(i - list.getFirstVisiblePosition()));
        }
        return rows;
    }

    /** The row of the screen's list that shows the text (waiting for it: lists come from the server). */
    static View row(Activity screen, int listId, String text) throws Exception {
        View[] found = new View[1];
        List<String> shown = new ArrayList<String>();
        AppRunner.waitFor(() -> {
            shown.clear();
            for (View row : rows((ListView) screen.findViewById(listId))) {
                found[0] = texts(row).contains(text) ? row : found[0];
                shown.add(texts(row));
            }
            return found[0] != null;
        }, 10000);
        if (found[0] == null) {
            throw new AssertionError("no row with " + text + " in " + shown);
        }
        return found[0];
    }

    /** The visible texts of the view and its children, space separated. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps a part of a row (a visible one, as a finger can) and follows to the screen it opens. */
    static Activity tap(Activity screen, View row, int id) throws Exception {
        View part = row.findViewById(id);
        assertEquals("not shown: " + texts(row), View.VISIBLE, part.getVisibility());
        part.performClick();
        return AppRunner.follow(screen, 500);
    }

    /** Taps the tile (a choice in a row of tiles, laid out on a wide screen) that shows the text. */
    static void tapTile(View row, String text) {
        row.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 4000, row.getMeasuredHeight());
        TextView tile = find(row, text);
        assertTrue("no tile " + text + " in " + texts(row), tile != null);
        View v = tile;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRunner.idle();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sets the wheels of the picker dialog on show and taps OK. */
    static void pickTime(int hour, int minute) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker hours = ReportSteps.find(picker.getWindow().getDecorView(), NumberPicker.class);
        ViewGroup wheels = (ViewGroup) hours.getParent();
        hours.setValue(hour);
        ((NumberPicker) wheels.getChildAt(2)).setValue(minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
    }

    /** The call the app asked the system to place, or null. */
    static String dialled() {
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return call == null || !Intent.ACTION_CALL.equals(call.getAction()) ? null : call.getData().toString();
    }

    /** Waits for the toast and tells whether it came. */
    static boolean says(String text) throws Exception {
        return ReportSteps.awaitToast(text);
    }
}
