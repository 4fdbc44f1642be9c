/*
 * Robolectric tests of lisi's warning screen and of the badges on the Home grid. warnings opens
 * the warning tile. slices reads a pie chart's slice list by reflection from a field named
 * chartData and gives each slice as key and label. The package-list test depends on the
 * PostingWebView shadow, set in @Config, to capture the page that the web view is given.
 */
package com.lanravan.xzh.orders;

import android.app.Activity;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.WarnActivity;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.forms.ReportSteps;
import com.lanravan.xzh.projects.PostingWebView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.xclcharts.chart.PieData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.lanravan.xzh.forms.ReportSteps.openTile;
import static com.lanravan.xzh.forms.ReportSteps.text;
import static com.lanravan.xzh.orders.Orders.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Main ▸ Home ▸ 我的预警, and the Home grid's badges of open tasks. lisi has two
 * warning packages this year (five warnings, three handled) and one of last year.
 */
@Config(shadows = PostingWebView.class)
public class WarningTest extends AppCase {

    private static Activity warnings(Activity main) throws Exception {
        Activity warn = openTile(main, R.string.my_warning);
        assertTrue(warn instanceof WarnActivity);
        return warn;
    }

    /** The slices a pie chart draws: name and count. */
    private static List<String> slices(Activity screen, int id) throws Exception {
        // getDeclaredField searches only the view's own runtime class. A chartData field declared
        // only in a superclass would throw NoSuchFieldException.
        Field data = screen.findViewById(id).getClass().getDeclaredField("chartData");
        data.setAccessible(true);
        List<String> out = new ArrayList<String>();
        for (Object slice : (List<?>) data.get(screen.findViewById(id))) {
            out.add(((PieData) slice).getKey() + " " + ((PieData) slice).getLabel());
        }
        return out;
    }

    @Test
    public void thisYearsWarningsByTypeAndHowManyAreHandled() throws Exception {
        Activity warn = warnings(ReportSteps.home("lisi"));
        // The totals come from the server, so the total is polled first. The handled count is read
        // once the total has arrived.
        assertTrue(AppRunner.waitFor(() -> text(warn, R.id.tv_1).equals("5"), 5000));
        assertEquals("3", text(warn, R.id.tv_complete));
        // pie1 splits handled from not handled, 3 + 2 = 5. pie2 counts by warning type, 2 + 2 + 1
        // = 5, the same five warnings.
        assertEquals(Arrays.asList("已完成 3", "未完成 2"), slices(warn, R.id.pie1));
        assertEquals(Arrays.asList("税收下降预警 2", "项目超期预警 2", "扶持资金预警 1"), slices(warn, R.id.pie2));
    }

    @Test
    public void myWarningPackagesListTheWarningsStillToHandle() throws Exception {
        Activity web = ReportSteps.click(warnings(ReportSteps.home("lisi")), R.id.rl_click1);
        assertTrue(web instanceof WebviewActivity);
        assertEquals("10009", web.getIntent().getStringExtra("type"));
        // The waitFor result is not asserted. If nothing is posted, the failure shows up in the
        // page assertions that follow.
        AppRunner.waitFor(() -> PostingWebView.of(web).postedUrl() != null, 3000);
        String page = PostingWebView.of(web).page();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(page, page.contains("待处理预警包2个"));
        // This year's package is listed before last year's.
        assertTrue(page.indexOf(year + "年第一批预警") < page.indexOf((year - 1) + "年第九批预警"));
        assertTrue(page.contains("<li>税收下降预警 · 浙江鼎盛新材料股份有限公司 · 本月税收同比下降21%</li>"
                + "<li>项目超期预警 · 杭州睿智软件有限公司 · 工商登记已超过办理期限</li></ul>"));
        // No 第二批 package appears on the page.
        assertFalse(page.contains("第二批"));
    }

    @Test
    public void homeGridBadgesCountMyOpenTasks() throws Exception {
        Activity main = ReportSteps.home("lisi");
        // The badges load after Home appears. 待办申请 is polled first, and the other tiles are read
        // once it has arrived. 我的帮扶 shows no count.
        assertTrue(AppRunner.waitFor(() -> tile(main, "待办申请").equals("待办申请 3"), 5000));
        assertEquals(Arrays.asList("项目跟踪 2", "我的审批 2", "我的帮扶", "我的预警 3"),
                Arrays.asList(tile(main, "项目跟踪"), tile(main, "我的审批"), tile(main, "我的帮扶"), tile(main, "我的预警")));
    }
}
