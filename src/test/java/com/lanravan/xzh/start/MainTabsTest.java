package com.lanravan.xzh.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChatSearchInfoActivity;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.CloudAddressListActivity;
import com.lanravan.xzh.activity.LoginActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.adapter.MyViewPager;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.control.BadgeTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five tabs of the main screen, search from it, and logging out. */
public class MainTabsTest extends AppCase {

    private static final int[] TABS = {R.id.bt_first, R.id.bt_second, R.id.bt_third, R.id.bt_fourth, R.id.bt_last};

    /** Home comes first; each tab button and a swipe move to their page and light only their button. */
    @Test
    public void tabButtonsAndSwipesMoveBetweenTheFiveTabs() throws Exception {
        Activity main = Session.signIn("zhangsan", "123456");
        MyViewPager pager = (MyViewPager) main.findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(onlyLit(2), lit(main));

        for (int i = 0; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            AppRunner.idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(onlyLit(i), lit(main));
        }
        pager.setCurrentItem(1);
        AppRunner.idle();
        assertEquals(onlyLit(1), lit(main));

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
    }

    /** A message another user sends shows on the Messages tab with its unread count and on the tab badge. */
    @Test
    public void messagesTabListsTheConversationOfANewMessageWithItsUnreadCount() throws Exception {
        Activity main = Session.signIn("zhangsan", "123456");
        main.findViewById(R.id.bt_first).performClick();
        final ListView list = (ListView) main.findViewById(R.id.chat_list);

        server.deliver("u1001", "PRIVATE", "u1002", "RC:TxtMsg", "{\"content\":\"下午三点开会\"}");
        server.deliver("u1001", "PRIVATE", "u1002", "RC:TxtMsg", "{\"content\":\"请带上项目材料\"}");
        assertTrue(AppRunner.waitFor(() -> list.getCount() == 1 && rowText(list, 0).contains("[请带上项目材料]"), 20000));

        String row = rowText(list, 0);
        assertTrue(row, row.contains("[李四]") && row.contains("[请带上项目材料]") && row.contains("[2]"));
        BadgeTextView tabBadge = ((NewsMainActivity) main).tabView;
        assertTrue(tabBadge.isBadgeShown());
        assertEquals("[2]", texts(tabBadge));
    }

    /** The Home tab shows the back end's banners and columns, and its grid opens the screens only it reaches. */
    @Test
    public void homeTabShowsBannersAndColumnsAndItsGridOpensItsScreens() throws Exception {
        Activity main = Session.signIn("zhangsan", "123456");

        List<Map<String, String>> banners = SGWChatDB.getInstance().getImage();
        assertEquals(2, banners.size());
        for (Map<String, String> banner : banners) {
            assertTrue(new File(banner.get("picPath")).length() > 8);
        }
        assertTrue(main.findViewById(R.id.home_banner).isShown());
        // zhangsan is an area administrator, so the owners' column comes too
        assertEquals(Arrays.asList("服务专区", "常用工具", "区域管理"), columnNames(main, R.id.home_column_list));

        // each tile opens a screen; the areas join theirs to the grid, so it may hold more than these
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.home_grid);
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            grid.performItemClick(null, i, i);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened.add(started.getComponent().getShortClassName() + "/" + started.getStringExtra("type"));
        }
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(".activity.EMailRemindActivity/null",
                ".activity.ProjectActivity/null", ".activity.ExamActivity/null", ".activity.WebviewActivity/10004",
                ".activity.WebviewActivity/10010", ".activity.WarnActivity/null", ".activity.CoServiceOAActivity/null",
                ".activity.WebviewActivity/10008", ".activity.FormActivity/null", ".activity.AllPolicyActivity/null")));
    }

    /** The Information tab shows the columns and opens the cloud address book. */
    @Test
    public void informationTabShowsTheColumnsAndOpensTheAddressBook() throws Exception {
        Activity main = Session.signIn("lisi", "123456");
        main.findViewById(R.id.bt_fourth).performClick();
        AppRunner.idle();

        // lisi is no administrator: no owners' column
        assertEquals(Arrays.asList("服务专区", "常用工具"), columnNames(main, R.id.community_column_list));
        AdapterView<?> apps = (AdapterView<?>) main.findViewById(R.id.community_apps);
        apps.performItemClick(null, 0, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudAddressListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("transferCode", -1));
    }

    /** Typing in the Messages tab's search box finds contacts, groups and official accounts. */
    @Test
    public void searchFromTheMainScreenFindsContactsGroupsAndAccounts() throws Exception {
        Activity main = Session.signIn("zhangsan", "123456");
        // lisi becomes a common contact as the Add of his contact card makes him (contacts area)
        SGWContactManager.getInstance().getUpdatedContactsFromServer(new String[] {"u1002"});
        // the followed official accounts arrive in the background after the login
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getAllPublic().size() == 2, 20000));
        main.findViewById(R.id.bt_first).performClick();

        ((SearchView) main.findViewById(R.id.chat_search)).setQuery("招商", false);
        final Activity search = AppRunner.follow(main, 1000);
        assertEquals(ChatSearchInfoActivity.class, search.getClass());
        assertEquals("招商", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(search).contains("招商动态"), 20000));
        String found = AppRunner.screenText(search);
        assertTrue(found, found.contains("招商项目协调群") && !found.contains("李四"));

        // blanks only: every section goes
        AppRunner.type(search, R.id.et_search, "  ");
        assertTrue(AppRunner.waitFor(() -> !AppRunner.screenText(search).contains("招商动态"), 20000));

        // by the initials of the name's pinyin, in any case
        AppRunner.type(search, R.id.et_search, "LS");
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(search).contains("李四"), 20000));
        assertFalse(AppRunner.screenText(search).contains("招商项目协调群"));
        ListView contacts = (ListView) search.findViewById(R.id.lv_contact);
        contacts.performItemClick(null, 0, 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u1002", chat.getStringExtra("userId"));
    }

    /** Logging out from the Settings tab returns to the login screen and ends the session on the server. */
    @Test
    public void logoutReturnsToTheLoginScreenAndEndsTheToken() throws Exception {
        Activity main = Session.signIn("zhangsan", "123456");
        final String token = server.tokenOf("u1001");
        main.findViewById(R.id.bt_last).performClick();
        main.findViewById(R.id.setting_login_out).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity login = AppRunner.follow(main, 1500);

        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(main.isFinishing());
        assertEquals("zhangsan", ((TextView) login.findViewById(R.id.etLoginId)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.etPwd)).getText().toString());
        assertTrue(AppRunner.waitFor(() -> server.userOfToken(token) == null, 5000));
        assertNull(server.tokenOf("u1001"));
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    /** Which tab buttons show the selected colour. */
    private static List<Boolean> lit(Activity main) {
        int selected = main.getResources().getColor(R.color.c_icon_select);
        List<Boolean> out = new ArrayList<Boolean>();
        for (int id : TABS) {
            out.add(label((ViewGroup) main.findViewById(id)).getCurrentTextColor() == selected);
        }
        return out;
    }

    private static List<Boolean> onlyLit(int tab) {
        List<Boolean> out = new ArrayList<Boolean>(Collections.nCopies(TABS.length, false));
        out.set(tab, true);
        return out;
    }

    private static TextView label(ViewGroup button) {
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof TextView) {
                return (TextView) button.getChildAt(i);
            }
        }
        throw new AssertionError("tab button without a label");
    }

    /** The visible texts of one row of a list, as it draws it. */
    private static String rowText(ListView list, int position) {
        return texts((ViewGroup) list.getAdapter().getView(position, null, list));
    }

    private static String texts(ViewGroup group) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            } else if (child instanceof TextView) {
                out.append('[').append(((TextView) child).getText()).append(']');
            } else if (child instanceof ViewGroup) {
                out.append(texts((ViewGroup) child));
            }
        }
        return out.toString();
    }

    /** The column names a column list shows, below its header rows. */
    private static List<String> columnNames(Activity main, int listId) {
        ListView list = (ListView) main.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.column_name)).getText().toString());
        }
        return names;
    }
}
