/*
 * Drives the consultation screens through the app's UI: from a user's home screen, one tile opens
 * the ask form and another opens the list of that user's questions. A list row opens the
 * question's detail with its answers, and the detail opens a follow-up form or a rating form. The
 * helpers run in order: myQuestions checks which screen opened, and question waits for the list
 * rows before tapping one, then waits for the detail's answer rows. commit checks the empty-input
 * refusal before it sends, and backTo replays the detail's lifecycle so it reloads once the form
 * on top has closed. Row counts and texts are fixed expectations of the stub data for each user.
 */
package com.lanravan.xzh.policy;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.AskQuestionActivity;
import com.lanravan.xzh.activity.GetScoreActivity;
import com.lanravan.xzh.activity.MyQuestionActivity;
import com.lanravan.xzh.activity.MyQuestionAskActivity;
import com.lanravan.xzh.activity.MyQuestionDetailActivity;
import com.lanravan.xzh.settings.Ui;
import com.lanravan.xzh.view.StarView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.lanravan.xzh.forms.ReportSteps.awaitRows;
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
 * Main ▸ Home ▸ 我要咨询 asks a consultation question, 我的咨询 lists mine; a question
 * shows its answers and takes a follow-up or a rating, which closes it.
 */
public class QuestionTest extends AppCase {

    /**
     * The one question that already has an answer; tests open it by this text and match list rows
     * that end with it.
     */
    private static final String ANSWERED = "高新技术企业认定需要准备哪些材料？";

    private static Activity myQuestions(Activity main) throws Exception {
        // The list screen type is checked here, so callers can read its lv_list directly.
        Activity list = openTile(main, R.string.home_my_question);
        assertTrue(list instanceof MyQuestionActivity);
        return list;
    }

    private static List<String> questions(Activity list) throws Exception {
        // The list fills asynchronously, so rows are read only once at least one is present; a
        // user with no questions never meets this condition, which is why the empty-list test does
        // not use this helper.
        return awaitRows(list, R.id.lv_list, rows -> !rows.isEmpty());
    }

    /** Opens the question of the list and waits for its answers. */
    private static Activity question(Activity list, String text) throws Exception {
        // The row to tap must exist first, so the list is awaited before tapping.
        questions(list);
        Ui.tapRow((ListView) list.findViewById(R.id.lv_list), text);
        // Takes the screen that the row tap started, with a 500 ms allowance.
        Activity detail = AppRunner.follow(list, 500);
        assertTrue(detail instanceof MyQuestionDetailActivity);
        // Answers load after the detail opens, so the detail is returned only once its answer list
        // has rows.
        awaitRows(detail, R.id.lv_list, rows -> !rows.isEmpty());
        return detail;
    }

    /**
     * The screen on top has closed: the question under it, which the system had stopped, comes back
     * and has reloaded.
     */
    private static void backTo(Activity detail, Activity top) throws Exception {
        // Lets pending work run so the form's finish has taken effect before isFinishing is
        // checked.
        AppRunner.idle();
        assertTrue(top.isFinishing());
        ListView answers = (ListView) detail.findViewById(R.id.lv_list);
        // The current data object is kept so the wait below can detect a reload by reference: only
        // a new list set into the adapter counts as a reload, not in-place changes.
        Object shown = ((BGAAdapterViewAdapter<?>) answers.getAdapter()).getData();
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        // Replays pause, stop, restart, start and resume in the order the system uses when a
        // covered screen comes back; the detail is expected to fetch its answers again in one of
        // these callbacks.
        i.callActivityOnPause(detail);
        i.callActivityOnStop(detail);
        i.callActivityOnRestart(detail);
        i.callActivityOnStart(detail);
        i.callActivityOnResume(detail);
        // Allows up to 5 seconds for the adapter to hold a different data object than before.
        assertTrue(AppRunner.waitFor(() -> ((BGAAdapterViewAdapter<?>) answers.getAdapter()).getData() != shown, 5000));
    }

    /** Tapping commit with nothing typed is refused with "请输入内容"; then the text is sent. */
    private static void commit(Activity form, String text, String done) throws Exception {
        // The first tap comes with the input still empty, to check the refusal before real text is
        // typed.
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(awaitToast("请输入内容"));
        // A refused submit leaves the form open.
        assertFalse(form.isFinishing());
        AppRunner.type(form, R.id.et_msg, text);
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(awaitToast(done));
        // A successful send closes the form, which backTo relies on.
        assertTrue(form.isFinishing());
    }

    /** A finger touch on the star of that number (1-5). */
    private static void touchStar(Activity score, int star) {
        View stars = score.findViewById(R.id.star_view);
        // Without a real layout pass the view can have zero width, which would put every touch at
        // x = 0; measuring unconstrained and laying it out at its own size gives it a width.
        if (stars.getWidth() == 0) {
            stars.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            stars.layout(0, 0, stars.getMeasuredWidth(), stars.getMeasuredHeight());
        }
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // x is the centre of the chosen fifth of the width: for star 4 and width 200, 200 ×
            // 3.5 / 5 = 140, which lies inside 120–160; y is fixed at 1, near the top edge.
            MotionEvent e = MotionEvent.obtain(t, t, action, stars.getWidth() * (star - 0.5f) / 5, 1, 0);
            stars.dispatchTouchEvent(e);
            // Events from obtain are pooled, so each one is returned after dispatch.
            e.recycle();
        }
    }

    @Test
    public void aQuestionAskedShowsFirstInMyListAsUnanswered() throws Exception {
        Activity main = PolicyTest.home("zhangsan");
        Activity ask = openTile(main, R.string.home_ask_question);
        assertTrue(ask instanceof AskQuestionActivity);
        commit(ask, "研发费用加计扣除可以追溯到去年吗？", "提交成功");

        List<String> rows = questions(myQuestions(main));
        // Three rows: the user's two stored questions plus the new one, which is listed first with
        // the state 未回复.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith(" 未回复 研发费用加计扣除可以追溯到去年吗？"));
    }

    @Test
    public void myListShowsMyOwnQuestionsNewestFirstWithTheirState() throws Exception {
        // Only this user's two questions appear, newest first, each row holding time, state and
        // text.
        assertEquals(Arrays.asList("2024-03-20 09:12 已评价关闭 人才安家补贴可以一次性领取吗？",
                "2024-03-05 10:20 已回复 " + ANSWERED), questions(myQuestions(PolicyTest.home("zhangsan"))));
    }

    @Test
    public void someoneWithoutQuestionsIsToldSo() throws Exception {
        Activity list = myQuestions(PolicyTest.home("wangfang"));
        // With no questions, a toast says so and the list never gets an adapter.
        assertTrue(awaitToast("没有咨询的问题！"));
        assertNull(((ListView) list.findViewById(R.id.lv_list)).getAdapter());
    }

    @Test
    public void aQuestionShowsItsTextTimeAndAnswers() throws Exception {
        Activity detail = question(myQuestions(PolicyTest.home("zhangsan")), ANSWERED);
        assertEquals(ANSWERED, text(detail, R.id.tv_content));
        assertEquals("2024-03-05 10:20", text(detail, R.id.tv_time));
        // The predicate accepts any rows, because question() has already waited for the answers to
        // arrive.
        assertEquals(Arrays.asList("陈静 2024-03-05 15:02 需提供营业执照、知识产权证明、研发费用专项审计报告和近三年财务报表，详见政策附件中的申报指南。"),
                awaitRows(detail, R.id.lv_list, rows -> true));
    }

    @Test
    public void aFollowUpShowsUnderTheAnswersAndTheQuestionAwaitsAReply() throws Exception {
        Activity main = PolicyTest.home("zhangsan");
        Activity detail = question(myQuestions(main), ANSWERED);
        // The tv_ask link opens the follow-up form.
        Activity ask = click(detail, R.id.tv_ask);
        assertTrue(ask instanceof MyQuestionAskActivity);
        commit(ask, "审计报告需要哪一年度的？", "提交成功");

        // The detail reloads only after the form closes and the detail comes back to the front.
        backTo(detail, ask);
        List<String> answers = awaitRows(detail, R.id.lv_list, rows -> true);
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).startsWith("陈静 "));
        // The follow-up is added after the existing answer, marked 追问 and ending with the text
        // sent.
        assertTrue(answers.get(1), answers.get(1).startsWith("追问 ") && answers.get(1).endsWith(" 审计报告需要哪一年度的？"));
        // A follow-up sets the question back to 未回复; it is still the second row because ordering
        // goes by the question's time.
        assertEquals("2024-03-05 10:20 未回复 " + ANSWERED, questions(myQuestions(main)).get(1));
    }

    @Test
    public void ratingAnAnswerClosesTheQuestionForRatingsAndFollowUps() throws Exception {
        Activity main = PolicyTest.home("zhangsan");
        Activity detail = question(myQuestions(main), ANSWERED);
        Activity score = click(detail, R.id.tv_score);
        assertTrue(score instanceof GetScoreActivity);
        touchStar(score, 4);
        // The touch must set level 4 before the comment is committed with the rating.
        assertEquals(4, ((StarView) score.findViewById(R.id.star_view)).getLevel());
        commit(score, "解答很详细", "评价成功");

        backTo(detail, score);
        // After the rating, both the rating link and the follow-up link refuse with a toast; the
        // expected text is chosen by which id was clicked.
        for (int id : new int[] {R.id.tv_score, R.id.tv_ask}) {
            detail.findViewById(id).performClick();
            assertTrue(awaitToast(id == R.id.tv_score ? "该问题已关闭,不能再评价" : "该问题已关闭,不能再追问"));
            // No screen was started by the refused click.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
        // The list now shows the question as 已评价关闭.
        assertEquals("2024-03-05 10:20 已评价关闭 " + ANSWERED, questions(myQuestions(main)).get(1));
    }
}
