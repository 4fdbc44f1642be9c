/*
 * Robolectric tests of the policy list, search, detail and chat link. home, policies, rows, tap
 * and tapRow are package-level helpers. rows forces the RecyclerView to lay out at a fixed phone
 * size and reads the first text of each child row. tap and tapRow find a row by that text and
 * click it. Expanding and collapsing labels, searching and opening a policy are each checked
 * through those row texts.
 */
package com.lanravan.xzh.policy;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.AllPolicyActivity;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.activity.PolicyDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static com.lanravan.xzh.forms.ReportSteps.awaitToast;
import static com.lanravan.xzh.forms.ReportSteps.click;
import static com.lanravan.xzh.forms.ReportSteps.openTile;
import static com.lanravan.xzh.forms.ReportSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main ▸ Home ▸ 政策查询 lists the enterprise-service policies by label (a label row
 * expands to its policies), searches them, opens one and talks to its contact person.
 */
public class PolicyTest extends AppCase {

    /** Logs in from the start; on a busy machine the main screen may come after AppRunner's quiet time. */
    static Activity home(String user) throws Exception {
        Activity screen = AppRunner.login(user, "123456");
        // If login ends on another screen, the test waits up to 30000 for the next activity to be
        // started and then follows to it.
        if (!(screen instanceof NewsMainActivity)) {
            AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
            screen = AppRunner.follow(screen, 1000);
        }
        return screen;
    }

    /** Logs in and opens the policy list; waits until the labels are shown. */
    static Activity policies(String user) throws Exception {
        Activity list = openTile(home(user), R.string.home_policy);
        assertTrue(list instanceof AllPolicyActivity);
        // The waitFor result is not asserted. An empty list shows up in the caller's assertions.
        AppRunner.waitFor(() -> !rows(list, R.id.recycler_view).isEmpty(), 5000);
        return list;
    }

    /** The texts of the rows the list shows, laid out on a phone-sized screen. */
    static List<String> rows(Activity screen, int id) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        // A RecyclerView creates child rows only when it is laid out. Measuring and laying out at
        // 1080 × 4000 makes every row that fits in that height a child. Rows below that height are
        // not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row with no TextView makes first return null, and this call then throws.
            rows.add(first(list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static TextView first(View view) {
        // Searches depth-first and returns the view itself when it is a TextView. Otherwise it
        // returns the first TextView found among its children, in child order.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView t = first(((ViewGroup) view).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Taps the row of the list that shows the text. */
    static void tap(Activity screen, int id, String text) {
        // The list is laid out from the top with no scroll, so a text's index in rows is also the
        // index of its child view.
        int at = rows(screen, id).indexOf(text);
        assertTrue("no row " + text + " in " + rows(screen, id), at >= 0);
        ((RecyclerView) screen.findViewById(id)).getChildAt(at).performClick();
        AppRunner.idle();
    }

    /** Taps the row that shows the text and follows to the screen it opens. */
    static Activity tapRow(Activity screen, int id, String text) throws Exception {
        tap(screen, id, text);
        return AppRunner.follow(screen, 500);
    }

    private static Activity search(Activity list, String key) throws Exception {
        AppRunner.type(list, R.id.et_search, key);
        return click(list, R.id.rl_search);
    }

    /** Opens 高新技术企业认定奖励办法 under 科技创新 and waits for its details. */
    private static Activity firstPolicy(String user) throws Exception {
        Activity list = policies(user);
        // The label is expanded first so that its policy rows exist to be tapped.
        tapRow(list, R.id.recycler_view, "科技创新(2)");
        Activity detail = tapRow(list, R.id.recycler_view, "高新技术企业认定奖励办法");
        assertTrue(detail instanceof PolicyDetailActivity);
        AppRunner.waitFor(() -> text(detail, R.id.tv_key).length() > 0, 5000);
        return detail;
    }

    @Test
    public void policiesAreListedByLabelAndALabelOpensToItsPolicies() throws Exception {
        Activity list = policies("liuyang");
        assertEquals(Arrays.asList("科技创新(2)", "人才引进(1)", "税收优惠(2)", "金融扶持(2)"), rows(list, R.id.recycler_view));

        tapRow(list, R.id.recycler_view, "金融扶持(2)");
        assertEquals(Arrays.asList("科技创新(2)", "人才引进(1)", "税收优惠(2)", "金融扶持(2)",
                "中小企业贷款贴息管理办法", "首台套装备保险补偿办法"), rows(list, R.id.recycler_view));
        // Tapping an expanded label again collapses it back to the four labels.
        tapRow(list, R.id.recycler_view, "金融扶持(2)");
        assertEquals(4, rows(list, R.id.recycler_view).size());
    }

    @Test
    public void searchFindsPoliciesByKeywordAndAnEmptySearchShowsAllAgain() throws Exception {
        Activity list = policies("liuyang");
        search(list, "补贴");
        // The keyword matches a single policy, so only its label remains, with a count of 1.
        assertEquals(Arrays.asList("人才引进(1)"), rows(list, R.id.recycler_view));
        tapRow(list, R.id.recycler_view, "人才引进(1)");
        // Row 0 is the expanded label and row 1 is its only policy.
        assertEquals("高层次人才安家补贴办法", rows(list, R.id.recycler_view).get(1));

        // keywords and text are searched too; a policy under two labels shows under both
        search(list, "保险");
        assertEquals(Arrays.asList("科技创新(1)", "金融扶持(1)"), rows(list, R.id.recycler_view));

        // An empty search brings back all four labels.
        search(list, "");
        assertEquals(4, rows(list, R.id.recycler_view).size());
    }

    @Test
    public void aSearchThatFindsNothingSaysSoAndEmptiesTheList() throws Exception {
        Activity list = policies("liuyang");
        search(list, "出口退税");
        assertTrue(awaitToast("无相应数据"));
        // A search with no result clears the list as well as showing the toast.
        assertEquals(0, rows(list, R.id.recycler_view).size());
    }

    @Test
    public void aPolicyShowsItsKeywordsDatesConditionsTextAndAttachments() throws Exception {
        Activity detail = firstPolicy("liuyang");
        assertEquals("高新技术企业；认定；奖励", text(detail, R.id.tv_key));
        assertEquals("2024-01-15", text(detail, R.id.tv_time));
        assertEquals("在本区注册满一年，研发费用占销售收入比例不低于5%的企业", text(detail, R.id.tv_tiaojian));
        assertTrue(text(detail, R.id.tv_content).startsWith("首次通过国家高新技术企业认定的企业给予一次性奖励20万元"));
        assertEquals(Arrays.asList("高企认定申报指南", "奖励申请表"), rows(detail, R.id.rv_horizitol));

        // an attachment opens in a viewer, which gets the file from the server
        tap(detail, R.id.rv_horizitol, "高企认定申报指南");
        // Tapping an attachment starts an ACTION_VIEW intent whose data is the file's URL. The
        // test reads the file from that URL itself.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        try (Scanner in = new Scanner(new URL(view.getDataString()).openStream(), "UTF-8")) {
            assertTrue(in.nextLine().startsWith("高新技术企业认定申报指南"));
        }
    }

    @Test
    public void talkOpensAChatWithThePolicysContactPerson() throws Exception {
        Activity chat = click(firstPolicy("zhangsan"), R.id.rl_talk);
        assertTrue(chat instanceof ChattingActivity);
        assertEquals("陈静", text(chat, R.id.toolbar_title));
        // The chat is opened for the policy's contact person through the userId extra.
        assertEquals("u1005", chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void anEnterpriseUserMayNotTalkToTheContactPerson() throws Exception {
        Activity detail = firstPolicy("qianjin");
        detail.findViewById(R.id.rl_talk).performClick();
        assertTrue(awaitToast("您暂无此权限"));
        // The enterprise user gets only the toast. No screen is started and the detail screen
        // stays open.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }
}
