package com.lanravan.xzh.orders;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.CoServiceOAActivity;
import com.lanravan.xzh.activity.MainCoActivity;
import com.lanravan.xzh.activity.WorkOrderHandleActivity;
import com.lanravan.xzh.forms.ReportSteps;
import com.lanravan.xzh.settings.Ui;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.lanravan.xzh.forms.ReportSteps.click;
import static com.lanravan.xzh.forms.ReportSteps.find;
import static com.lanravan.xzh.forms.ReportSteps.openTile;
import static org.junit.Assert.assertTrue;

/** Steps a person takes on the work-order, company and warning screens. */
final class Orders {

    static final String GATEWAY = "http://api.example:7788/xzhweb/XZH2Controller/getApiInformation";

    private Orders() {
    }

    /** Main ▸ Home ▸ 待办申请: the enterprise-service dashboard. */
    static Activity dashboard(Activity main) throws Exception {
        Activity dash = openTile(main, R.string.application_waiting);
        assertTrue(dash instanceof CoServiceOAActivity);
        return dash;
    }

    /** The dashboard's 工单处理, once its orders (or a message) came. */
    static Activity workOrders(Activity main) throws Exception {
        Activity list = click(dashboard(main), R.id.rl_top_2);
        assertTrue(list instanceof WorkOrderHandleActivity);
        AppRunner.waitFor(() -> ((ListView) list.findViewById(R.id.lv_list)).getAdapter() != null
                || ReportSteps.toast() != null, 10000);
        return list;
    }

    /** The dashboard's 企业主页, once its service lists came (or a message). */
    static Activity companyPage(Activity main) throws Exception {
        Activity page = click(dashboard(main), R.id.rl_top_4);
        assertTrue(page instanceof MainCoActivity);
        AppRunner.waitFor(() -> ((ListView) page.findViewById(R.id.lv_3)).getAdapter() != null
                || ReportSteps.toast() != null, 10000);
        return page;
    }

    /** The visible texts of a view, space separated. */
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The Home grid's tile of that name with its badge, as drawn now. */
    static String tile(Activity main, String name) {
        GridView grid = (GridView) main.findViewById(R.id.home_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (((TextView) item.findViewById(R.id.item)).getText().toString().equals(name)) {
                String badge = texts(item).replace(name, "").trim();
                return badge.isEmpty() ? name : name + " " + badge;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The rows of a recycler view, each as its visible texts. */
    static List<String> cells(RecyclerView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(texts(cell(list, i)));
        }
        return out;
    }

    /** The view of one row of a recycler view, bound as the list shows it. */
    static View cell(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Photos taken on the phone (copies of a picture of the stub server in its Pictures folder);
     * the add cell opens the image selector, where they are ticked and OK hands them to the screen.
     */
    static void pickPhotos(Activity screen, View addCell, String... photos) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String photo : photos) {
            Files.copy(new File("stubs/server/files/activity/101-1.png").toPath(), new File(pictures, photo).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        addCell.performClick();
        Activity selector = AppRunner.follow(screen, 500);
        assertTrue(selector instanceof ImageSelectorActivity);
        ListView list = find(selector.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (Arrays.asList(photos).contains(new File(String.valueOf(list.getItemAtPosition(i))).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        find(selector.getWindow().getDecorView(), Button.class).performClick();
        Ui.returnResult(screen, selector);
    }

    /** The screen above has closed: this one, which the system had stopped, comes back. */
    static void backTo(Activity screen) {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(screen);
        i.callActivityOnStop(screen);
        i.callActivityOnRestart(screen);
        i.callActivityOnStart(screen);
        i.callActivityOnResume(screen);
        AppRunner.idle();
    }

    /** A user's web token: of the app's login, or of a login over HTTP. */
    static String token(String loginId) throws Exception {
        return new Gson().fromJson(Ui.http("http://api.example:7788/xzhweb/interface/login",
                "loginId", loginId, "password", "123456", "comId", "xzh"), Map.class).get("token").toString();
    }

    /** A gateway call (GET) as the holder of the token; the reply as a map. */
    static Map<?, ?> call(String token, String name, Object... params) throws Exception {
        StringBuilder url = new StringBuilder(GATEWAY).append("?INTERFACE_NAME=").append(name).append("&token=").append(token);
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        return new Gson().fromJson(Ui.http(url.toString()), Map.class);
    }
}
