/*
 * Robolectric tests of the company page and of service requests, driven through qianjin's screens
 * and checked against the test server with direct Orders.call requests. Most tests start from
 * companyPage, which logs in through ReportSteps.home and waits until the service-request list
 * lv_3 has rows. progress taps one request and waits for its step list, and steps reads that list.
 * touchStar feeds the star widget a synthetic tap. After a submit or a rating, assertions poll
 * with AppRunner.waitFor, because each screen reloads its data from the server.
 */
package com.lanravan.xzh.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.AskQuestionActivity;
import com.lanravan.xzh.activity.CommitServerReqActivity;
import com.lanravan.xzh.activity.EntSupportInfoActivity;
import com.lanravan.xzh.activity.GetScoreActivity;
import com.lanravan.xzh.activity.MainCoNo3Activity;
import com.lanravan.xzh.activity.MyActivityActivity;
import com.lanravan.xzh.activity.MyQuestionActivity;
import com.lanravan.xzh.forms.ReportSteps;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.lanravan.xzh.forms.ReportSteps.awaitRows;
import static com.lanravan.xzh.forms.ReportSteps.awaitToast;
import static com.lanravan.xzh.forms.ReportSteps.click;
import static com.lanravan.xzh.forms.ReportSteps.text;
import static com.lanravan.xzh.orders.Orders.call;
import static com.lanravan.xzh.orders.Orders.cell;
import static com.lanravan.xzh.orders.Orders.cells;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The company page (Main ▸ Home ▸ 待办申请 ▸ 企业主页) and service requests: a company's user submits
 * a service request, follows its steps and rates it once completed. qianjin is the contact of
 * 绿源 (four seeded requests), 恒达 and 鼎盛.
 */
public class ServiceRequestTest extends AppCase {

    /**
     * Title of the seeded request that lv_3 shows as 已完成. The progress test and the rating test
     * both open it.
     */
    private static final String COMPLETED = "门前道路停车位";

    private static Activity companyPage() throws Exception {
        Activity page = Orders.companyPage(ReportSteps.home("qianjin"));
        // The rows arrive with a later server reply. Waiting for a non-empty list stops the row
        // taps in the tests from running before the list has loaded.
        awaitRows(page, R.id.lv_3, rows -> !rows.isEmpty());
        return page;
    }

    /** The company page's service request of that title ▸ its progress, once its steps came. */
    private static Activity progress(Activity page, String title) throws Exception {
        Ui.tapRow((ListView) page.findViewById(R.id.lv_3), title);
        // Moves on to the screen that the row tap started. The type check makes sure the tap
        // opened the progress screen and nothing else.
        Activity progress = AppRunner.follow(page, 500);
        assertTrue(progress instanceof MainCoNo3Activity);
        RecyclerView steps = (RecyclerView) progress.findViewById(R.id.recyclerView);
        // The adapter is set only when the steps come back from the server. Reading the list
        // before then would find no rows.
        assertTrue(AppRunner.waitFor(() -> steps.getAdapter() != null, 5000));
        return progress;
    }

    private static List<String> steps(Activity progress) {
        // Reads each step row's text through Orders.cells, in adapter order. The tests assert that
        // this order is newest first.
        return cells((RecyclerView) progress.findViewById(R.id.recyclerView));
    }

    /** A finger touch on the star of that number (1-5). */
    private static void touchStar(Activity score, int star) {
        View stars = score.findViewById(R.id.star_view);
        // The widget was never laid out in a window, so it is measured without limits and laid out
        // at its own size. Without this, getWidth is 0 and every touch lands at x 0.
        stars.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        stars.layout(0, 0, stars.getMeasuredWidth(), stars.getMeasuredHeight());
        long t = SystemClock.uptimeMillis();
        // A down and then an up at the same instant form a tap. Each event is recycled after
        // dispatch because obtain takes it from a shared pool.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // x is the centre of the chosen star's fifth of the width. For star 4 on a 200-pixel
            // view, 200 × 3.5 / 5 = 140. A y of 1 keeps the touch just inside the top edge.
            MotionEvent e = MotionEvent.obtain(t, t, action, stars.getWidth() * (star - 0.5f) / 5, 1, 0);
            stars.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void companyPageShowsMyCompanyWithItsServicesAndOpensWhatNeedsTheCompany() throws Exception {
        Activity page = companyPage();
        // The seeded dates follow the current year, so expected titles are built from it and from
        // the year before.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("杭州绿源科技有限公司 统一社会信用代码：91330106MA27XL0201 法定代表人：陈立新 成立日期：2012-05-18",
                Orders.texts(page.findViewById(R.id.tv_co_name)) + " " + text(page, R.id.tv_co_code) + " "
                        + text(page, R.id.tv_legal) + " " + text(page, R.id.tv_start));
        // The tax figure comes from its own request and is polled. The pattern requires a leading
        // digit from 1 to 9, so a zero amount fails.
        assertTrue(AppRunner.waitFor(() -> text(page, R.id.tv_tax).matches("本年纳税：[1-9][0-9.]*万元"), 5000));
        assertEquals(Arrays.asList("新设登记 已办结", "变更登记 工商登记"), ReportSteps.rows((ListView) page.findViewById(R.id.lv_1)));
        assertEquals(Arrays.asList(year + "年上半年研发费用补助 审批完成", year + "年下半年扶持申请 初审中", (year - 1) + "年全年技术改造补助 审批完成"),
                ReportSteps.rows((ListView) page.findViewById(R.id.lv_2)));
        // The four seeded requests in list order, each with its state. The last one is already
        // rated.
        assertEquals(Arrays.asList("厂房消防验收 已提交", "员工公寓用电增容 处理中", COMPLETED + " 已完成", "招聘会展位 已评价"),
                ReportSteps.rows((ListView) page.findViewById(R.id.lv_3)));

        // the screens that need the company, or the type of its questions
        List<String> opened = new ArrayList<String>();
        // Each of the five links is clicked. The started intent is recorded as the screen's simple
        // class name, its extra keys, and the ENTID value, or SERVETYPE when ENTID is absent, or 0
        // when neither is present.
        for (int id : new int[] {R.id.tv_support, R.id.tv_activity, R.id.tv_commit, R.id.tv_ask, R.id.tv_my_question}) {
            page.findViewById(id).performClick();
            AppRunner.idle();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent that its own click started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened.add(next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + new ArrayList<String>(next.getExtras().keySet())
                    + next.getIntExtra("ENTID", next.getIntExtra("SERVETYPE", 0)));
        }
        // The three company screens receive the company id 201 as ENTID. The two question screens
        // receive only SERVETYPE 2.
        assertEquals(Arrays.asList(EntSupportInfoActivity.class.getSimpleName() + " [ENTID]201",
                MyActivityActivity.class.getSimpleName() + " [ENTID]201", CommitServerReqActivity.class.getSimpleName() + " [ENTID]201",
                AskQuestionActivity.class.getSimpleName() + " [SERVETYPE]2", MyQuestionActivity.class.getSimpleName() + " [SERVETYPE]2"), opened);

        // another of my companies
        page.findViewById(R.id.tv_switch).performClick();
        // tv_switch opens a chooser of qianjin's three companies. Item 2 is the one whose name is
        // asserted below.
        AlertDialog companies = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, companies.getListView().getCount());
        shadowOf(companies).clickOnItem(2);
        // lv_3 reloads asynchronously with the chosen company's single request, so the check polls
        // until the list matches.
        assertTrue(AppRunner.waitFor(() -> ReportSteps.rows((ListView) page.findViewById(R.id.lv_3))
                .equals(Arrays.asList("高新企业申报辅导 已受理")), 5000));
        assertEquals("浙江鼎盛新材料股份有限公司", text(page, R.id.tv_co_name));
    }

    @Test
    public void aServiceRequestSubmittedGoesToTheCompanysServiceStaff() throws Exception {
        Activity page = companyPage();
        Activity form = click(page, R.id.tv_commit);
        assertTrue(form instanceof CommitServerReqActivity);
        // Submitting an empty form shows the title error first. The content error shows only after
        // a title is typed, so the title is checked before the content.
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(awaitToast("标题不能为空"));
        AppRunner.type(form, R.id.et_title, "污水管网接入");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(awaitToast("内容不能为空"));
        AppRunner.type(form, R.id.et_msg, "新厂区污水管网需接入市政管网，请协调。");
        // Lets the typed text settle before the final submit.
        AppRunner.idle();
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(awaitToast("提交成功"));
        // A successful submit closes the form. The company page then reloads and shows the new
        // request first.
        assertTrue(form.isFinishing());
        assertTrue(AppRunner.waitFor(() -> ReportSteps.rows((ListView) page.findViewById(R.id.lv_3)).get(0)
                .equals("污水管网接入 已提交"), 5000));

        // lisi serves 绿源: the request is his newest work order
        Map<?, ?> order = (Map<?, ?>) ((List<?>) call(Orders.token("lisi"), "GetSpecialService4Do").get("list")).get(0);
        assertEquals("污水管网接入：新厂区污水管网需接入市政管网，请协调。 钱进 13905710007 杭州绿源科技有限公司 已提交",
                order.get("REQUESTCOMMENT") + " " + order.get("SUMMITER") + " " + order.get("SUMMITMOBILENO") + " "
                        + order.get("SUMMITENTNAME") + " " + order.get("REQUESTSTATUS"));
    }

    @Test
    public void aRequestsProgressShowsItsStepsNewestFirstWithThePhotosOfTheLast() throws Exception {
        Activity progress = progress(companyPage(), COMPLETED);
        assertEquals(COMPLETED + "：园区门前道路缺少停车位，申请增设临时停车位。", text(progress, R.id.tv_msg));
        // The seeded steps are dated in the previous year, so the expected strings are built from
        // the current year minus one.
        String y1 = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        // Only the newest, completed step carries the 评价 rating link. Only the oldest, submitted
        // step repeats the request text.
        assertEquals(Arrays.asList("已完成 评价 " + y1 + "-11-20 16:30 已协调交警部门增设临时停车位20个。", "处理中 " + y1 + "-11-12 10:00",
                "已受理 " + y1 + "-11-10 15:20", "已提交 " + y1 + "-11-10 09:00 园区门前道路缺少停车位，申请增设临时停车位。"), steps(progress));
        // Cell 0 is the newest step. Its horizontal photo strip is visible and holds one photo.
        RecyclerView photos = (RecyclerView) cell((RecyclerView) progress.findViewById(R.id.recyclerView), 0).findViewById(R.id.rv_horizitol);
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    @Test
    public void aCompletedRequestIsRatedOnce() throws Exception {
        Activity page = companyPage();
        Activity progress = progress(page, COMPLETED);
        // tv_score in the top step is the rating link that the previous test saw as 评价.
        cell((RecyclerView) progress.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_score).performClick();
        Activity score = AppRunner.follow(progress, 500);
        assertTrue(score instanceof GetScoreActivity);
        score.findViewById(R.id.btn_commit).performClick();
        // Submitting before any text is entered is refused with 请输入内容.
        assertTrue(awaitToast("请输入内容"));
        // Gives four stars, so the rating that is submitted has both a score and text.
        touchStar(score, 4);
        AppRunner.type(score, R.id.et_msg, "停车难的问题解决了");
        AppRunner.idle();
        score.findViewById(R.id.btn_commit).performClick();
        assertTrue(awaitToast("评价成功"));
        assertTrue(score.isFinishing());

        // back on the progress the rating link is gone, and the company's list says it is rated
        Orders.backTo(progress);
        // After rating, the top step no longer starts with 评价. Its text begins directly with the
        // date, whose year starts with 2.
        assertTrue(AppRunner.waitFor(() -> steps(progress).get(0).startsWith("已完成 2"), 5000));
        assertTrue(AppRunner.waitFor(() -> ReportSteps.rows((ListView) page.findViewById(R.id.lv_3)).contains(COMPLETED + " 已评价"), 5000));
        // A second rating of request 9004 sent straight to the server is answered with 您已评价, so a
        // request can be rated only once.
        assertEquals("您已评价", call(server.tokenOf("u1007"), "SetPerServeEvaluate", "SERVEID", 9004, "SERVEFLAG", 5,
                "EVALDETAIL", "再评一次").get("RETURN_MESSAGE2"));
    }

    @Test
    public void ratingsOutOfTurnAndRequestsForOthersCompaniesAreRefused() throws Exception {
        String qianjin = Orders.token("qianjin");
        // Request 9003 is not completed, so rating it is refused.
        assertEquals("服务尚未完成，暂不能评价", call(qianjin, "SetPerServeEvaluate", "SERVEID", 9003, "SERVEFLAG", 5,
                "EVALDETAIL", "很好").get("RETURN_MESSAGE2"));
        // lisi did not submit 9004, so lisi's rating is refused.
        assertEquals("只有提交人可以评价", call(Orders.token("lisi"), "SetPerServeEvaluate", "SERVEID", 9004, "SERVEFLAG", 5,
                "EVALDETAIL", "很好").get("RETURN_MESSAGE2"));
        // A text of a single space counts as empty.
        assertEquals("请输入评价内容和评分", call(qianjin, "SetPerServeEvaluate", "SERVEID", 9004, "SERVEFLAG", 5,
                "EVALDETAIL", " ").get("RETURN_MESSAGE2"));
        // zhangsan submitting a request for company 201 is refused with 企业不存在.
        assertEquals("企业不存在", call(Orders.token("zhangsan"), "AddServeRequestList", "ENTID", 201, "SERVETITLE", "标题",
                "SERVECONTENT", "内容").get("RETURN_MESSAGE2"));
        Map<?, ?> progress = (Map<?, ?>) ((List<?>) call(qianjin, "GetPerServeInfo", "REQUESTID", 9004).get("list")).get(0);
        // None of the refused calls rated 9004, so its WETHEREVAL is still "0".
        assertEquals("0", progress.get("WETHEREVAL"));
    }
}
