/*
 * Tests that change or rate one's own entries on the company page's 我的活动 screen: a confirmation, a
 * reservation, a registration and an evaluation. Each test picks a row by its title from one of
 * three lists (list, list2 or list3) using Events.row, and opens the form by tapping a part of
 * that row. It checks the outcome through toasts with says. After a change the test reopens
 * myActivities from the company page and reads the row again, because the list is loaded when the
 * screen opens. Expected names, ID numbers and counts come from the server's seed data.
 */
package com.lanravan.xzh.events;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ActivityEvaluationActivity;
import com.lanravan.xzh.activity.ActivityPlanChangeActivity;
import com.lanravan.xzh.activity.ConfirmationChangeActivity;
import com.lanravan.xzh.activity.EventRegistrationChangeActivity;
import com.lanravan.xzh.forms.ReportSteps;
import com.lanravan.xzh.view.StarView;

import org.junit.Test;

import java.util.List;

import static com.lanravan.xzh.events.Events.companyPage;
import static com.lanravan.xzh.events.Events.myActivities;
import static com.lanravan.xzh.events.Events.row;
import static com.lanravan.xzh.events.Events.rows;
import static com.lanravan.xzh.events.Events.says;
import static com.lanravan.xzh.events.Events.tap;
import static com.lanravan.xzh.events.Events.tapTile;
import static com.lanravan.xzh.events.Events.texts;
import static com.lanravan.xzh.forms.ReportSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From Main ▸ Home ▸ 待办申请 ▸ 企业主页 ▸ 我的活动, "modify" on a confirmation, a reservation or a
 * registration changes it (no sign-up window applies), "evaluate" rates an activity once its day
 * has come.
 */
public class ChangeTest extends AppCase {

    /** The persons of my reservation of the activity, one line each. */
    private static List<String> booked(Activity page, String title) throws Exception {
        // Reopens 我的活动 on every call so the persons match the server's current state; each list2
        // row holds a nested listview with one line per person.
        return ReportSteps.rows((ListView) row(myActivities(page), R.id.list2, title).findViewById(R.id.listview));
    }

    @Test
    public void changeMyConfirmation() throws Exception {
        Activity page = companyPage("lisi");
        Activity mine = myActivities(page);
        Activity form = tap(mine, row(mine, R.id.list, "安全生产专题培训"), R.id.tv_modify);
        assertTrue(form instanceof ConfirmationChangeActivity);
        // The form starts filled from the stored confirmation; the four fields are joined into one
        // string so a single assertion covers them all.
        assertEquals("13805710002 李四 330106198703151234 杭州市上城区香樟路1号303室", text(form, R.id.tv_phone) + " "
                + text(form, R.id.et_name) + " " + text(form, R.id.et_idcard) + " " + text(form, R.id.et_address));
        // An empty name is refused with a toast, and the same form stays open for the corrected
        // input.
        AppRunner.type(form, R.id.et_name, "");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(says("请输入姓名！"));
        AppRunner.type(form, R.id.et_name, "李四");
        AppRunner.type(form, R.id.et_address, "杭州市滨江区江南大道100号");
        // the boarding points are the training's own
        tapTile(form.findViewById(R.id.recycler), "会展中心");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(says("报名成功"));

        // A freshly loaded list must show both the new boarding point and the new address in the
        // row.
        assertTrue(texts(row(myActivities(page), R.id.list, "安全生产专题培训"))
                .contains("上车点： 会展中心 收件地址： 杭州市滨江区江南大道100号"));

        // only the address changed: the boarding point (not the first) stays
        Activity list = myActivities(page);
        Activity again = tap(list, row(list, R.id.list, "安全生产专题培训"), R.id.tv_modify);
        AppRunner.type(again, R.id.et_address, "杭州市滨江区江南大道200号");
        again.findViewById(R.id.btn_commit).performClick();
        // The test waits for the form to finish so the list is not reloaded before the save has
        // come back.
        assertTrue(AppRunner.waitFor(again::isFinishing, 5000));
        String shown = texts(row(myActivities(page), R.id.list, "安全生产专题培训"));
        // The shown text serves as the failure message, so a mismatch reports what the row
        // actually says.
        assertTrue(shown, shown.contains("上车点： 会展中心 收件地址： 杭州市滨江区江南大道200号"));
    }

    @Test
    public void changeMyReservationAfterTheSignUpEnded() throws Exception {
        Activity page = companyPage("liuyang");
        Activity mine = myActivities(page);
        // Reservations sit in list2, so tapping modify there opens the plan-change screen.
        Activity plan = tap(mine, row(mine, R.id.list2, "人才公寓看房预约"), R.id.tv_modify);
        assertTrue(plan instanceof ActivityPlanChangeActivity);
        // The form has one row per booked person, in the stored order.
        List<View> people = rows((ListView) plan.findViewById(R.id.listview));
        assertEquals("刘洋 吴迪", texts(people.get(0).findViewById(R.id.et_name)) + " " + texts(people.get(1).findViewById(R.id.et_name)));
        // the activity is over: no new date
        people.get(0).findViewById(R.id.iv_date).performClick();
        assertTrue(says("活动已经过期！"));
        // Only the second person's room type changes, through a tile in that person's row.
        tapTile(people.get(1).findViewById(R.id.recycler), "两居室");
        plan.findViewById(R.id.btn_regist).performClick();
        assertTrue(says("修改成功"));
        List<String> now = booked(page, "人才公寓看房预约");
        // The second line keeps its number prefix and the person, and now carries the new room
        // type.
        assertTrue(now.toString(), now.get(1).startsWith("2.吴迪 男") && now.get(1).contains("房型： 两居室"));

        // a person added without a name: nothing is changed
        Activity again = tap(mine, row(myActivities(page), R.id.list2, "人才公寓看房预约"), R.id.tv_modify);
        again.findViewById(R.id.tv_add).performClick();
        // idle lets the added empty person row appear before the form is submitted.
        AppRunner.idle();
        again.findViewById(R.id.btn_regist).performClick();
        assertTrue(says("请输入姓名！"));
        // A condition that is never true just lets the app run for 1500 ms, so a late save or
        // finish would show; the form must still be open and the reservation must still hold two
        // persons.
        AppRunner.waitFor(() -> false, 1500);
        assertFalse(again.isFinishing());
        assertEquals(2, booked(page, "人才公寓看房预约").size());
    }

    @Test
    public void aChangeToAHolidayForEveryoneChangesNothing() throws Exception {
        Activity page = companyPage("wangfang");
        List<String> before = booked(page, "企业家研学考察");
        assertEquals(2, before.size());
        Activity mine = myActivities(page);
        Activity plan = tap(mine, row(mine, R.id.list2, "企业家研学考察"), R.id.tv_modify);
        // The date comes from ParticipantTest's helpers, and the test expects every chosen date to
        // count as a holiday.
        ParticipantTest.pickDate(plan, ParticipantTest.nextDay(true));
        // row 0's answer comes last
        server.answerLate("JugeHoliday", 1500);
        plan.findViewById(R.id.btn_regist).performClick();
        // The refusal must appear even though one answer arrives late; the form stays open and the
        // booked list is unchanged.
        assertTrue(says("所有选择日期均为节假日，请重新选择"));
        assertFalse(plan.isFinishing());
        assertEquals(before, booked(page, "企业家研学考察"));
    }

    @Test
    public void changeMyRegistrationButItCannotBeRatedYet() throws Exception {
        Activity page = companyPage("liuyang");
        Activity mine = myActivities(page);
        View talk = row(mine, R.id.list3, "数字化转型讲座");
        // Tapping evaluate on a registration whose day has not come only shows a toast; the test
        // goes on from the same screen.
        tap(mine, talk, R.id.tv_value);
        assertTrue(says("暂时无法评价"));
        Activity form = tap(mine, talk, R.id.tv_modify);
        assertTrue(form instanceof EventRegistrationChangeActivity);
        assertEquals("刘洋 330105198906173516", text(form, R.id.et_name) + " " + text(form, R.id.et_card));
        // This ID number carries month 13 in its date part, so the format check rejects it.
        AppRunner.type(form, R.id.et_card, "330105198913173516");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(says("身份证号格式不正确！"));
        // This number keeps the original date and changes only the last four digits, and the app
        // accepts it.
        AppRunner.type(form, R.id.et_card, "330105198906173524");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(says("报名成功"));

        assertTrue(texts(row(myActivities(page), R.id.list3, "数字化转型讲座")).contains("身份证： 330105198906173524"));
    }

    @Test
    public void rateAnActivityOnce() throws Exception {
        Activity page = companyPage("lisi");
        Activity mine = myActivities(page);
        Activity rating = tap(mine, row(mine, R.id.list, "安全生产专题培训"), R.id.tv_value);
        assertTrue(rating instanceof ActivityEvaluationActivity);
        StarView stars = (StarView) rating.findViewById(R.id.star_view);
        // A down and an up event at the centre, both stamped with the same time, make a tap on the
        // star view; each event is recycled after dispatch.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, stars.getWidth() / 2f, stars.getHeight() / 2f, 0);
            stars.dispatchTouchEvent(e);
            e.recycle();
        }
        // The centre tap must select level 3.
        assertEquals(3, stars.getLevel());
        // the text may stay empty
        rating.findViewById(R.id.btn_commit).performClick();
        assertTrue(says("评价成功"));
        assertTrue(rating.isFinishing());

        Activity again = myActivities(page);
        tap(again, row(again, R.id.list, "安全生产专题培训"), R.id.tv_value);
        // A second try is refused because the activity was already rated.
        assertTrue(says("您已评价"));
    }
}
