/*
 * Drives the participant screens under Robolectric for the lisi, liuyang and qianjin logins. Each
 * test opens the activity list from the company page and reads or taps rows of its lists: list,
 * list2 and list3 hold what the user is in, and list4 holds what is open to them. The helpers
 * chain together. details picks an open activity by title and waits for its content, commit
 * presses its button and returns the screen that follows, and type, nextDay and pickDate fill the
 * reservation plan. Several tests change what the back end holds, such as a sign-up or a check-in,
 * then reopen the list to see that it stuck.
 */
package com.lanravan.xzh.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ActivityPlanActivity;
import com.lanravan.xzh.activity.ConfirmationActivity;
import com.lanravan.xzh.activity.EventRegistrationActivity;
import com.lanravan.xzh.activity.MyActivityDetailActivity;
import com.lanravan.xzh.forms.ReportSteps;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
 * The participant's side: Main ▸ Home ▸ 待办申请 ▸ 企业主页 ▸ 我的活动 lists my
 * activities and those open to me; an open one's details lead to confirming (collective),
 * reserving or registering; a confirmed collective activity is checked in to. lisi is on the name
 * lists, liuyang not on every one.
 */
public class ParticipantTest extends AppCase {

    /**
     * Reads one title per row, in row order, which details relies on to turn a title into a click
     * position. Rows of list4 carry the title in the platform's text1 view, and every other list
     * carries it in tv_title, so the id depends on the list read.
     */
    private static List<String> titles(Activity mine, int listId) {
        List<String> out = new ArrayList<String>();
        for (View row : rows((ListView) mine.findViewById(listId))) {
            out.add(texts(row.findViewById(listId == R.id.list4 ? android.R.id.text1 : R.id.tv_title)));
        }
        return out;
    }

    /** 我的活动 ▸ an activity open to me: its details, once they came. */
    static Activity details(Activity mine, String title) throws Exception {
        ListView open = (ListView) mine.findViewById(R.id.list4);
        // The title's index in list4 serves as both the position and the id of the click, so
        // titles and rows must come in the same order.
        int at = titles(mine, R.id.list4).indexOf(title);
        open.performItemClick(rows(open).get(at), at, at);
        Activity detail = AppRunner.follow(mine, 500);
        assertTrue(detail instanceof MyActivityDetailActivity);
        // The content view stays empty until the details arrive, so this waits up to 10 s for
        // text. Callers can then read any field at once.
        AppRunner.waitFor(() -> text(detail, R.id.tv_activity_content).length() > 0, 10000);
        return detail;
    }

    /** The details' button (confirm, reserve or register) and the screen it opens, if any. */
    private static Activity commit(Activity detail) throws Exception {
        // When the app only shows a message, such as a sign-up that has not begun, this returns
        // the details screen itself, and callers check the message through says.
        return ReportSteps.click(detail, R.id.tv_commit);
    }

    private static void type(View root, int id, String text) {
        TextView field = (TextView) root.findViewById(id);
        // Focuses the field before setting the text, as typing would, then idles so that anything
        // the change triggers runs before the caller checks the row.
        field.requestFocus();
        field.setText(text);
        AppRunner.idle();
    }

    /** The next day from tomorrow on that is (or is not) a day off: a weekend day or a public holiday. */
    static Calendar nextDay(boolean off) {
        // Steps forward before the first check, so today itself is never returned.
        Calendar day = Calendar.getInstance();
        int md;
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
            // md packs month and day as month × 100 + day. Month 10, day 3 gives 10 × 100 + 3 =
            // 1003, which falls inside 1001–1007 and so counts as a day off. The loop runs while
            // the day's off-status differs from the one wanted, and it ends within days either
            // way.
            md = (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
        } while (off != (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                || md == 101 || md >= 501 && md <= 503 || md >= 1001 && md <= 1007));
        return day;
    }

    /** Row 1's calendar: picks the day and confirms; every row gets the date. */
    static String pickDate(Activity plan, Calendar day) throws Exception {
        tap(plan, rows((ListView) plan.findViewById(R.id.listview)).get(0), R.id.iv_date);
        // The calendar is the latest AlertDialog Robolectric recorded, so the tap just before must
        // be what showed it.
        AlertDialog calendar = ShadowAlertDialog.getLatestAlertDialog();
        CalendarPickerView picker = ReportSteps.find(calendar.getWindow().getDecorView(), CalendarPickerView.class);
        // selectDate returns false for a date the picker will not take, so the test fails here
        // rather than confirming with nothing selected.
        assertTrue(picker.selectDate(day.getTime()));
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // %tF renders the day as year-month-day with hyphens, the form reservePlacesForTwoPeople
        // matches at the end of the booked row.
        return String.format("%tF", day);
    }

    @Test
    public void myActivitiesAndThoseOpenToMe() throws Exception {
        Activity mine = myActivities(companyPage("lisi"));
        // list holds the activities this user is in, in this order.
        assertEquals(Arrays.asList("安全生产专题培训", "园区开放日参观"), titles(mine, R.id.list));
        assertEquals("安全生产专题培训 姓名： 李四 性别： 男 手机： 13805710002 身份证： 330106198703151234 上车点： 市民中心 "
                + "收件地址： 杭州市上城区香樟路1号303室 修改 评价", texts(row(mine, R.id.list, "安全生产专题培训")));
        // tv_null_yi is the empty-list placeholder for list. With rows present it is INVISIBLE,
        // not GONE.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.tv_null_yi).getVisibility());
        assertEquals(Arrays.asList("企业家春季座谈会", "新入驻企业见面会", "企业家研学考察", "财税政策培训班", "跨境电商沙龙", "数字化转型讲座"),
                titles(mine, R.id.list4));
    }

    @Test
    public void someoneWithNothingSeesNoneYetAndNoData() throws Exception {
        // Clicks the company page's activity button directly, then checks both empty placeholders
        // and the no-data message.
        Activity mine = ReportSteps.click(companyPage("qianjin"), R.id.tv_activity);
        assertTrue(says("暂无数据"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_null_yi).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_null_ke).getVisibility());
    }

    @Test
    public void anActivitysDetailsAndItsButtonByKind() throws Exception {
        Activity mine = myActivities(companyPage("lisi"));
        Activity collective = details(mine, "企业家春季座谈会");
        assertEquals("邀请辖区重点企业负责人座谈，通报今年营商环境举措，听取企业意见建议。", text(collective, R.id.tv_activity_content));
        assertEquals("重点企业董事长或总经理", text(collective, R.id.tv_activity_people));
        assertEquals("确认", text(collective, R.id.tv_commit));
        // A collective activity hides ll_visible, the line that shows remaining places, and its
        // horizontal RecyclerView holds two items.
        assertEquals(View.GONE, collective.findViewById(R.id.ll_visible).getVisibility());
        assertEquals(2, ((RecyclerView) collective.findViewById(R.id.rv_horizitol)).getAdapter().getItemCount());

        assertEquals("预约", text(details(mine, "企业家研学考察"), R.id.tv_commit));
        Activity registration = details(mine, "财税政策培训班");
        assertEquals("报名", text(registration, R.id.tv_commit));
        // Only the registration kind shows ll_visible, with the places left.
        assertEquals("剩余名额： 28", texts(registration.findViewById(R.id.ll_visible)));
    }

    @Test
    public void confirmTakingPartInACollectiveActivity() throws Exception {
        Activity page = companyPage("lisi");
        Activity form = commit(details(myActivities(page), "企业家春季座谈会"));
        assertTrue(form instanceof ConfirmationActivity);
        // filled in from my earlier sign-ups
        AppRunner.waitFor(() -> text(form, R.id.et_idcard).length() > 0, 10000);
        assertEquals("13805710002 李四 330106198703151234 杭州市上城区香樟路1号303室", text(form, R.id.tv_phone) + " "
                + text(form, R.id.et_name) + " " + text(form, R.id.et_idcard) + " " + text(form, R.id.et_address));
        // This ID is one digit short at 17 characters, so the form must refuse it with the format
        // message.
        AppRunner.type(form, R.id.et_idcard, "33010619870315123");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(says("身份证号格式不正确！"));
        AppRunner.type(form, R.id.et_idcard, "330106198703151234");
        // A pick-up point other than the prefilled one lets the list row show whether the change
        // reached the back end.
        tapTile(form.findViewById(R.id.recycler), "火车东站");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(says("报名成功"));
        // isFinishing shows that the form closed itself after success.
        assertTrue(form.isFinishing());

        Activity mine = myActivities(page);
        assertTrue(texts(row(mine, R.id.list, "企业家春季座谈会")).contains("上车点： 火车东站"));
        // Once confirmed, the activity leaves the open list.
        assertFalse(titles(mine, R.id.list4).contains("企业家春季座谈会"));
    }

    @Test
    public void onlyInsideTheSignUpWindowAndOnTheNameList() throws Exception {
        // Three open activities, each refused for a different reason. Only the message is checked.
        Activity mine = myActivities(companyPage("liuyang"));
        commit(details(mine, "企业家春季座谈会"));
        assertTrue(says("抱歉，您不能参加此活动"));
        commit(details(mine, "园区开放日参观"));
        assertTrue(says("报名已结束"));
        commit(details(mine, "新入驻企业见面会"));
        assertTrue(says("报名还未开始"));
    }

    @Test
    public void reservePlacesForTwoPeople() throws Exception {
        Activity page = companyPage("lisi");
        Activity plan = commit(details(myActivities(page), "企业家研学考察"));
        assertTrue(plan instanceof ActivityPlanActivity);
        List<View> people = rows((ListView) plan.findViewById(R.id.listview));
        // The plan starts with two person rows.
        assertEquals(2, people.size());
        // my own number fills in my details
        type(people.get(0), R.id.et_phone, "13805710002");
        AppRunner.waitFor(() -> texts(people.get(0).findViewById(R.id.et_card)).length() > 0, 10000);
        assertEquals("李四 330106198703151234", texts(people.get(0).findViewById(R.id.et_name)) + " "
                + texts(people.get(0).findViewById(R.id.et_card)));
        type(people.get(1), R.id.et_name, "周敏");
        // Ten digits, so the phone check must fail on this row alone.
        type(people.get(1), R.id.et_phone, "1390571004");
        type(people.get(1), R.id.et_card, "330106199108084426");
        tap(plan, people.get(1), R.id.btn_girl);
        tapTile(people.get(1).findViewById(R.id.recycler), "大床房");
        // A workday from nextDay(false) keeps the holiday rule out of the way. The formatted date
        // is kept to match the booked row.
        String date = pickDate(plan, nextDay(false));
        // a wrong number on the second row: nothing is sent
        plan.findViewById(R.id.btn_regist).performClick();
        assertTrue(says("手机号格式不正确！"));
        // waitFor with a condition that never holds acts as a 1.5 s pause, giving any request time
        // to finish before the test checks that the plan is still open.
        AppRunner.waitFor(() -> false, 1500);
        assertFalse(plan.isFinishing());

        // Corrects the second row's phone to 11 digits, reading the rows from the list again.
        type(rows((ListView) plan.findViewById(R.id.listview)).get(1), R.id.et_phone, "13905710041");
        plan.findViewById(R.id.btn_regist).performClick();
        assertTrue(says("报名成功"));
        assertTrue(plan.isFinishing());

        // The reservation shows in list2 as a row with its own nested list of people.
        // ReportSteps.rows gives one line of visible texts per person.
        List<String> booked = ReportSteps.rows((ListView) row(myActivities(page), R.id.list2, "企业家研学考察").findViewById(R.id.listview));
        assertEquals(2, booked.size());
        assertTrue(booked.toString(), booked.get(0).startsWith("1.李四 男") && booked.get(0).endsWith(date));
        assertTrue(booked.toString(), booked.get(1).contains("周敏 女") && booked.get(1).contains("大床房"));
    }

    @Test
    public void extraPeoplePayThemselvesAndHolidayDatesAreDropped() throws Exception {
        Activity page = companyPage("lisi");
        Activity plan = commit(details(myActivities(page), "企业家研学考察"));
        // tv_add appends a third person row.
        plan.findViewById(R.id.tv_add).performClick();
        AppRunner.idle();
        List<View> people = rows((ListView) plan.findViewById(R.id.listview));
        // tv_zifei shows on the third row only: the first two places are covered and an added
        // person pays.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), Arrays.asList(people.get(0).findViewById(R.id.tv_zifei).getVisibility(),
                people.get(1).findViewById(R.id.tv_zifei).getVisibility(), people.get(2).findViewById(R.id.tv_zifei).getVisibility()));
        String[][] who = {{"李四", "13805710002", "330106198703151234"}, {"周敏", "13905710041", "330106199108084426"},
            {"吴刚", "13905710042", "330106198512124411"}};
        for (int i = 0; i < 3; i++) {
            type(people.get(i), R.id.et_name, who[i][0]);
            type(people.get(i), R.id.et_phone, who[i][1]);
            type(people.get(i), R.id.et_card, who[i][2]);
        }
        // A day off from nextDay(true) makes every chosen date a holiday, so the plan is refused.
        pickDate(plan, nextDay(true));
        plan.findViewById(R.id.btn_regist).performClick();
        assertTrue(says("所有选择日期均为节假日，请重新选择"));
        assertFalse(plan.isFinishing());
        // The activity is still open to this user, showing that nothing was booked.
        assertTrue(titles(myActivities(page), R.id.list4).contains("企业家研学考察"));
    }

    @Test
    public void registerForAnActivity() throws Exception {
        Activity page = companyPage("lisi");
        Activity mine = myActivities(page);
        // These two lie before and after their sign-up windows.
        commit(details(mine, "跨境电商沙龙"));
        assertTrue(says("报名还未开始"));
        commit(details(mine, "数字化转型讲座"));
        assertTrue(says("报名已结束"));

        Activity form = commit(details(mine, "财税政策培训班"));
        assertTrue(form instanceof EventRegistrationActivity);
        AppRunner.waitFor(() -> text(form, R.id.et_card).length() > 0, 10000);
        assertEquals("李四 330106198703151234", text(form, R.id.et_name) + " " + text(form, R.id.et_card));
        // An empty ID gets its own message, distinct from the format one.
        AppRunner.type(form, R.id.et_card, "");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(says("请输入身份证号！"));
        AppRunner.type(form, R.id.et_card, "330106198703151234");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(says("报名成功"));

        // The registration appears in list3. Unlike the collective row, it has no pick-up point or
        // address.
        assertEquals("财税政策培训班 姓名： 李四 性别： 男 手机： 13805710002 身份证： 330106198703151234 修改 评价",
                texts(row(myActivities(page), R.id.list3, "财税政策培训班")));
    }

    @Test
    public void checkInInsideTheWindowAndOnlyOnce() throws Exception {
        Activity page = companyPage("lisi");
        Activity mine = myActivities(page);
        View open = row(mine, R.id.list, "园区开放日参观");
        // tv_state_name, tv_state and tv_sign read as the check-in kind, the state and the sign
        // button.
        assertEquals("当前签到:集合签到 状态:未签到 签到", texts(open.findViewById(R.id.tv_state_name)) + " "
                + texts(open.findViewById(R.id.tv_state)) + " " + texts(open.findViewById(R.id.tv_sign)));
        // the training's check-in is over: nothing to sign
        assertEquals(View.INVISIBLE, row(mine, R.id.list, "安全生产专题培训").findViewById(R.id.tv_sign).getVisibility());
        tap(mine, open, R.id.tv_sign);
        assertTrue(says("签到已成功"));
        // Looks the row up again after the first tap. A second tap is answered as already signed,
        // and the state on that row reads signed.
        View now = row(mine, R.id.list, "园区开放日参观");
        tap(mine, now, R.id.tv_sign);
        assertTrue(says("您已签到"));
        assertEquals("状态:已签到", texts(now.findViewById(R.id.tv_state)));

        // A fresh list shows that the signed state outlives the screen it was set on.
        Activity again = myActivities(page);
        View signed = row(again, R.id.list, "园区开放日参观");
        assertEquals("状态:已签到", texts(signed.findViewById(R.id.tv_state)));
    }
}
