/*
 * Opens each report from the report menu and checks rows, titles and messages against fixed
 * expected figures. Reports that depend on the month are compared through LAST_MONTH, REPORT_YEAR
 * and BACK, read from the clock when the class loads, and each picks one expected string per case.
 * Most tests follow the same path: open the menu as a user, click a report, wait with awaitRows
 * for the rows, change the month, organisation or type through a picker dialog, then wait again
 * for rows that show the new data.
 */
package com.lanravan.xzh.forms;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.Form1Activity;
import com.lanravan.xzh.activity.Form3Detai1Activity;
import com.lanravan.xzh.activity.Form3Detail2Activity;
import com.lanravan.xzh.activity.Form3Detail2Activity2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.lanravan.xzh.forms.ReportSteps.awaitPicker;
import static com.lanravan.xzh.forms.ReportSteps.awaitRows;
import static com.lanravan.xzh.forms.ReportSteps.awaitToast;
import static com.lanravan.xzh.forms.ReportSteps.click;
import static com.lanravan.xzh.forms.ReportSteps.openTile;
import static com.lanravan.xzh.forms.ReportSteps.options;
import static com.lanravan.xzh.forms.ReportSteps.pick;
import static com.lanravan.xzh.forms.ReportSteps.rows;
import static com.lanravan.xzh.forms.ReportSteps.text;
import static com.lanravan.xzh.forms.ReportSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report menu (Main ▸ Home ▸ 数据报表) and its reports, computed by the stub back end
 * from stubs/server/reports.json and projects.json. Revenue and tax reports cover January to the
 * last completed month (in January: last year), so their figures are given for both cases.
 */
public class ReportsTest extends AppCase {

    /**
     * Read once, so every constant below and every test use the same moment.
     */
    private static final Calendar NOW = Calendar.getInstance();
    /** The default end month and year of the revenue and tax reports. */
    private static final int LAST_MONTH = NOW.get(Calendar.MONTH) == 0 ? 12 : NOW.get(Calendar.MONTH);
    /**
     * One less than the current year only in January, matching LAST_MONTH's 12.
     */
    private static final int REPORT_YEAR = NOW.get(Calendar.YEAR) - (NOW.get(Calendar.MONTH) == 0 ? 1 : 0);
    /** 0 when the revenue and tax reports show this year, 1 when they show last year. */
    private static final int BACK = NOW.get(Calendar.YEAR) - REPORT_YEAR;

    /** Logs in and opens the report menu once the permissions have come. */
    private Activity menu(String user) throws Exception {
        Activity menu = openTile(ReportSteps.home(user), R.string.home_report);
        // A drawable on iv_9 is taken as the sign that the permissions have come.
        AppRunner.waitFor(() -> ((ImageView) menu.findViewById(R.id.iv_9)).getDrawable() != null, 5000);
        return menu;
    }

    private static int icon(Activity menu, int id) {
        // Robolectric's shadow tells which drawable resource the icon was built from, so grey and
        // normal icons are told apart by id.
        return shadowOf(((ImageView) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> pickMonthOne(Activity form, int modify) throws Exception {
        // No awaitPicker here, so the month picker must be on show right after the click. The
        // options are read before pick, because OK closes the dialog and wheel would then find
        // nothing.
        click(form, modify);
        List<String> offered = options();
        pick("1");
        return offered;
    }

    @Test
    public void theMenuGreysOutReportsTheUserMayNotOpen() throws Exception {
        Activity menu = menu("lisi");

        assertEquals(R.drawable.form_style1, icon(menu, R.id.iv_1));
        assertEquals(R.drawable.form_style1, icon(menu, R.id.iv_5));
        assertEquals(R.drawable.form_style3_gray, icon(menu, R.id.iv_6));
        assertEquals(R.drawable.form_style1_gray, icon(menu, R.id.iv_9));
        // tapping a greyed report does nothing; an allowed one opens
        assertSame(menu, touch(menu, R.id.rl_6));
        assertSame(menu, touch(menu, R.id.rl_9));
        assertTrue(touch(menu, R.id.rl_recommend) instanceof Form1Activity);
    }

    @Test
    public void financeReportFromJanuaryToAPickedMonth() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_recommend);
        List<String> rows = awaitRows(form, R.id.lv_form, r -> r.size() == 4);
        assertEquals(REPORT_YEAR + "年1-" + LAST_MONTH + "月", text(form, R.id.tv_time));
        assertTrue(rows.get(0).startsWith("区国税局 ") && rows.get(1).startsWith("区地税局 ")
                && rows.get(2).startsWith("区财政非税收入 ") && rows.get(3).startsWith("区社保基金收入 "));

        List<String> offered = pickMonthOne(form, R.id.tv_modify);
        // months run from 1 to the last completed one: a later month cannot be picked
        assertEquals(LAST_MONTH, offered.size());
        assertEquals(String.valueOf(LAST_MONTH), offered.get(offered.size() - 1));

        // Waits until the first row shows month-1 figures, which differ by year.
        rows = awaitRows(form, R.id.lv_form, r -> !r.isEmpty() && r.get(0).contains(BACK == 0 ? "210.4" : "198.0 176.3"));
        assertEquals(REPORT_YEAR + "年1-1月", text(form, R.id.tv_time));
        // Columns are this period, the year before, the change and its rate. For this year, 210.4
        // − 198.0 = 12.4 and 12.4 / 198.0 = 6.26%. For last year, 21.7 / 176.3 = 12.31%.
        assertEquals(BACK == 0 ? "区国税局 210.4 198.0 12.4 6.26%" : "区国税局 198.0 176.3 21.7 12.31%", rows.get(0));
        // A fall gives a negative change and rate: 48.0 − 52.5 = −4.5, and −4.5 / 52.5 = −8.57%.
        assertEquals(BACK == 0 ? "区社保基金收入 48.0 52.5 -4.5 -8.57%" : "区社保基金收入 52.5 50.0 2.5 5.0%", rows.get(3));
    }

    @Test
    public void districtReportForAMonthRange() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_do);
        awaitRows(form, R.id.lv_form, r -> r.size() == 3);
        pickMonthOne(form, R.id.tv_modify);

        List<String> rows = awaitRows(form, R.id.lv_form, r -> r.size() == 3 && r.get(2).contains(BACK == 0 ? "45.5" : "38.0"));
        // ordered by SORTNO, then by organisation id
        assertTrue(rows.get(0).startsWith("城西街道 完成比例： " + (BACK == 0 ? "6.0%" : "5.42%")));
        assertTrue(rows.get(1).startsWith("高新园区 "));
        // The completion ratio is the year's figure over the annual target: 45.5 / 900 = 5.06%, or
        // 40.0 / 900 = 4.44%. The last rate is the change over the year before: 5.5 / 40.0 =
        // 13.75%.
        assertEquals(BACK == 0 ? "城东街道 完成比例： 5.06% 年度目标： 900 45.5 40.0 5.5 13.75%"
                : "城东街道 完成比例： 4.44% 年度目标： 900 40.0 38.0 2.0 5.26%", rows.get(2));
    }

    @Test
    public void investmentSummaryOpensAnOrganisation() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_3);
        awaitRows(form, R.id.lv_1, r -> r.size() == 2);
        List<String> offered = pickMonthOne(form, R.id.tv_modify);
        // this month is the last one offered
        assertEquals(NOW.get(Calendar.MONTH) + 1, offered.size());

        // The share is the second number over the first: 1 / 10 = 10.00% and 2 / 8 = 25.00%.
        // Waiting for " 1 " in the first row tells that the month-1 data has arrived.
        assertEquals(Arrays.asList("项目一科 10 1 10.00%", "项目二科 8 2 25.00%"),
                awaitRows(form, R.id.lv_1, r -> r.size() == 2 && r.get(0).contains(" 1 ")));
        // The second list uses the same share: 500.0 / 5000.0 = 10.00% and 1200.0 / 4000.0 =
        // 30.00%.
        assertEquals(Arrays.asList("项目一科 5000.0 500.0 10.00%", "项目二科 4000.0 1200.0 30.00%"), rows((ListView) form.findViewById(R.id.lv_2)));

        ListView list = (ListView) form.findViewById(R.id.lv_1);
        // Clicking row 1 opens that organisation, and its name carries over into tv_org.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity org = AppRunner.follow(form, 1000);
        assertTrue(org instanceof Form3Detai1Activity);
        assertEquals("项目二科", text(org, R.id.tv_org));
        List<String> handlers = awaitRows(org, R.id.lv_form, r -> r.size() == 2);
        assertTrue(handlers.get(0).startsWith("刘洋 ") && handlers.get(1).startsWith("周强 "));
    }

    @Test
    public void summaryByOrganisationOpensAHandlersDetails() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_4);
        // The organisation filter starts on all organisations.
        assertEquals("全部", text(form, R.id.tv_org));
        List<String> rows = awaitRows(form, R.id.lv_form, r -> r.size() == 4);
        assertTrue(rows.get(0).startsWith("张三 ") && rows.get(1).startsWith("李四 ") && rows.get(2).startsWith("刘洋 "));

        click(form, R.id.tv_modify1);
        // The organisation list may need the server first, so the picker is awaited before its
        // options are read.
        awaitPicker();
        assertEquals(Arrays.asList("项目一科", "项目二科"), options());
        pick("项目二科");
        rows = awaitRows(form, R.id.lv_form, r -> r.size() == 2);
        assertEquals("项目二科", text(form, R.id.tv_org));
        assertTrue(rows.get(1), rows.get(1).startsWith("周强 ") && rows.get(1).contains("本年引进： 1 "));

        // 周强 has no account: no details to open
        ListView list = (ListView) form.findViewById(R.id.lv_form);
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_detail).performClick();
        assertSame(form, AppRunner.follow(form, 500));
        assertEquals("暂无此人的相关信息", ShadowToast.getTextOfLatestToast());

        // Row 0 has an account, so its details open with the organisation and handler taken along.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_detail).performClick();
        Activity detail = AppRunner.follow(form, 1000);
        assertTrue(detail instanceof Form3Detail2Activity2);
        assertEquals("项目二科", text(detail, R.id.tv_org));
        assertEquals("刘洋", text(detail, R.id.tv_man));
        assertTrue(awaitRows(detail, R.id.lv_form, r -> !r.isEmpty()).get(0).contains("杭州百川生物医药有限公司 类型 新设 注册资金 800.0 引荐人 李明"));
    }

    @Test
    public void anOrganisationPickedAfterAMonthKeepsThatMonth() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_4);
        awaitRows(form, R.id.lv_form, r -> r.size() == 4);
        pickMonthOne(form, R.id.tv_modify);
        // A condition that never holds turns waitFor into a half-second pause, letting the month's
        // reload settle before the organisation changes.
        AppRunner.waitFor(() -> false, 500);

        click(form, R.id.tv_modify1);
        awaitPicker();
        pick("项目二科");
        awaitRows(form, R.id.lv_form, r -> !r.isEmpty() && r.get(0).startsWith("刘洋 "));
        // The label still reads 1-1, so picking an organisation kept the month. This report uses
        // the current calendar year, not REPORT_YEAR.
        assertEquals(NOW.get(Calendar.YEAR) + "年1-1月", text(form, R.id.tv_time));
    }

    @Test
    public void licenceDetailByOrganisationHandlerAndMonth() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_5);
        assertTrue(form instanceof Form3Detail2Activity);
        // starts on my organisation and on me
        AppRunner.waitFor(() -> "张三".equals(text(form, R.id.tv_man)), 5000);
        assertEquals("项目一科", text(form, R.id.tv_org));

        pickMonthOne(form, R.id.tv_modify3);
        // Month 1 lists two licences for this handler.
        List<String> rows = awaitRows(form, R.id.lv_form, r -> r.size() == 2);
        assertTrue(rows.get(0), rows.get(0).endsWith("杭州绿源科技有限公司 类型 新设 注册资金 500.0 引荐人 王建国"));
        assertTrue(rows.get(1), rows.get(1).endsWith("杭州云启信息技术有限公司 类型 变更 注册资金 200.0 引荐人"));

        click(form, R.id.tv_modify2);
        awaitPicker();
        // The handlers offered are those of the chosen organisation.
        assertEquals(Arrays.asList("张三", "李四"), options());
        pick("李四");
        AppRunner.waitFor(() -> false, 500);
        // Clears earlier toasts, so awaitToast can only match one raised by the next pick.
        ShadowToast.reset();
        // 李四's only licence this year came in March
        pickMonthOne(form, R.id.tv_modify3);
        assertTrue(awaitToast("暂无数据"));
        assertEquals(0, rows((ListView) form.findViewById(R.id.lv_form)).size());
    }

    @Test
    public void pendingProjectsByStateTypeAndOrganisation() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_6);
        assertEquals("待办项目状态分布表", text(form, R.id.tv_title));
        // Each share is the count over the total: 3 / 7 = 42.86%, 2 / 7 = 28.57%, 1 / 7 = 14.29%.
        // The total row closes the list.
        assertEquals(Arrays.asList("材料预审 3 42.86%", "工商登记 2 28.57%", "税务登记 1 14.29%", "待领证 1 14.29%", "合计 7 100.0%"),
                awaitRows(form, R.id.lv_form, r -> r.size() == 5));

        form.findViewById(R.id.rb_new).performClick();
        // rb_new narrows the counts to one project type. With 4 in all, 2 / 4 = 50.0%.
        assertEquals(Arrays.asList("材料预审 2 50.0%", "工商登记 1 25.0%", "税务登记 1 25.0%", "合计 4 100.0%"),
                awaitRows(form, R.id.lv_form, r -> r.size() == 4));

        click(form, R.id.tv_modify1);
        awaitPicker();
        pick("项目一科");
        // Within 项目一科, one project in each state gives 1 / 2 = 50.0%.
        assertEquals(Arrays.asList("材料预审 1 50.0%", "工商登记 1 50.0%", "合计 2 100.0%"),
                awaitRows(form, R.id.lv_form, r -> r.size() == 3));
        assertEquals(View.VISIBLE, form.findViewById(R.id.pie1).getVisibility());
    }

    @Test
    public void overdueProjectsByState_oneRowMeansNoData() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_7);
        assertEquals("超期项目状态分布表", text(form, R.id.tv_title));
        // Three projects, one per state: 1 / 3 = 33.33% each.
        assertEquals(Arrays.asList("材料预审 1 33.33%", "工商登记 1 33.33%", "待领证 1 33.33%", "合计 3 100.0%"),
                awaitRows(form, R.id.lv_form, r -> r.size() == 4));

        form.findViewById(R.id.rb_update).performClick();
        // rb_update leaves a single state plus the total.
        assertEquals(Arrays.asList("待领证 1 100.0%", "合计 1 100.0%"), awaitRows(form, R.id.lv_form, r -> r.size() == 2));

        // no overdue change in 项目二科: only the total comes back, shown as no data
        click(form, R.id.tv_modify1);
        awaitPicker();
        pick("项目二科");
        assertTrue(awaitToast("暂无数据"));
        // Both the list and rel_form6 are hidden rather than showing a lone total row.
        assertEquals(View.GONE, form.findViewById(R.id.lv_form).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.rel_form6).getVisibility());
    }

    @Test
    public void theTenCompaniesWhoseTaxGrewMost() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_8);
        assertEquals("税收增长Top 10", text(form, R.id.tv_title));
        // twelve companies grew: ten are listed
        assertTrue(awaitRows(form, R.id.lv_form, r -> r.size() == 10).get(0).startsWith("杭州城投置业有限公司 "));

        pickMonthOne(form, R.id.tv_modify1);
        // The change is this year minus the year before: 260.3 − 215.0 = 45.3, or for last year
        // 215.0 − 190.0 = 25.0.
        List<String> rows = awaitRows(form, R.id.lv_form, r -> !r.isEmpty() && r.get(0).contains(BACK == 0 ? "260.3" : "190.0"));
        assertEquals(BACK == 0 ? "杭州城投置业有限公司 上年： 215.0 本年： 260.3 增减： 45.3 说明：商品房交付集中"
                : "杭州城投置业有限公司 上年： 190.0 本年： 215.0 增减： 25.0 说明：商品房交付集中", rows.get(0));

        click(form, R.id.tv_modify2);
        // Read without awaitPicker, so these options must be on show right after the click.
        assertEquals(Arrays.asList("全部", "不含市属", "仅市属"), options());
        pick("仅市属");
        rows = awaitRows(form, R.id.lv_form, r -> r.size() == 3);
        assertEquals("仅市属", text(form, R.id.tv_co_style));
        assertTrue(rows.get(0).startsWith("杭州城投置业有限公司 ") && rows.get(1).startsWith("杭州市水务集团城西分公司 ")
                && rows.get(2).startsWith("杭州市公交集团城东分公司 "));
    }

    @Test
    public void theTenCompaniesWhoseTaxFellMost() throws Exception {
        Activity form = click(menu("zhangsan"), R.id.rl_9);
        assertEquals("税收减少Top 10", text(form, R.id.tv_title));
        List<String> rows = awaitRows(form, R.id.lv_form, r -> r.size() == 4);
        assertTrue(rows.get(0), rows.get(0).startsWith("杭州安澜物流有限公司 ") && rows.get(0).contains("说明：主要客户外迁，业务量下降"));
        // No row reads a change starting with 0, so companies whose tax did not change stay off
        // the list.
        assertFalse(rows.toString(), rows.toString().contains("增减： 0"));

        // no city-owned company paid less tax
        click(form, R.id.tv_modify2);
        pick("仅市属");
        assertTrue(awaitToast("暂无数据"));
        assertEquals(0, rows((ListView) form.findViewById(R.id.lv_form)).size());
    }
}
