/*
 * Checks the new-user audit screen, reached from the home grid through the enterprise-service
 * screen. openAudit logs in on its first call only and keeps the main activity in a field, so a
 * second call in the same test walks the same path again from that session. rows waits until the
 * list has an adapter before anything reads it, row reads one view of the first row, and
 * chooseCompany goes through the company picker. The approval test then logs the auditor out and
 * logs in as the approved user to see the chosen company in the login info.
 */
package com.lanravan.xzh.register;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.CoServiceOAActivity;
import com.lanravan.xzh.activity.NewUserAuditActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.activity.SelectCoActivity;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Review pending registrations, choose the company of one, approve it
 * (Main ▸ Home ▸ "待办申请" (enterprise service) ▸ new users).
 */
public class AuditTest extends AppCase {

    /**
     * Set by the first openAudit call and reused by later calls. JUnit makes a new instance for
     * each test, so each test logs in once; the approval test also uses it to reach the logout
     * row.
     */
    private Activity main;

    private Activity openAudit() throws Exception {
        // A second openAudit in one test skips the login and starts again from the home grid of
        // the same main activity.
        if (main == null) {
            main = Ui.login("zhangsan", "123456");
        }
        Ui.tapRow((GridView) main.findViewById(R.id.home_grid), "待办申请");
        // The tap on the grid row must start the enterprise-service screen, which is returned here
        // and checked by class.
        Activity service = AppRunner.follow(main, 300);
        assertEquals(CoServiceOAActivity.class, service.getClass());
        Activity audit = Ui.open(service, R.id.rl_top_1);
        assertEquals(NewUserAuditActivity.class, audit.getClass());
        return audit;
    }

    private static ListView rows(Activity audit) throws Exception {
        ListView list = (ListView) audit.findViewById(R.id.lv_user);
        // The adapter appears only once the pending list has been loaded, so reading the list any
        // earlier would fail.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null, 5000));
        return list;
    }

    private static String row(ListView list, int id) {
        // Always reads row 0; id names a view inside that row, not a row. getView is given no view
        // to recycle, so it builds a fresh row from the adapter's current data, which lets callers
        // see changes made after the list was first shown.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    /** Modify on the first row, then the company tapped on the picker. */
    private static void chooseCompany(Activity audit, String company) throws Exception {
        // Modify is the tap target inside the first row, and it opens the picker.
        Ui.tapInRow(rows(audit), 0, R.id.tv_modify);
        Activity picker = AppRunner.follow(audit, 300);
        assertEquals(SelectCoActivity.class, picker.getClass());
        ListView companies = (ListView) picker.findViewById(R.id.lv_co);
        assertTrue(AppRunner.waitFor(() -> companies.getAdapter() != null, 5000));
        // The stub data lists exactly six companies; the assertion breaks if that list grows or
        // shrinks.
        assertEquals(6, companies.getAdapter().getCount());
        Ui.tapRow(companies, company);
        // Picking a company must finish the picker so control goes back to the audit screen.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pendingRegistrationShowsWhatWasTyped() throws Exception {
        ListView list = rows(openAudit());

        // The fixture holds exactly one pending registration.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("孙丽", row(list, R.id.tv_name));
        // tv_co shows the company the user typed at registration. Before any choice, tv_co_result
        // shows the same value, as the last assertion checks.
        assertEquals("企业服务部", row(list, R.id.tv_co));
        assertEquals("13905719001", row(list, R.id.tv_phone));
        assertEquals("企业联络员", row(list, R.id.tv_work));
        assertEquals("企业服务部", row(list, R.id.tv_co_result));
    }

    @Test
    public void companyChosenOnThePickerShowsInTheRow() throws Exception {
        Activity audit = openAudit();
        chooseCompany(audit, "综合办公室");

        // Only the result column follows the choice made on the picker; the typed company in tv_co
        // stays "企业服务部".
        assertEquals("综合办公室", row(rows(audit), R.id.tv_co_result));
        assertEquals("企业服务部", row(rows(audit), R.id.tv_co));
    }

    @Test
    public void approvedUserLeavesTheListAndLogsIn() throws Exception {
        Activity audit = openAudit();
        chooseCompany(audit, "综合办公室");
        Ui.tapInRow(rows(audit), 0, R.id.btn_commit);
        // The approval toast comes after the server's reply, so the test polls for it before
        // checking that the audit screen closes.
        assertTrue(AppRunner.waitFor(() -> "审核通过".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(audit.isFinishing());

        // The second visit reuses main. With the only pending user approved, the screen shows the
        // no-data toast instead of rows.
        openAudit();
        assertTrue(AppRunner.waitFor(() -> "无相应的用户审核数据".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // the auditor logs out; the new user logs in with the mobile number and the password registered
        main.findViewById(R.id.bt_last).performClick();
        // Lets the work started by the tab tap finish before the logout row is looked up and
        // clicked.
        AppRunner.idle();
        main.findViewById(R.id.setting_login_out).performClick();
        Ui.tapDialog("确定");
        Activity login = AppRunner.follow(main, 500);
        AppRunner.type(login, R.id.etLoginId, "13905719001");
        AppRunner.type(login, R.id.etPwd, "sunli2024");
        login.findViewById(R.id.btnComplete).performClick();
        assertEquals(NewsMainActivity.class, AppRunner.follow(login, 3000).getClass());
        // The login info carries the name typed at registration and the department chosen by the
        // auditor, not the company the user typed.
        assertEquals("孙丽", SGWConnectionManager.getLoginInfo().getName());
        assertEquals("综合办公室", SGWConnectionManager.getLoginInfo().getDepartment());
    }
}
