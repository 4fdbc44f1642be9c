/*
 * Robolectric tests of lisi's work-order list and of the server rules behind it. row finds an
 * order's row by its request title. tap and stateOf press a row's button and read back its state
 * and remaining buttons. handleDialog and upload drive the complete and refuse dialogs, and steps
 * reads the request's steps from the server. Tests that change an order check both the list and
 * GetPerServeInfo or GetSpecialService4Do, because the screen and the server must agree.
 */
package com.lanravan.xzh.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ZhuanJiaoActivity;
import com.lanravan.xzh.forms.ReportSteps;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.lanravan.xzh.forms.ReportSteps.awaitRows;
import static com.lanravan.xzh.forms.ReportSteps.awaitToast;
import static com.lanravan.xzh.orders.Orders.call;
import static com.lanravan.xzh.orders.Orders.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Main ▸ Home ▸ 待办申请 ▸ 工单处理 lists the work orders I handle; each moves on by
 * its buttons (accept, start, complete or refuse with photos, pass on). lisi serves the companies
 * whose seeded requests are open: 9001 submitted, 9002 accepted, 9003 in progress.
 */
public class WorkOrderTest extends AppCase {

    /**
     * Request titles of the seeded orders 9001, 9002 and 9003, in that order.
     */
    private static final String SUBMITTED = "厂房消防验收";
    private static final String ACCEPTED = "高新企业申报辅导";
    private static final String IN_PROGRESS = "员工公寓用电增容";

    /**
     * Returns the index of the row whose text contains the 服务请求 marker, the title and a colon. The
     * trailing colon stops a title from matching a longer title that starts with it. When no row
     * matches, it fails and lists the rows.
     */
    private static int row(ListView list, String title) {
        List<String> rows = ReportSteps.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains("服务请求： " + title + "：")) {
                return i;
            }
        }
        throw new AssertionError("no work order " + title + " in " + rows);
    }

    /** Taps the button of the order's row; the server's answer comes as a message. */
    private static void tap(Activity orders, String title, int button, String done) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.lv_list);
        // Presses the given button inside that row.
        Ui.tapInRow(list, row(list, title), button);
        assertTrue(awaitToast(done));
    }

    /** The state the order's row shows, with its buttons. */
    private static String stateOf(Activity orders, String title) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.lv_list);
        // The waitFor result is ignored. If the title never appears, row throws and lists the
        // rows.
        AppRunner.waitFor(() -> ReportSteps.rows(list).toString().contains(title), 5000);
        String row = ReportSteps.rows(list).get(row(list, title));
        // The state is the third space-separated word, after date and time. The buttons are
        // whatever follows the first 。, which ends the request text. A submitted row, "…请协助指导材料准备。
        // 受理 转交 拒绝", gives "已提交 | 受理 转交 拒绝".
        return row.split(" ")[2] + " |" + row.substring(row.indexOf("。") + 1);
    }

    /** 完成 or 拒绝 on the order: the dialog asks for the text, then takes the photos picked. */
    private static AlertDialog handleDialog(Activity orders, String title, int button, String text, String... photos) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.lv_list);
        Ui.tapInRow(list, row(list, title), button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK is pressed on the empty dialog first, to check that a reason is required before any
        // photo is picked.
        dialog.findViewById(R.id.bt_sure).performClick();
        assertTrue(awaitToast("原因不能为空"));
        EditText message = (EditText) dialog.findViewById(R.id.et_msg);
        message.requestFocus();
        message.setText(text);
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recycler);
        // Cell 0 is the add cell, and photos are picked through it.
        Orders.pickPhotos(orders, Orders.cell(grid, 0), photos);
        // The grid holds the picked photos plus the add cell, so one photo gives 2 items.
        assertEquals(photos.length + 1, grid.getAdapter().getItemCount());
        return dialog;
    }

    /** OK on the dialog: the upload succeeds and the order leaves my list of three. */
    private static void upload(Activity orders, AlertDialog dialog, String title) throws Exception {
        dialog.findViewById(R.id.bt_sure).performClick();
        // The photo upload is waited on longer than the other server replies.
        assertTrue(AppRunner.waitFor(() -> "上传成功！".equals(ReportSteps.toast()), 15000));
        assertFalse(dialog.isShowing());
        ListView list = (ListView) orders.findViewById(R.id.lv_list);
        // lisi starts with three orders, so an order that leaves the list brings it to two. The
        // helper therefore fits only a first change from the seeded state.
        assertTrue(AppRunner.waitFor(() -> ReportSteps.rows(list).size() == 2, 5000));
        assertFalse(ReportSteps.rows(list).toString().contains(title));
    }

    /** The steps of the request as its submitter's progress screen gets them. */
    private static List<?> steps(String token, int requestId) throws Exception {
        // CLJD is the step list inside the first entry of GetPerServeInfo's list.
        return (List<?>) ((Map<?, ?>) ((List<?>) call(token, "GetPerServeInfo", "REQUESTID", requestId).get("list")).get(0)).get("CLJD");
    }

    @Test
    public void myWorkOrdersShowNewestFirstWithTheButtonsOfTheirState() throws Exception {
        Activity main = ReportSteps.home("lisi");
        Activity dash = Orders.dashboard(main);
        // The dashboard badge counts lisi's three open orders.
        assertTrue(AppRunner.waitFor(() -> texts(dash.findViewById(R.id.rl_top_2)).equals("工单处理 3"), 5000));
        Activity orders = ReportSteps.click(dash, R.id.rl_top_2);
        List<String> rows = awaitRows(orders, R.id.lv_list, r -> r.size() == 3);
        // The newest order is the submitted one, and it offers accept, pass on and refuse.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-01-06 09:20 已提交 提交人： 钱进 电话： 13905710007 企业： "
                + "杭州绿源科技有限公司 职位： 企业联络员 服务请求： 厂房消防验收：新建厂房需办理消防验收，请协助指导材料准备。 受理 转交 拒绝", rows.get(0));
        assertEquals("已受理 | 开始处理 完成", stateOf(orders, ACCEPTED));
        assertEquals("处理中 | 完成", stateOf(orders, IN_PROGRESS));
    }

    @Test
    public void someoneWithoutWorkOrdersIsToldSo() throws Exception {
        Activity orders = Orders.workOrders(ReportSteps.home("zhangsan"));
        assertTrue(awaitToast("暂无工单！"));
        // With no orders, only the toast appears and no adapter is ever set on the list.
        assertNull(((ListView) orders.findViewById(R.id.lv_list)).getAdapter());
    }

    @Test
    public void acceptingAnOrderOffersStartAndComplete() throws Exception {
        Activity orders = Orders.workOrders(ReportSteps.home("lisi"));
        tap(orders, SUBMITTED, R.id.rl_shouli, "提交成功");
        // After acceptance the row is redrawn from the server's reply, so its new state is polled.
        assertTrue(AppRunner.waitFor(() -> stateOf(orders, SUBMITTED).equals("已受理 | 开始处理 完成"), 5000));
    }

    @Test
    public void startingAnOrderLeavesOnlyComplete() throws Exception {
        Activity orders = Orders.workOrders(ReportSteps.home("lisi"));
        tap(orders, ACCEPTED, R.id.rl_kaishi, "提交成功");
        assertTrue(AppRunner.waitFor(() -> stateOf(orders, ACCEPTED).equals("处理中 | 完成"), 5000));
    }

    @Test
    public void completingWithAResultAndPhotosClosesTheOrderAndKeepsThePhotos() throws Exception {
        Activity main = ReportSteps.home("lisi");
        // Waits for the badge to show 3 before acting, so the later drop to 2 comes from this
        // completion and not from the first load.
        assertTrue(AppRunner.waitFor(() -> Orders.tile(main, "待办申请").equals("待办申请 3"), 5000));
        Activity orders = Orders.workOrders(main);
        AlertDialog dialog = handleDialog(orders, IN_PROGRESS, R.id.rl_wancheng, "已协调供电公司完成增容", "meter.png");
        assertEquals("填写处理结果", texts(dialog.findViewById(R.id.tv_title)));
        // a second photo, picked in a second go with the add cell behind the first
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recycler);
        // After one photo the add cell has moved behind it to index 1.
        Orders.pickPhotos(orders, Orders.cell(grid, 1), "cable.png");
        assertEquals(3, grid.getAdapter().getItemCount());
        upload(orders, dialog, IN_PROGRESS);

        // the request's last step holds the result and both photos
        List<?> steps = steps(server.tokenOf("u1002"), 9003);
        Map<?, ?> done = (Map<?, ?>) steps.get(steps.size() - 1);
        // The last step carries the completed state, the handler's name and the typed result.
        assertEquals("已完成 李四 已协调供电公司完成增容", done.get("NODENAME") + " " + done.get("CLRXM") + " " + done.get("CLSM"));
        List<?> photos = (List<?>) done.get("IMAGE");
        assertEquals(2, photos.size());
        // The second photo's stored path serves a non-empty body.
        assertTrue(Ui.http((String) ((Map<?, ?>) photos.get(1)).get("IMAGEPATH")).length() > 0);
        // and the Home badge of open work orders follows
        assertTrue(AppRunner.waitFor(() -> Orders.tile(main, "待办申请").equals("待办申请 2"), 5000));
    }

    @Test
    public void aFailedUploadIsReportedAndTheOrderStaysOpen() throws Exception {
        Activity orders = Orders.workOrders(ReportSteps.home("lisi"));
        AlertDialog dialog = handleDialog(orders, ACCEPTED, R.id.rl_wancheng, "已完成申报辅导", "guide.png");
        // With the server paused the upload fails. The server is resumed before the step lookup,
        // which needs it.
        server.pause();
        dialog.findViewById(R.id.bt_sure).performClick();
        assertTrue(AppRunner.waitFor(() -> "图片上传失败".equals(ReportSteps.toast()), 15000));
        server.resume();
        assertTrue(dialog.isShowing());
        assertEquals("已受理 | 开始处理 完成", stateOf(orders, ACCEPTED));
        // On the server, step 1 of 9002 is still 已受理, so the failed upload added no step.
        assertEquals("已受理", ((Map<?, ?>) steps(server.tokenOf("u1002"), 9002).get(1)).get("NODENAME"));
    }

    @Test
    public void refusingWithAReasonAndAPhotoClosesTheOrder() throws Exception {
        Activity orders = Orders.workOrders(ReportSteps.home("lisi"));
        AlertDialog dialog = handleDialog(orders, SUBMITTED, R.id.rl_jujue, "消防验收请向消防部门申报", "notice.png");
        assertEquals("拒绝原因", texts(dialog.findViewById(R.id.tv_title)));
        upload(orders, dialog, SUBMITTED);

        List<?> steps = steps(server.tokenOf("u1002"), 9001);
        Map<?, ?> refused = (Map<?, ?>) steps.get(steps.size() - 1);
        // A refusal adds one step after the submission, which gives two steps in all.
        assertEquals(2, steps.size());
        assertEquals("已拒绝 消防验收请向消防部门申报 1", refused.get("NODENAME") + " " + refused.get("CLSM") + " " + ((List<?>) refused.get("IMAGE")).size());
    }

    @Test
    public void passingAnOrderToAColleagueMovesItToTheirList() throws Exception {
        Activity orders = Orders.workOrders(ReportSteps.home("lisi"));
        ListView list = (ListView) orders.findViewById(R.id.lv_list);
        Ui.tapInRow(list, row(list, SUBMITTED), R.id.rl_zhuanjiao);
        Activity pick = AppRunner.follow(orders, 500);
        assertTrue(pick instanceof ZhuanJiaoActivity);
        // The colleague list offers three names for passing the order on.
        assertEquals(Arrays.asList("张三", "刘洋", "赵磊"), awaitRows(pick, R.id.lv_co, rows -> !rows.isEmpty()));
        Ui.tapRow((ListView) pick.findViewById(R.id.lv_co), "刘洋");
        assertTrue(awaitToast("提交成功"));
        assertTrue(pick.isFinishing());
        assertTrue(AppRunner.waitFor(() -> ReportSteps.rows(list).size() == 2, 5000));
        assertFalse(ReportSteps.rows(list).toString().contains(SUBMITTED));

        // liuyang has it now, still to be accepted
        List<?> his = (List<?>) call(Orders.token("liuyang"), "GetSpecialService4Do").get("list");
        // The passed order is the last entry in liuyang's list. It keeps its submitted state, so
        // liuyang must still accept it.
        Map<?, ?> passed = (Map<?, ?>) his.get(his.size() - 1);
        assertEquals("9001 已提交", ((Number) passed.get("REQUESTID")).intValue() + " " + passed.get("REQUESTSTATUS"));
    }

    @Test
    public void ordersMoveOnlyInTheirOrderAndOnlyByTheirHandler() throws Exception {
        String lisi = Orders.token("lisi");
        // HANDLERESULT 4 and 5 are refused for the submitted order 9001.
        assertEquals("工单已提交，不能进行该操作", call(lisi, "SetDealServiceResult", "REQUESTID", 9001, "HANDLERESULT", 4).get("RETURN_MESSAGE2"));
        assertEquals("工单已提交，不能进行该操作", call(lisi, "SetDealServiceResult", "REQUESTID", 9001, "HANDLERESULT", 5,
                "DEALINFO", "已办").get("RETURN_MESSAGE2"));
        // HANDLERESULT 1 is refused for 9002, which is already accepted.
        assertEquals("工单已受理，不能进行该操作", call(lisi, "SetDealServiceResult", "REQUESTID", 9002, "HANDLERESULT", 1).get("RETURN_MESSAGE2"));
        // HANDLERESULT 3 without a reason is refused.
        assertEquals("原因不能为空", call(lisi, "SetDealServiceResult", "REQUESTID", 9001, "HANDLERESULT", 3).get("RETURN_MESSAGE2"));
        // MANDATARYID 1002 is refused as 转交人无效.
        assertEquals("转交人无效", call(lisi, "SetDealServiceResult", "REQUESTID", 9001, "HANDLERESULT", 2,
                "MANDATARYID", 1002).get("RETURN_MESSAGE2"));
        // zhangsan is not the handler of 9001, so zhangsan is refused.
        assertEquals("您不是该工单的处理人", call(Orders.token("zhangsan"), "SetDealServiceResult", "REQUESTID", 9001,
                "HANDLERESULT", 1).get("RETURN_MESSAGE2"));
        // None of the refused calls moved an order. All three keep their seeded states, in list
        // order.
        List<String> states = new ArrayList<String>();
        for (Object o : (List<?>) call(lisi, "GetSpecialService4Do").get("list")) {
            states.add(((Map<?, ?>) o).get("REQUESTSTATUS").toString());
        }
        assertEquals(Arrays.asList("已提交", "已受理", "处理中"), states);
    }
}
