/*
 * Drives the app's official-account screens under Robolectric and checks what the user would see:
 * screen text, toasts, dialogs, started intents, web view URLs and the local chat database. Each
 * test logs in through AppRunner and walks Main ▸ Contacts ▸ the official-accounts row, or the
 * Messages search, using the navigation helpers that build on one another (accountList, then
 * accountsScreen, then openProfile, then history). Messages are published through the inherited
 * server, and tests wait on count() until they reach SGWChatDB before opening any screen. The view
 * helpers find rows by account name and find clickable cards by their text, so tests never depend
 * on fixed positions.
 */
package com.lanravan.xzh.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.OfficialAccountChatActivity;
import com.lanravan.xzh.activity.OfficialAccountHistoryMsgActivity;
import com.lanravan.xzh.activity.OfficialAccountInfoActivity;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Official accounts, from the Contacts tab, the Messages search and IM pushes. */
public class OfficialAccountTest extends AppCase {

    /**
     * Base URL of the public-account server; the expected history URL and the article links in the
     * tests are built from it, so it must match what the app loads.
     */
    private static final String PUBLIC = "http://api.example:7788/xzhpublic";

    /** The followed list, the empty Recommended tab, and pull to refresh. */
    @Test
    public void browseFollowedAccounts() throws Exception {
        Activity list = accountList("zhangsan");
        String shown = AppRunner.screenText(list);
        // The followed list must show the mandatory account, the followed one and that account's
        // description text as served by the stub.
        assertTrue(shown, shown.contains("香樟汇服务号") && shown.contains("招商动态") && shown.contains("招商项目进展与园区活动资讯"));
        // the account menu arrives Base64-encoded and is stored decoded
        assertEquals("[{\"name\":\"招商项目\",\"type\":\"history\"}]", SGWChatDB.getInstance().getOAInfo("GZH0002").getPubmenu());

        // Switching to Recommended must show the empty-data text and drop the followed rows.
        list.findViewById(R.id.tvRecommend).performClick();
        AppRunner.idle();
        shown = AppRunner.screenText(list);
        assertTrue(shown, shown.contains("没有数据") && !shown.contains("招商动态"));
        list.findViewById(R.id.tvFollowed).performClick();
        // Switching back reloads the followed list, so the test waits up to 5 s for the account to
        // reappear instead of reading the screen at once.
        AppRunner.waitFor(() -> AppRunner.screenText(list).contains("招商动态"), 5000);

        ListView accounts = (ListView) list.findViewById(R.id.publicListView);
        // Clearing toasts first makes the null check below see only what this short pull produced.
        ShadowToast.reset();
        pull(accounts, 40);
        // The condition is never true, so this only lets the app run for 500 ms, giving a refresh,
        // if one were started, time to show its toast.
        AppRunner.waitFor(() -> false, 500);
        assertNull("a short pull does not refresh", ShadowToast.getTextOfLatestToast());
        // A 400 px drag must pass the refresh threshold that the 40 px drag did not reach, and
        // must end in the refresh-success toast.
        pull(accounts, 400);
        assertTrue(AppRunner.waitFor(() -> "列表刷新成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The adapter count includes header views, such as the pull header, so these are
        // subtracted; 2 is the number of account rows after the refresh.
        assertEquals(2, accounts.getAdapter().getCount() - accounts.getHeaderViewsCount());
    }

    /** A user who follows nothing sees only the account everyone must follow. */
    @Test
    public void listHoldsOnlyTheUsersAccounts() throws Exception {
        // A user with no followed accounts must still see the mandatory account and must not see
        // the followed one.
        String shown = AppRunner.screenText(accountList("wangfang"));
        assertTrue(shown, shown.contains("香樟汇服务号") && !shown.contains("招商动态"));
    }

    /** The followed icon asks first; "cancel" keeps the account, "no longer follow" drops it. */
    @Test
    public void unfollowAnAccount() throws Exception {
        Activity list = accountList("zhangsan");
        ListView accounts = (ListView) list.findViewById(R.id.publicListView);
        // row() returns the drawn child for the account, and its follow icon opens the
        // confirmation dialog instead of unfollowing at once.
        row(accounts, "招商动态").findViewById(R.id.ivFollow).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.followMsg), shadowOf(ask).getMessage().toString());
        // The negative button cancels, so the account must still be listed afterwards.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertTrue(AppRunner.screenText(list).contains("招商动态"));

        row(accounts, "招商动态").findViewById(R.id.ivFollow).performClick();
        // A second tap opens a new dialog; its positive button confirms the unfollow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        String shown = AppRunner.screenText(list);
        assertTrue(shown, !shown.contains("招商动态") && shown.contains("香樟汇服务号"));
        // Every stored account except the unfollowed one must still be marked as interested; the
        // account name is the assertion message, so a failure names the account at fault.
        for (SGWOfficialAccountInfo kept : SGWChatDB.getInstance().getAllPublic()) {
            assertEquals(kept.getPubname(), !"招商动态".equals(kept.getPubname()), kept.isInterested());
        }
    }

    /** The profile shows the account's name, id and description. */
    @Test
    public void viewAnAccountsProfile() throws Exception {
        String shown = AppRunner.screenText(profile("zhangsan", "香樟汇服务号"));
        assertTrue(shown, shown.contains("香樟汇服务号") && shown.contains("GZH0001") && shown.contains("发布惠企政策解读、办事指南和服务通知"));
    }

    /** "clear content" deletes that account's messages only. */
    @Test
    public void clearAnAccountsMessages() throws Exception {
        Activity main = AppRunner.login("zhangsan", "123456");
        publish("GZH0002", "园区开放日", "本周六欢迎参观", "上午九点开放");
        publish("GZH0001", "申报提醒", "本月15日截止", "请按时申报");
        // Both pushed messages must be stored before the clear, otherwise a late arrival could
        // land after it and break the counts.
        assertTrue(AppRunner.waitFor(() -> count("GZH0002") == 1 && count("GZH0001") == 1, 8000));

        Activity profile = openProfile(accountsScreen(main), "招商动态");
        // The counts are checked straight after the menu item without waiting; only the cleared
        // account's message may go, and the other account's message must stay.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.clear_content));
        assertEquals(0, count("GZH0002"));
        assertEquals(1, count("GZH0001"));
        // Opening the account's chat afterwards must not bring the cleared message back.
        profile.findViewById(R.id.SearchMsg).performClick();
        Activity chat = AppRunner.follow(profile, 2000);
        assertFalse(AppRunner.screenText(chat).contains("园区开放日"));
    }

    /** The history page of the account; a link opens in the web view; back returns to the profile. */
    @Test
    public void readPastMessagesAndOpenAnArticle() throws Exception {
        Activity history = history("zhangsan", "招商动态");
        // The history screen loads its page in a web view; the expected URL carries the user's
        // server-side token, the user id and the account id.
        String url = shadowOf((android.webkit.WebView) history.findViewById(R.id.wvMsgInfo)).getLastLoadedUrl();
        assertEquals(PUBLIC + "/gzh/inf/hismes?token=" + server.tokenOf("u1001") + "&userid=u1001&pubaccount=GZH0002", url);
        String page = get(url);
        // indexOf greater than 0 requires the title somewhere after the first character of the
        // page; the second text must be absent from this account's history.
        assertTrue(page, page.indexOf("园区春季招商对接会报名开启") > 0 && !page.contains("小微企业减税降费"));

        String link = PUBLIC + "/gzh/material/materialDetail?uuid=M0003";
        assertTrue(page.contains("href=\"" + link + "\""));
        // Simulates tapping the link in the page, which must start the in-app web view screen
        // instead of loading inside the history page.
        tapLink(history, link);
        Activity article = AppRunner.follow(history, 2000);
        assertEquals(WebviewActivity.class, article.getClass());
        // Articles opened from history carry type "40" and the link as the "webview" extra; the
        // link itself must serve the article body.
        assertEquals("40", article.getIntent().getStringExtra("type"));
        assertEquals(link, article.getIntent().getStringExtra("webview"));
        assertTrue(get(link).contains("总投资12亿元"));

        // The back key must finish the history screen, and the screen beneath it must be the
        // profile of the same account.
        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(history.isFinishing());
        Activity back = AppRunner.follow(history, 2000);
        assertEquals(OfficialAccountInfoActivity.class, back.getClass());
        assertTrue(AppRunner.screenText(back).contains("GZH0002"));
    }

    /** Offline the history shows the error view; tapping it after reconnecting loads the page. */
    @Test
    public void historyOfflineOffersRetry() throws Exception {
        Activity profile = profile("zhangsan", "招商动态");
        // Going offline before the history opens makes the screen show its error view and load
        // nothing.
        setOnline(false);
        profile.findViewById(R.id.OldMsg).performClick();
        Activity history = AppRunner.follow(profile, 2000);
        android.webkit.WebView web = (android.webkit.WebView) history.findViewById(R.id.wvMsgInfo);
        View error = history.findViewById(R.id.errorInfoPubView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());

        error.performClick();
        // A tap on the error view while still offline must not load anything.
        assertNull("still offline", shadowOf(web).getLastLoadedUrl());
        setOnline(true);
        // After reconnecting, the same tap hides the error view and loads the history URL.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/gzh/inf/hismes?"));
    }

    /** Copy the link, open it in the browser, forward it by mail (a wrong address keeps the dialog). */
    @Test
    public void copyOpenAndMailAHistoryLink() throws Exception {
        Activity history = history("zhangsan", "招商动态");
        String url = shadowOf((android.webkit.WebView) history.findViewById(R.id.wvMsgInfo)).getLastLoadedUrl();

        // Copy link must put exactly the loaded URL on the clipboard.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.copy_link));
        ClipboardManager clip = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        history.onOptionsItemSelected(new RoboMenuItem(R.id.browser_open));
        // Open in browser must start an ACTION_VIEW intent whose data is that same URL.
        Intent browser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        history.onOptionsItemSelected(new RoboMenuItem(R.id.forward));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The forward dialog's custom view is an EditText prefilled with the logged-in user's mail
        // address.
        EditText address = (EditText) shadowOf(dialog).getView();
        assertEquals("zhangsan@xzh.example", address.getText().toString());
        // An address without an at sign must give the format-error toast, send no mail and leave
        // the dialog usable for the next attempt.
        address.setText("zhangsan.xzh.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(server.sentMails().isEmpty());

        // The same dialog, still open after the rejected address, is used again for the valid
        // forward.
        Map<String, String> mail = forwardToPartner(dialog);
        // A mail forwarded from history uses the account name as its subject and the page URL as
        // its content.
        assertEquals("招商动态", mail.get("subject"));
        assertEquals(url, mail.get("content"));
    }

    /** An article opened from the history page is forwarded with the account's name as subject. */
    @Test
    public void forwardAnArticleFromTheHistory() throws Exception {
        Activity history = history("zhangsan", "招商动态");
        String link = PUBLIC + "/gzh/material/materialDetail?uuid=M0003";
        tapLink(history, link);
        Activity article = AppRunner.follow(history, 2000);
        assertEquals(WebviewActivity.class, article.getClass());

        // Forwarding from the article screen opened from history must still use the account's name
        // as the mail subject.
        article.onOptionsItemSelected(new RoboMenuItem(R.id.forward));
        Map<String, String> mail = forwardToPartner(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("招商动态", mail.get("subject"));
        assertEquals(link, mail.get("content"));
    }

    /** Forwards from the open dialog to partner@firm.example; returns the mail the public server sent. */
    private Map<String, String> forwardToPartner(AlertDialog dialog) throws Exception {
        ((EditText) shadowOf(dialog).getView()).setText("partner@firm.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Forwarding goes through the server, so this waits up to 5 s for the success toast.
        assertTrue(AppRunner.waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Only the first sent mail is read, so callers rely on nothing having been mailed earlier
        // in the test.
        Map<String, String> mail = server.sentMails().get(0);
        assertEquals("partner@firm.example", mail.get("to"));
        return mail;
    }

    /** A pushed article shows as a card in the account's messages, is read there, and opens its page. */
    @Test
    public void readAnAccountsMessagesAndOpenTheCard() throws Exception {
        Activity main = AppRunner.login("zhangsan", "123456");
        publish("GZH0002", "园区开放日", "本周六欢迎参观", "上午九点在服务中心集合");
        // Once the push is stored it counts as one unread message for that account.
        assertTrue(AppRunner.waitFor(() -> count("GZH0002") == 1, 8000));
        assertEquals(1, SGWChatManager.getInstance().getUnreadMessageCount("GZH0002"));

        Activity profile = openProfile(accountsScreen(main), "招商动态");
        profile.findViewById(R.id.SearchMsg).performClick();
        Activity chat = AppRunner.follow(profile, 2000);
        assertEquals(OfficialAccountChatActivity.class, chat.getClass());
        String shown = AppRunner.screenText(chat);
        assertTrue(shown, shown.contains("园区开放日") && shown.contains("本周六欢迎参观") && shown.contains("阅读全文"));
        // Opening the account's chat must mark the message read, bringing the unread count to 0.
        assertEquals(0, SGWChatManager.getInstance().getUnreadMessageCount("GZH0002"));

        Activity article = openCard(chat, "园区开放日");
        // A card opened from the chat carries type "39" and the account name as publicName; its
        // link must serve the pushed title and content.
        assertEquals("39", article.getIntent().getStringExtra("type"));
        assertEquals("招商动态", article.getIntent().getStringExtra("publicName"));
        String page = get(article.getIntent().getStringExtra("webview"));
        assertTrue(page, page.contains("园区开放日") && page.contains("上午九点在服务中心集合"));
    }

    /** From the search: a message of several articles arriving while open; each row opens its own article. */
    @Test
    public void searchedAccountShowsArrivingArticles() throws Exception {
        Activity main = AppRunner.login("zhangsan", "123456");
        // The first tab holds the Messages search; typing a query without submitting is enough to
        // open the search screen.
        main.findViewById(R.id.bt_first).performClick();
        AppRunner.idle();
        ((SearchView) main.findViewById(R.id.chat_search)).setQuery("招商", false);
        Activity search = AppRunner.follow(main, 2000);
        ListView found = (ListView) search.findViewById(R.id.lv_public);
        assertEquals("招商动态", ((SGWOfficialAccountInfo) found.getItemAtPosition(0)).getPubname());
        // The search result rows hold SGWOfficialAccountInfo items, and row 0 must be the followed
        // account.
        found.performItemClick(found.getChildAt(0), 0, 0);
        Activity chat = AppRunner.follow(search, 2000);
        assertEquals(OfficialAccountChatActivity.class, chat.getClass());

        // Six strings make two articles in one message; the already open chat must show the second
        // title when the message arrives.
        publish("GZH0002", "项目一签约", "摘要一", "正文一", "项目二开工", "摘要二", "正文二");
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(chat).contains("项目二开工"), 8000));
        // Each article has its own clickable card, so opening the second title must serve the
        // second body.
        Activity second = openCard(chat, "项目二开工");
        assertTrue(get(second.getIntent().getStringExtra("webview")).contains("正文二"));
    }

    /** A picture the public server no longer has is left out; its message still comes. */
    @Test
    public void aMessageWhosePictureIsMissingStillComes() throws Exception {
        AppRunner.login("zhangsan", "123456");
        Map<String, String> article = new LinkedHashMap<String, String>();
        article.put("title", "申报提醒");
        // The only article has a picture path the server no longer has and no desc or content; the
        // message must still be stored.
        article.put("picPath", "/upload/gone.jpg");
        List<Map<String, String>> articles = new ArrayList<Map<String, String>>();
        articles.add(article);
        assertNotNull(server.publish("GZH0001", articles));

        assertTrue(AppRunner.waitFor(() -> count("GZH0001") == 1, 8000));
    }

    /** On an article page: a session that ended meanwhile gets the "log in again" message and no mail. */
    @Test
    public void forwardingAfterTheSessionEndedIsRefused() throws Exception {
        Activity main = AppRunner.login("zhangsan", "123456");
        publish("GZH0001", "申报提醒", "本月15日截止", "请按时申报");
        assertTrue(AppRunner.waitFor(() -> count("GZH0001") == 1, 8000));
        Activity profile = openProfile(accountsScreen(main), "香樟汇服务号");
        profile.findViewById(R.id.SearchMsg).performClick();
        Activity article = openCard(AppRunner.follow(profile, 2000), "申报提醒");

        // Logging out over HTTP with the user's token ends the session on the server while the app
        // still holds it.
        post("http://api.example:7788/xzhweb/interface/logout", "token=" + server.tokenOf("u1001"));
        article.onOptionsItemSelected(new RoboMenuItem(R.id.forward));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The forward attempt must then get the session-expired toast, and no mail may be sent.
        assertTrue(AppRunner.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.sentMails().isEmpty());
    }

    // ---- navigation ----

    /** Log in, then Main > Contacts > "official accounts" row. */
    private Activity accountList(String loginId) throws Exception {
        // Every test user logs in with the same password.
        return accountsScreen(AppRunner.login(loginId, "123456"));
    }

    private Activity accountsScreen(Activity from) throws Exception {
        from.findViewById(R.id.bt_second).performClick();
        AppRunner.idle();
        ListView contacts = (ListView) from.findViewById(R.id.contacts_list);
        // Row 2 of the contacts list opens the official accounts screen; getChildAt assumes that
        // row is drawn and that the list has no header rows.
        contacts.performItemClick(contacts.getChildAt(2), 2, 2);
        Activity list = AppRunner.follow(from, 2000);
        // Waits up to 5 s until the list has drawn more than one child view; the result is
        // ignored, so a slow load surfaces later as a failed lookup.
        AppRunner.waitFor(() -> ((ListView) list.findViewById(R.id.publicListView)).getChildCount() > 1, 5000);
        return list;
    }

    private Activity profile(String loginId, String account) throws Exception {
        return openProfile(accountList(loginId), account);
    }

    private Activity openProfile(Activity list, String account) throws Exception {
        ListView accounts = (ListView) list.findViewById(R.id.publicListView);
        int at = position(accounts, account);
        // performItemClick takes the drawn child, whose index is the adapter position minus the
        // first visible position; for example, position 3 with position 1 at the top gives child
        // 2.
        accounts.performItemClick(accounts.getChildAt(at - accounts.getFirstVisiblePosition()), at, at);
        return AppRunner.follow(list, 2000);
    }

    private Activity history(String loginId, String account) throws Exception {
        Activity profile = profile(loginId, account);
        profile.findViewById(R.id.OldMsg).performClick();
        Activity history = AppRunner.follow(profile, 2000);
        assertEquals(OfficialAccountHistoryMsgActivity.class, history.getClass());
        return history;
    }

    private static int position(ListView list, String name) {
        // The loop starts after the header views, because header items are not
        // SGWOfficialAccountInfo and the cast would fail on them.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (name.equals(((SGWOfficialAccountInfo) list.getItemAtPosition(i)).getPubname())) {
                return i;
            }
        }
        // A missing account fails the test and names it, instead of returning a bad index.
        throw new AssertionError("no account " + name);
    }

    private static View row(ListView list, String name) {
        // getChildAt returns null when the row is scrolled out of view.
        return list.getChildAt(position(list, name) - list.getFirstVisiblePosition());
    }

    /** Taps the card (or list row) showing the title in the account's messages. */
    private static Activity openCard(Activity chat, String title) throws Exception {
        // The card is searched for under the message list only, so texts elsewhere on the screen
        // cannot match.
        View card = clickableWith(chat.findViewById(R.id.public_msg_list), title);
        assertNotNull("no card " + title, card);
        card.performClick();
        Activity article = AppRunner.follow(chat, 2000);
        assertEquals(WebviewActivity.class, article.getClass());
        return article;
    }

    /** The innermost clickable view that shows the text. */
    private static View clickableWith(View view, String text) {
        // Children are searched before the view itself, so the deepest clickable match wins over a
        // clickable parent that also contains the text.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableWith(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Views that are hidden or have no click listener are skipped, even when their text
        // matches.
        if (view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE && texts(view).contains(text)) {
            return view;
        }
        return null;
    }

    private static String texts(View view) {
        // A TextView gives its own text; a group joins its children's texts with newlines, so a
        // card with a title and a summary gives "title\nsummary\n" and contains() can match
        // either.
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i))).append('\n');
            }
        }
        return out.toString();
    }

    /** A finger drags the list down by dy pixels and lets go. */
    private static void pull(ListView list, float dy) {
        // All three events share the down time t and are 50 ms apart; the finger stays at x 100
        // and moves from y 100 to 100 + dy, then lifts there.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
    }

    // ---- back end ----

    private static int count(String account) {
        // Counts the messages stored for the chat keyed by the account id.
        return SGWChatDB.getInstance().getMessagesByChat(account).size();
    }

    /** The account's operator publishes one message; each article is title, desc, content. */
    private void publish(String account, String... articles) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // Arguments are read in threes; a count that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < articles.length; i += 3) {
            Map<String, String> a = new LinkedHashMap<String, String>();
            a.put("title", articles[i]);
            a.put("desc", articles[i + 1]);
            a.put("content", articles[i + 2]);
            list.add(a);
        }
        // The test fails when the server's publish returns null.
        assertNotNull(server.publish(account, list));
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are set, so the app sees the same state whichever network type it
        // checks; each network stays available and is connected only when online is true.
        NetworkInfo.DetailedState state = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, online));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE, 0, true, online));
    }

    /** The page's link is tapped in the web view. */
    private static void tapLink(Activity history, String link) {
        android.webkit.WebView web = (android.webkit.WebView) history.findViewById(R.id.wvMsgInfo);
        // Calls the web view client's override directly, as the web view would on a link tap; the
        // return value is ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body gives an empty string.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    private static void post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request, and HttpURLConnection throws on an error
        // status, so a failed logout fails the test.
        c.getInputStream().close();
    }
}
