/*
 * Tests the project dashboard, the approval screens, support tracking and the photo and summary
 * uploads against the stub server. Web screens are read through PostingWebView: page waits for the
 * app's postUrl and replays that post over HTTP to get the HTML, and onclick takes a bridge call's
 * arguments from that HTML so Ui.callPage can run what a tap on the page would. Native lists are
 * read as row texts, and charts as "label value" strings by bars. Recycler cells are built and
 * bound by hand in tapCell. Photo tests first put pictures on the device and then go through the
 * image selector, or fake a camera result through Device.
 */
package com.lanravan.xzh.projects;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.AddPhotoActivity;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.CoNewSummaryActivity;
import com.lanravan.xzh.activity.EntSupportInfoActivity;
import com.lanravan.xzh.activity.ExamActivity;
import com.lanravan.xzh.activity.FuchiDetailActivity;
import com.lanravan.xzh.activity.ProjectActivity;
import com.lanravan.xzh.activity.SupportTrackingActivity;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.gallery.Device;
import com.lanravan.xzh.settings.Ui;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lanravan.xzh.forms.ReportSteps.awaitRows;
import static com.lanravan.xzh.forms.ReportSteps.awaitToast;
import static com.lanravan.xzh.forms.ReportSteps.click;
import static com.lanravan.xzh.forms.ReportSteps.find;
import static com.lanravan.xzh.forms.ReportSteps.home;
import static com.lanravan.xzh.forms.ReportSteps.openTile;
import static com.lanravan.xzh.forms.ReportSteps.pick;
import static com.lanravan.xzh.forms.ReportSteps.rows;
import static com.lanravan.xzh.forms.ReportSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project dashboard and its web lists (Home ▸ 项目跟踪), approvals (Home ▸ 我的审批),
 * support tracking and support projects, and the photo and summary uploads that web pages start.
 * Robolectric's WebView runs no JavaScript: a page is loaded by posting what the app posted, and
 * its buttons are pressed by calling the app's JS bridge with the arguments the page's onclick holds.
 */
@Config(shadows = PostingWebView.class)
public class ProjectsTest extends AppCase {

    private static String page(Activity web) throws Exception {
        // The post happens only after the web screen starts loading, so this allows up to 3
        // seconds for a URL to be recorded before the page is fetched.
        AppRunner.waitFor(() -> PostingWebView.of(web).postedUrl() != null, 3000);
        return PostingWebView.of(web).page();
    }

    /** The arguments of the page's first onclick call of the bridge method for that id. */
    private static String[] onclick(String html, String method, String id) {
        // The id must be the last quoted argument of the call: for method summary and id 208,
        // ClientInterface.summary('a','208') matches and group 1 is 'a','208'. [^)]* keeps the
        // match inside one call's parentheses.
        Matcher m = Pattern.compile("ClientInterface\\." + method + "\\(([^)]*'" + id + "')\\)").matcher(html);
        assertTrue(method + " " + id + " not on the page", m.find());
        // Quotes are dropped and the text is split on commas, so 'a','208' becomes {"a", "208"}.
        return m.group(1).replace("'", "").split(",");
    }

    private static List<String> bars(Activity screen, int chartId) {
        List<String> bars = new ArrayList<String>();
        BarChart chart = (BarChart) screen.findViewById(chartId);
        // Only the first data set is read; each entry's label is looked up in the x values by its
        // index, and the value is truncated to int, as in "工商登记 2".
        for (BarEntry e : chart.getData().getDataSets().get(0).getYVals()) {
            bars.add(chart.getData().getXVals().get(e.getXIndex()) + " " + (int) e.getVal());
        }
        return bars;
    }

    /** Pictures in the phone's Pictures folder (copies of a picture of the stub server). */
    private static void picturesOnThePhone(String... names) throws Exception {
        // The public Pictures folder may not exist yet in the test file system, so it is created
        // first; every name gets a copy of the same image, and existing files are replaced.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : names) {
            Files.copy(new File("stubs/server/files/banner1.png").toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** In the image selector the screen opened: ticks the first pictures and taps OK. */
    private static void choosePictures(Activity screen, int count) throws Exception {
        // The image selector must have been started by the screen within 500 ms.
        Activity selector = AppRunner.follow(screen, 500);
        assertTrue(selector instanceof ImageSelectorActivity);
        ListView list = find(selector.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < count; i++) {
            // Ticks the first count rows in list order; each row view is built from the adapter so
            // that the item click has a view to pass.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // The Button found in the selector's view tree is taken as its confirm button.
        find(selector.getWindow().getDecorView(), Button.class).performClick();
        // Delivers the selector's result to the screen that opened it, as finishing the selector
        // would.
        Ui.returnResult(screen, selector);
    }

    private static void tapCell(Activity screen, int recyclerId, int position) {
        RecyclerView grid = (RecyclerView) screen.findViewById(recyclerId);
        // The RecyclerView is not laid out in the test, so no cell exists for the position; a
        // holder of the right view type is created and bound by hand, and clicking its itemView
        // runs whatever listener binding attached.
        RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(position));
        grid.getAdapter().bindViewHolder(cell, position);
        cell.itemView.performClick();
    }

    /** Home ▸ 我的审批 ▸ 审批追踪, search for the key. */
    private static Activity trackSupport(String key) throws Exception {
        // On the approval screen, rl_click2 opens support tracking.
        Activity tracking = click(openTile(home("zhangsan"), R.string.my_approval), R.id.rl_click2);
        assertTrue(tracking instanceof SupportTrackingActivity);
        AppRunner.type(tracking, R.id.et_search, key);
        return click(tracking, R.id.rl_search);
    }

    /** Opens the tracked support project of the row and waits for its details. */
    private static Activity supportDetail(Activity tracking, int row) throws Exception {
        ListView list = (ListView) tracking.findViewById(R.id.listview);
        // Rows count from 0; the row view is built from the adapter so that the click refers to a
        // real item view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity detail = AppRunner.follow(tracking, 1000);
        assertTrue(detail instanceof FuchiDetailActivity);
        // The details load after the screen opens, and a non-empty tv_3 marks them as loaded.
        AppRunner.waitFor(() -> text(detail, R.id.tv_3).length() > 0, 5000);
        return detail;
    }

    @Test
    public void projectDashboardCountsTheOpenProjectsOfMyOrganisations() throws Exception {
        // This user sees only their own organisation's projects, so the counts differ from the
        // other user's 7.
        Activity dashboard = openTile(home("lisi"), R.string.project_tracking);
        assertTrue(dashboard instanceof ProjectActivity);
        // 李四 sees 项目一科 only: 4 open projects, 2 new and 2 changes
        AppRunner.waitFor(() -> "4".equals(text(dashboard, R.id.tv_wait_do)), 5000);
        assertEquals("2", text(dashboard, R.id.tv_new_do));
        assertEquals("2", text(dashboard, R.id.tv_update_do));

        // the charts are drawn a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once there is data, the pie chart shows and the empty-state text is hidden.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.pie1).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.tv_zanwu_status).getVisibility());
        // Bars are listed in the chart's entry order, one per stage and one per handler, each with
        // its project count.
        assertEquals(Arrays.asList("待领证 1", "工商登记 2", "材料预审 1"), bars(dashboard, R.id.chart_horizontal));
        assertEquals(Arrays.asList("李四 2", "张三 2"), bars(dashboard, R.id.chart_horizontal2));
    }

    @Test
    public void searchProjectsByKeyword() throws Exception {
        Activity dashboard = openTile(home("zhangsan"), R.string.project_tracking);

        // nothing typed: the empty key is sent and every project shows
        Activity web = click(dashboard, R.id.rl_search);
        assertTrue(web instanceof WebviewActivity);
        assertEquals("项目跟踪", text(web, R.id.toolbar_title));
        // The dashboard search posts queryType 1 even when the key is empty.
        assertTrue(PostingWebView.of(web).postedJson().contains("\"queryType\":\"1\""));
        assertTrue(page(web).contains("共15个项目"));
        // The first web screen is closed so that the next search opens a fresh one to read.
        web.finish();

        AppRunner.type(dashboard, R.id.et_search, "绿源");
        // The keyword matches two projects of one company, one new and one change.
        String html = page(click(dashboard, R.id.rl_search));
        assertTrue(html.contains("项目搜索：绿源") && html.contains("共2个项目"));
        assertTrue(html.contains("杭州绿源科技有限公司</h4><p>新设 · 已办结") && html.contains("杭州绿源科技有限公司</h4><p>变更 · 工商登记"));
    }

    @Test
    public void theDashboardTilesListTheirProjects() throws Exception {
        Activity dashboard = openTile(home("zhangsan"), R.string.project_tracking);
        // Tiles are tapped only after the counts have loaded; 7 open projects = 4 new + 3 changes,
        // as the pages below show.
        AppRunner.waitFor(() -> "7".equals(text(dashboard, R.id.tv_wait_do)), 5000);

        String open = page(click(dashboard, R.id.rl_recommend));
        assertTrue(open.contains("<h3>待办项目</h3>") && open.contains("共7个项目"));
        String created = page(click(dashboard, R.id.rl_do));
        assertTrue(created.contains("<h3>新设待办</h3>") && created.contains("共4个项目"));
        // past its deadline
        assertTrue(created.contains("杭州睿智软件有限公司</h4><p>新设 · 工商登记 · 经办人 张三") && created.contains("已超期"));
        String changed = page(click(dashboard, R.id.rl_outtime));
        // The change list holds no row of the new-project kind.
        assertTrue(changed.contains("<h3>变更待办</h3>") && changed.contains("共3个项目") && !changed.contains("新设 · "));
    }

    @Test
    public void thisYearsApprovalDashboard() throws Exception {
        Activity exam = openTile(home("zhangsan"), R.string.my_approval);
        assertTrue(exam instanceof ExamActivity);
        // last year's approval is not counted
        AppRunner.waitFor(() -> "3".equals(text(exam, R.id.tv_2)) && "3".equals(text(exam, R.id.tv_4)), 5000);
        assertEquals("3", text(exam, R.id.tv_1));
        assertEquals("1", text(exam, R.id.tv_3));
        GridLayout legend = (GridLayout) exam.findViewById(R.id.legendLayout1);
        assertEquals(3, legend.getChildCount());
        // Each legend entry is a group whose second child is its label; the first entry is 审批完成.
        assertEquals("审批完成", ((TextView) ((android.view.ViewGroup) legend.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void myApprovalTasks() throws Exception {
        Activity web = click(openTile(home("zhangsan"), R.string.my_approval), R.id.rl_click1);
        assertTrue(web instanceof WebviewActivity);
        assertEquals("我的审批", text(web, R.id.toolbar_title));
        String html = page(web);
        // Only pending tasks assigned to this user are listed: 3 of them.
        assertTrue(html.contains("待审批3项"));
        assertTrue(html.contains("上市培育奖励申请") && html.contains("首台套产品推广应用奖励"));
        // approved ones and other people's are not my tasks
        assertFalse(html.contains("人才引进奖励申请") || html.contains("房租补贴申请"));
    }

    @Test
    public void trackSupportApprovalsByKeyword() throws Exception {
        Activity tracking = click(openTile(home("zhangsan"), R.string.my_approval), R.id.rl_click2);
        assertEquals("扶持追踪", text(tracking, R.id.tv_title));
        click(tracking, R.id.rl_search);
        // An empty search is refused at once with a toast, before any request is made.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        AppRunner.type(tracking, R.id.et_search, "绿源");
        click(tracking, R.id.rl_search);
        // Waits for exactly 3 matching rows; the second row is a support amount of 24 in the
        // second half of the year, still 初审中.
        List<String> rows = awaitRows(tracking, R.id.listview, r -> r.size() == 3);
        assertTrue(rows.get(1), rows.get(1).startsWith("杭州绿源科技有限公司 扶持周期：") && rows.get(1).endsWith("下半年 金额： 24 状态： 初审中 经办人： 张三"));

        AppRunner.type(tracking, R.id.et_search, "华为");
        click(tracking, R.id.rl_search);
        // A key with no match gives a 暂无数据 toast and empties the list rather than keeping the
        // earlier rows.
        assertTrue(awaitToast("暂无数据"));
        assertEquals(0, rows((ListView) tracking.findViewById(R.id.listview)).size());
    }

    @Test
    public void aCompanysNewSupportDetails() throws Exception {
        // Home ▸ 待办申请 ▸ the company page of my first company ▸ its support
        Activity company = click(openTile(home("lisi"), R.string.application_waiting), R.id.rl_top_4);
        AppRunner.waitFor(() -> text(company, R.id.tv_co_name).contains("杭州绿源科技有限公司"), 5000);
        Activity support = click(company, R.id.tv_support);
        assertTrue(support instanceof EntSupportInfoActivity);
        AppRunner.waitFor(() -> text(support, R.id.tv_1).length() > 0, 5000);

        // The stub dates fall in the current year, so the expected dates are built from the
        // calendar rather than written out.
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        assertEquals("60.0万元", text(support, R.id.tv_1));
        assertEquals(year + "-08-26", text(support, R.id.tv_2));
        assertEquals("初审中", text(support, R.id.tv_3));
        // this year's supports, newest first (last year's is not among them)
        assertEquals(Arrays.asList(year + "-08-26 98.0 0.0 71.4 24.0", year + "-02-11 120.5 0.0 86.2 36.0"),
                rows((ListView) support.findViewById(R.id.lv_form)));
    }

    @Test
    public void attachEvidencePhotosToASupportProject() throws Exception {
        // Two pictures must be on the device for the selector to offer them.
        picturesOnThePhone("site1.png", "site2.png");
        Activity tracking = trackSupport("绿源");
        Activity detail = supportDetail(tracking, 1);
        assertEquals("24.0万元", text(detail, R.id.tv_2));
        assertEquals("陈静", text(detail, R.id.tv_3));

        // A commit with nothing chosen is refused with 请选择条件！.
        click(detail, R.id.tv_commit);
        assertEquals("请选择条件！", ShadowToast.getTextOfLatestToast());
        // Cell 0 of the recycler opens the image selector.
        tapCell(detail, R.id.recycler, 0);
        choosePictures(detail, 2);
        // photos chosen, but no project type and name yet
        ShadowToast.reset();
        click(detail, R.id.tv_commit);
        assertEquals("请选择条件！", ShadowToast.getTextOfLatestToast());

        // Both the type and then the name are picked from their lists before the commit can go
        // through.
        click(detail, R.id.ll_fuchi1);
        pick("科技扶持");
        click(detail, R.id.ll_fuchi2);
        pick("研发费用补助");
        click(detail, R.id.tv_commit);
        assertTrue(awaitToast("图片上传成功"));

        // the server keeps the photos and the type and name
        detail.finish();
        // Reopening the same row fetches the details from the server again, so the saved type,
        // name and photos come from there.
        Activity again = supportDetail(tracking, 1);
        AppRunner.waitFor(() -> "研发费用补助".equals(text(again, R.id.tv_5)), 5000);
        assertEquals("科技扶持", text(again, R.id.tv_4));
        // Both uploaded photos are listed in the horizontal list.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rv_horizitol)).getAdapter().getItemCount());
    }

    @Test
    public void afterTheSessionEnds_uploadAndSearchSayToLogInAgain() throws Exception {
        picturesOnThePhone("site1.png");
        Activity tracking = trackSupport("绿源");
        Activity detail = supportDetail(tracking, 0);
        tapCell(detail, R.id.recycler, 0);
        choosePictures(detail, 1);
        // the session ends on the server (as a logout elsewhere does)
        Ui.http("http://api.example:7788/xzhweb/interface/logout", "token", server.tokenOf("u1001"));

        // With the server session ended, the upload is answered with a login-expired toast.
        click(detail, R.id.tv_commit);
        assertTrue(awaitToast("登录已失效，请重新登录"));
        detail.finish();
        // Cleared so that the search's toast is not confused with the upload's identical one.
        ShadowToast.reset();
        click(tracking, R.id.rl_search);
        assertTrue(awaitToast("登录已失效，请重新登录"));
        // The failed search leaves the 3 earlier rows in place.
        assertEquals(3, rows((ListView) tracking.findViewById(R.id.listview)).size());
    }

    @Test
    public void chatWithTheSubmitterOfASupportProject() throws Exception {
        Activity detail = supportDetail(trackSupport("绿源"), 0);
        // Row 0 already has one photo on the server.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_horizitol)).getAdapter().getItemCount());

        Activity chat = click(detail, R.id.iv_chat);
        assertTrue(chat instanceof ChattingActivity);
        assertEquals("陈静", text(chat, R.id.toolbar_title));
        AppRunner.type(chat, R.id.multi_input_txt_editor, "合同照片已收到");
        chat.findViewById(R.id.multi_input_send_btn).performClick();
        // The message counts as sent once the server holds it pending for the submitter's account.
        assertTrue(AppRunner.waitFor(() -> server.pendingMessages("u1005").toString().contains("合同照片已收到"), 5000));
    }

    @Test
    public void uploadSupportPhotosThatAWebPageAsksFor() throws Exception {
        Activity web = openTile(home("zhangsan"), R.string.i_support);
        assertTrue(web instanceof WebviewActivity);
        String html = page(web);
        // The page lists support 3002 with no photos yet.
        assertTrue(html.contains("id=\"S3002\"") && html.contains("已上传照片0张"));

        // Runs the bridge method with the arguments from the page's own onclick for 3002, as a tap
        // on the page button would.
        Ui.callPage(web, "uploadSupportData", onclick(html, "uploadSupportData", "3002"));
        Activity photos = AppRunner.follow(web, 1000);
        assertTrue(photos instanceof AddPhotoActivity);
        photos.findViewById(R.id.upload).performClick();
        // Uploading with no photo added is refused.
        assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());

        // the last cell adds a photo, taken with the camera; the framework has the camera's target
        // file scanned as the intent leaves the app (the device's media provider answers)
        Device.install();
        GridView grid = (GridView) photos.findViewById(R.id.gridview);
        // At first the grid has only the add cell; tapping it opens a dialog whose first item
        // takes a photo with the camera.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera intent is captured rather than run: the test writes an image to the file the
        // intent names as output and then answers RESULT_OK itself.
        ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File("stubs/server/files/banner2.png").toPath(), Device.fileOf(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The grid grows to two cells: the new photo plus the add cell.
        AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2, 3000);

        photos.findViewById(R.id.upload).performClick();
        assertTrue(awaitToast("图片上传成功"));
        Ui.returnResult(web, photos);
        // the page reloads and shows the photo
        assertEquals(1, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getReloadInvocations());
        assertTrue(page(web).contains("已上传照片1张"));
    }

    @Test
    public void aPhotoUploadThatFailsOnTheNetworkCanBeSentAgain() throws Exception {
        Activity web = openTile(home("zhangsan"), R.string.i_support);
        Ui.callPage(web, "uploadSupportData", onclick(page(web), "uploadSupportData", "3002"));
        Activity photos = AppRunner.follow(web, 1000);
        Device.install();
        GridView grid = (GridView) photos.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File("stubs/server/files/banner2.png").toPath(), Device.fileOf(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2, 3000);

        // Pausing the server makes the upload fail; resuming it lets the same screen retry with
        // the photo it still holds.
        server.pause();
        photos.findViewById(R.id.upload).performClick();
        assertTrue(awaitToast("图片上传失败"));
        server.resume();
        // the photo is still there: the same screen sends it again
        photos.findViewById(R.id.upload).performClick();
        assertTrue(awaitToast("图片上传成功"));
        Ui.returnResult(web, photos);
        String html = page(web);
        // the photo taken, not an empty folder entry
        assertTrue(html, Pattern.compile("已上传照片1张</p><img src=\"[^\"]*/support/3002/[0-9a-f]+_\\d+\\.jpg\">").matcher(html).find());
    }

    @Test
    public void addACompanySummaryWithAPicture() throws Exception {
        picturesOnThePhone("visit.png");
        // rl_do opens the list of new projects, which holds the summary button for project 208.
        Activity web = click(openTile(home("zhangsan"), R.string.project_tracking), R.id.rl_do);
        String html = page(web);

        // Runs the summary call for project 208 with the arguments the page's onclick holds.
        Ui.callPage(web, "summary", onclick(html, "summary", "208"));
        Activity summary = AppRunner.follow(web, 1000);
        assertTrue(summary instanceof CoNewSummaryActivity);
        click(summary, R.id.btn_commit);
        // A commit without a picture or text is refused.
        assertEquals("请选择条件！", ShadowToast.getTextOfLatestToast());

        summary.findViewById(R.id.iv_add_pic).performClick();
        choosePictures(summary, 1);
        AppRunner.type(summary, R.id.et_text, "回访：新厂房已封顶");
        click(summary, R.id.btn_commit);
        // A successful upload toasts and closes the summary screen.
        assertTrue(awaitToast("上传成功"));
        assertTrue(summary.isFinishing());

        // page() repeats the recorded post, so the list is fetched fresh from the server without
        // opening a new screen.
        String again = PostingWebView.of(web).page();
        // The lazy match stops at the first </div> after this company's heading, so the check
        // looks only at that company's block.
        Matcher company = Pattern.compile("杭州启航教育科技有限公司</h4>.*?</div>").matcher(again);
        assertTrue(company.find());
        assertTrue(company.group(), company.group().contains("<li>回访：新厂房已封顶 <img src=\"http://api.example:7788/upload/summary/208/"));
    }
}
