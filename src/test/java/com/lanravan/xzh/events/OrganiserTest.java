/*
 * Tests of the organiser's screens: the enterprise-service dashboard, the company-activities list
 * and its three detail screens. A collective activity gets check-ins, sign-in on someone's behalf
 * and a list of applicants; reservations and registrations get lists of persons. Helpers turn rows
 * into visible text, so most checks are single string or regex comparisons against the server's
 * seed data. A test opens screens in order (dashboard, activity list, detail), and it reopens a
 * detail screen to see what the server stored after an action. The tests log in as the responsible
 * user, as staff, or as someone who manages nothing.
 */
package com.lanravan.xzh.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.CompanyActivityDetailAActivity;
import com.lanravan.xzh.activity.CompanyActivityDetailBActivity;
import com.lanravan.xzh.activity.CompanyActivityDetailCActivity;
import com.lanravan.xzh.forms.ReportSteps;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.lanravan.xzh.events.Events.companyActivities;
import static com.lanravan.xzh.events.Events.dashboard;
import static com.lanravan.xzh.events.Events.dialled;
import static com.lanravan.xzh.events.Events.row;
import static com.lanravan.xzh.events.Events.rows;
import static com.lanravan.xzh.events.Events.says;
import static com.lanravan.xzh.events.Events.tap;
import static com.lanravan.xzh.events.Events.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The organiser's side: Main ▸ Home ▸ 待办申请 (the enterprise-service dashboard) ▸
 * 企业活动 lists the activities I manage; a collective one gets check-ins and shows who applied and
 * who checked in, the others their reservations and registrations. zhangsan is responsible for all
 * seeded activities, lisi staff of two collective ones.
 */
public class OrganiserTest extends AppCase {

    /** The names with their check-in state, one per row of the collective activity's details. */
    private static List<String> applicants(Activity detail) {
        // Builds one entry per applicant row, in list order.
        List<String> out = new ArrayList<String>();
        for (View row : rows((ListView) detail.findViewById(R.id.listview))) {
            // Each entry is the row's name, a space, and the visible text of its state view, so
            // the lists below compare with a single toString.
            out.add(text(row, R.id.tv_name) + " " + texts(row.findViewById(R.id.tv_state)));
        }
        return out;
    }

    private static String text(View row, int id) {
        // texts skips views that are not VISIBLE, so a hidden view yields an empty string.
        return texts(row.findViewById(id));
    }

    /** 企业活动 ▸ the collective activity's 查看详情, once its applicants came (or a message). */
    private static Activity collectiveDetail(Activity list, String title) throws Exception {
        // The tv_detail part of the collective row opens detail screen A.
        Activity detail = tap(list, row(list, R.id.lv_list1, title), R.id.tv_detail);
        assertTrue(detail instanceof CompanyActivityDetailAActivity);
        // The wait ends on either an adapter or a toast, so an activity without applicants returns
        // after its message instead of timing out.
        AppRunner.waitFor(() -> ((ListView) detail.findViewById(R.id.listview)).getAdapter() != null
                || ReportSteps.toast() != null, 10000);
        return detail;
    }

    @Test
    public void dashboardCountsEnterprisesAndActivitiesAndBadgesTheTiles() throws Exception {
        // The counters and badges all come from one login of the responsible user.
        Activity dash = dashboard(ReportSteps.home("zhangsan"));
        // 9 key enterprises in 5 districts, 5 of them served; 9 activities, 4 enterprises, 7 people
        assertEquals("9", ReportSteps.text(dash, R.id.tv_red_1));
        assertEquals("5", ReportSteps.text(dash, R.id.tv_red_2));
        assertEquals("9", ReportSteps.text(dash, R.id.tv_red_3));
        assertEquals("4", ReportSteps.text(dash, R.id.tv_red_4));
        assertEquals("7", ReportSteps.text(dash, R.id.tv_red_5));
        // badges: one registration to audit, five of his activities under way
        assertEquals("新用户审核 1", texts(dash.findViewById(R.id.rl_top_1)));
        assertEquals("企业活动 5", texts(dash.findViewById(R.id.rl_top_3)));
        List<String> plan = ReportSteps.rows((ListView) dash.findViewById(R.id.lv_list));
        assertEquals(9, plan.size());
        // \S+ accepts any planned time written without spaces; actual time and count read N/A
        // while the activity is under way.
        assertTrue(plan.get(0), plan.get(0).matches("企业家春季座谈会 执行中 计划时间： \\S+ 计划人数： 30 实际时间： N/A 实际人数： N/A"));
        // The \1 back-reference requires the actual time to equal the planned time of a completed
        // activity.
        assertTrue(plan.get(1), plan.get(1).matches("安全生产专题培训 已完成 计划时间： (\\S+) 计划人数： 20 实际时间： \\1 实际人数： 2"));
        // Only the start of row 3 is checked; its status marks it as not started.
        assertTrue(plan.get(3), plan.get(3).startsWith("新入驻企业见面会 未启动"));
    }

    @Test
    public void someoneWhoManagesNothingHasNoActivityBadgeAndNoActivities() throws Exception {
        Activity dash = dashboard(ReportSteps.home("liuyang"));
        // The audit badge still shows, while the activity tile carries no count for someone who
        // manages nothing.
        assertEquals("新用户审核 1", texts(dash.findViewById(R.id.rl_top_1)));
        assertEquals("企业活动", texts(dash.findViewById(R.id.rl_top_3)));
        Activity list = ReportSteps.click(dash, R.id.rl_top_3);
        // The list answers with the no-data toast and never gets an adapter.
        assertTrue(says("暂无数据"));
        assertNull(((ListView) list.findViewById(R.id.lv_list1)).getAdapter());
    }

    @Test
    public void myCompanysActivitiesByKindAndOnlyTheResponsibleMayStartCheckIns() throws Exception {
        Activity list = companyActivities("zhangsan");
        // Collective activities are lv_list1, reservations lv_list2 and registrations lv_list3.
        assertEquals(4, rows((ListView) list.findViewById(R.id.lv_list1)).size());
        // The whole row text, buttons included, shows that the responsible user sees the
        // start-check-in button.
        assertEquals("企业家春季座谈会 执行中 计划人数： 30 报名人数： 2 实到人数： 0 签到状态： 无 签到人数： 0 评价人数： 0 发起签到 查看详情",
                texts(row(list, R.id.lv_list1, "企业家春季座谈会")));
        assertEquals("园区开放日参观 执行中 计划人数： 40 报名人数： 4 实到人数： 2 签到状态： 集合签到(进行中) 签到人数： 2 评价人数： 0 发起签到 查看详情",
                texts(row(list, R.id.lv_list1, "园区开放日参观")));
        assertEquals("企业家研学考察 计划人数： 20 预约人数： 2 实际预约： 3 实际领取： 0 评价人数： 0 查看详情",
                texts(row(list, R.id.lv_list2, "企业家研学考察")));
        assertEquals("财税政策培训班 计划人数： 30 报名人数： 2 查看详情", texts(row(list, R.id.lv_list3, "财税政策培训班")));
    }

    @Test
    public void staffSeeTheirCollectiveActivitiesButCannotStartCheckIns() throws Exception {
        Activity list = companyActivities("lisi");
        List<String> shown = new ArrayList<String>();
        for (View row : rows((ListView) list.findViewById(R.id.lv_list1))) {
            shown.add(texts(row));
        }
        assertEquals(2, shown.size());
        assertTrue(shown.toString(), shown.get(0).startsWith("企业家春季座谈会") && shown.get(1).startsWith("园区开放日参观"));
        // Hidden buttons add no text, so a missing start-check-in label means the button is not
        // visible for staff.
        assertFalse(shown.toString(), shown.toString().contains("发起签到"));
        // Staff see none of the reservation activities.
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_list2)).getCount());
    }

    @Test
    public void startANewCheckInThatEndsToday() throws Exception {
        Activity list = companyActivities("zhangsan");
        tap(list, row(list, R.id.lv_list1, "企业家春季座谈会"), R.id.tv_new_qiandao);
        // The check-in form is a dialog over the same screen, taken as the shadow's latest dialog.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        View view = form.getWindow().getDecorView();
        ((android.widget.TextView) view.findViewById(R.id.et_name)).setText("会前签到");
        ((android.widget.TextView) view.findViewById(R.id.et_content)).setText("到场后在大厅签到");
        // no end time yet: the server refuses it and the form stays
        view.findViewById(R.id.bt_sure).performClick();
        // A condition that is never true lets 1500 ms pass; the dialog must still show and no
        // toast may appear.
        AppRunner.waitFor(() -> false, 1500);
        assertTrue(form.isShowing());
        assertNull(ReportSteps.toast());

        view.findViewById(R.id.iv_select_time).performClick();
        // pickTime sets the hour wheel and treats the third child of the wheels' parent as the
        // minute wheel, then presses OK.
        Events.pickTime(23, 59);
        assertEquals("23:59", texts(view.findViewById(R.id.et_time)));
        view.findViewById(R.id.bt_sure).performClick();
        assertTrue(says("发起成功！"));
        // A successful start dismisses the dialog.
        assertFalse(form.isShowing());

        Activity detail = collectiveDetail(list, "企业家春季座谈会");
        // The first detail row names the new check-in followed by a colon.
        assertEquals("会前签到:", texts(rows((ListView) detail.findViewById(R.id.listview)).get(0).findViewById(R.id.tv_who)));
        assertEquals("[王芳 未签到, 赵六 未签到]", applicants(detail).toString());
    }

    @Test
    public void whoAppliedAndWhoCheckedInAndCallingThem() throws Exception {
        Activity list = companyActivities("zhangsan");
        Activity detail = collectiveDetail(list, "园区开放日参观");
        // The list holds applicants in both states, in server order.
        assertEquals("[李四 未签到, 王芳 已签到, 赵六 未签到, 孙七 已签到]", applicants(detail).toString());
        View first = rows((ListView) detail.findViewById(R.id.listview)).get(0);
        assertTrue(texts(first), texts(first).startsWith("杭州云启信息技术有限公司 姓名： 李四 性别： 男 手机： 13805710002 "
                + "身份证： 330106198703151234 上车点： 市民中心 收件地址： 杭州市上城区香樟路1号303室"));

        // The switch filters the list down to those not yet checked in.
        detail.findViewById(R.id.swt).performClick();
        AppRunner.idle();
        assertEquals("[李四 未签到, 赵六 未签到]", applicants(detail).toString());
        row(detail, R.id.listview, "赵六").findViewById(R.id.tv_phone).performClick();
        // dialled returns the data only of an ACTION_CALL intent, so the phone tap must place a
        // direct call, not open the dialler.
        assertEquals("tel:13905710021", dialled());

        // an activity nobody applied for yet
        ReportSteps.click(detail, R.id.back);
        collectiveDetail(list, "新入驻企业见面会");
        // An activity without applicants shows the no-data toast.
        assertTrue(says("暂无数据"));
    }

    @Test
    public void theResponsiblePersonSignsAnApplicantIn() throws Exception {
        Activity list = companyActivities("zhangsan");
        Activity detail = collectiveDetail(list, "园区开放日参观");
        View zhao = row(detail, R.id.listview, "赵六");
        tap(detail, zhao, R.id.tv_allograph);
        assertTrue(says("签到已成功"));
        // After a successful sign-in the button turns INVISIBLE, so it keeps its place in the row.
        assertEquals(View.INVISIBLE, zhao.findViewById(R.id.tv_allograph).getVisibility());

        // Reopening the details shows the server stored the check-in.
        Activity again = collectiveDetail(list, "园区开放日参观");
        assertEquals("[李四 未签到, 王芳 已签到, 赵六 已签到, 孙七 已签到]", applicants(again).toString());
    }

    @Test
    public void staffWhoAreNotResponsibleCannotSignOthersIn() throws Exception {
        Activity list = companyActivities("lisi");
        Activity detail = collectiveDetail(list, "园区开放日参观");
        tap(detail, row(detail, R.id.listview, "赵六"), R.id.tv_allograph);
        // Staff who are not responsible get a refusal, and a reload shows the applicant still not
        // checked in.
        assertTrue(says("您不是负责人，无法代签"));
        Activity again = collectiveDetail(list, "园区开放日参观");
        assertTrue(applicants(again).contains("赵六 未签到"));
    }

    @Test
    public void reservationsAndRegistrationsWithACallToAPerson() throws Exception {
        Activity list = companyActivities("zhangsan");
        Activity booked = tap(list, row(list, R.id.lv_list2, "企业家研学考察"), R.id.tv_detail_b);
        assertTrue(booked instanceof CompanyActivityDetailBActivity);
        // Screen B is waited for by its adapter alone, with no toast fallback.
        AppRunner.waitFor(() -> ((ListView) booked.findViewById(R.id.listview)).getAdapter() != null, 10000);
        // Each row is one reserver and holds a nested list of the persons booked.
        View reserver = rows((ListView) booked.findViewById(R.id.listview)).get(0);
        List<String> persons = ReportSteps.rows((ListView) reserver.findViewById(R.id.listview));
        assertEquals("预约人:王芳 13805710003", text(reserver, R.id.tv_reservation_person) + " " + text(reserver, R.id.tv_reservation_phone));
        assertEquals(2, persons.size());
        // The date is any token without spaces; the rest of the line is fixed by seed data.
        assertTrue(persons.toString(), persons.get(0).matches("1\\.王芳 女 未出行 手机： 13805710003 身份证： 330102198805061226 房型： 标准间 日期： \\S+"));
        assertTrue(persons.toString(), persons.get(1).startsWith("2.周杰 男 未出行"));
        reserver.findViewById(R.id.tv_reservation_phone).performClick();
        assertEquals("tel:13805710003", dialled());

        // Going back returns to the same list, which serves the next tap.
        ReportSteps.click(booked, R.id.back);
        Activity registered = tap(list, row(list, R.id.lv_list3, "财税政策培训班"), R.id.tv_detail_c);
        assertTrue(registered instanceof CompanyActivityDetailCActivity);
        AppRunner.waitFor(() -> ((ListView) registered.findViewById(R.id.listview)).getAdapter() != null, 10000);
        assertEquals("[姓名： 王芳 性别： 女 手机： 13805710003 身份证： 330102198805061226, "
                + "姓名： 孙七 性别： 女 手机： 13905710022 身份证： 330109199204184422]",
                ReportSteps.rows((ListView) registered.findViewById(R.id.listview)).toString());
        // A registrant's phone tap also places a direct call.
        row(registered, R.id.listview, "孙七").findViewById(R.id.tv_phone).performClick();
        assertEquals("tel:13905710022", dialled());

        ReportSteps.click(registered, R.id.back);
        tap(list, row(list, R.id.lv_list3, "跨境电商沙龙"), R.id.tv_detail_c);
        // A registration activity with no registrations shows the no-data toast.
        assertTrue(says("暂无数据"));
    }
}
