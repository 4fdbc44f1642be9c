/*
 * Each test signs in through home(), opens a web screen from Home by a banner, a column tile, a
 * task tile or the search, and then works through the Engine shadow of that screen's WebView. The
 * order matters: pendingUrl() and posted() are read before load(), because load() clears the
 * pending request, and load() must run before Engine.call can pull bridge arguments out of the
 * returned HTML. Those arguments go to Ui.callPage, and the helpers here read the started-intent
 * queue and the connectivity shadow that the app shares with the tests.
 */
package com.lanravan.xzh.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lanravan.xzh.forms.ReportSteps.find;
import static com.lanravan.xzh.forms.ReportSteps.home;
import static com.lanravan.xzh.forms.ReportSteps.openTile;
import static com.lanravan.xzh.forms.ReportSteps.rows;
import static com.lanravan.xzh.forms.ReportSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WebviewActivity from the Home tab (banners, column tiles, task tiles, the search)
 * and what a page does through the app's JS bridge (window.ClientInterface). Robolectric's WebView
 * runs no JavaScript and fires no page callbacks: Engine fetches each page the app loads or posts
 * and calls the app's WebViewClient, and the test calls the bridge with the arguments the page's
 * script or onclick holds.
 */
@Config(shadows = Engine.class)
public class WebPagesTest extends AppCase {

    /**
     * Base of the stub back end. Expected URLs are built from it, so they match only when the app
     * builds its page links on this same host and port.
     */
    private static final String WEB = "http://api.example:7788";

    /**
     * Removes and returns the oldest intent that has not been read yet, or null. Each call
     * consumes one intent, so null means nothing was started since the last read.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The banner on screen (the carousel's page at its scroll position). */
    private static View shownBanner(ViewPager banners) {
        // The pager's children sit side by side, and the visible one has its left edge at the
        // current scroll offset. For example, with pages 720 px wide and scrollX 1440, the child
        // whose left is 1440 is returned.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                return banners.getChildAt(i);
            }
        }
        // Reached when no child lines up exactly, for example during a smooth scroll. The test
        // then fails here instead of tapping a neighbouring banner.
        throw new AssertionError("no banner on screen");
    }

    /** Taps the tile at the index of the Home column of that name. */
    private static void tapColumnTile(Activity main, String column, int index) {
        ListView list = (ListView) main.findViewById(R.id.home_column_list);
        ListAdapter rows = list.getAdapter();
        // Rows are built fresh from the adapter rather than taken from the screen, so a column is
        // found even when it is scrolled out of view.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            View name = row.findViewById(R.id.column_name);
            // Rows without a column_name view are skipped instead of failing on a cast.
            if (name != null && column.equals(((android.widget.TextView) name).getText().toString())) {
                GridView tiles = (GridView) row.findViewById(R.id.column_info);
                // The click goes to a grid inside the freshly built row, so it relies on whatever
                // item listener getView attached to that grid. The index is passed both as the
                // position and as the id.
                tiles.performItemClick(tiles.getAdapter().getView(index, null, tiles), index, index);
                return;
            }
        }
        throw new AssertionError("no column " + column);
    }

    /** The Home grid's tile as drawn now: its name and badge. */
    private static String tile(Activity main, int name) {
        GridView grid = (GridView) main.findViewById(R.id.home_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            String shown = AppRunner.viewText(grid.getAdapter().getView(i, null, grid));
            if (shown.contains(main.getString(name))) {
                // Returns the name, a space, and whatever text is left once the name is removed. A
                // tile showing the name and a badge of 1 gives "填写赋码 1". With no badge, the
                // remainder is empty and the outer trim drops the space, giving "填写赋码".
                return (main.getString(name) + " " + shown.replace(main.getString(name), "").trim()).trim();
            }
        }
        throw new AssertionError("no tile");
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile both get the same state, so the app sees the same answer whichever type
        // it checks. Each is marked available and counts as connected only when online is true.
        NetworkInfo.DetailedState state = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(state, type, 0, true, online));
        }
    }

    /** Home ▸ search "key" ▸ the enterprise query page. */
    private static Activity enterpriseQuery(Activity main, String key) throws Exception {
        AppRunner.type(main, R.id.home_search_edit, key);
        main.findViewById(R.id.home_search_btn).performClick();
        // The search text is typed before the tap, so the request the app posts carries this key.
        return AppRunner.follow(main, 1000);
    }

    /** Home ▸ 我要交流, and its page. */
    private static Activity communicate(Activity main, String[] page) throws Exception {
        Activity web = openTile(main, R.string.i_want_to_communicate);
        // load() consumes the pending request, so the one-element array is the only copy of the
        // HTML that callers keep for Engine.call.
        page[0] = Engine.of(web).load();
        return web;
    }

    @Test
    public void homeBannersOpenTheirPagesAndOneWithoutALinkNothing() throws Exception {
        // Adds a banner with an empty link, which is the one that should open nothing.
        server.putUpBanner("/banner1.png", "");
        Activity main = home("zhangsan");
        ViewPager banners = (ViewPager) main.findViewById(R.id.home_banner);
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            // Each pass taps the visible banner and reads at most one started intent. "-" records
            // a tap that started no screen.
            shownBanner(banners).performClick();
            Intent page = started();
            opened.add(page == null ? "-" : page.getStringExtra("type") + " " + page.getStringExtra("webview"));
            // Advancing without animation makes scrollX jump at once, so shownBanner finds the
            // next page after idle() lays it out.
            banners.setCurrentItem(banners.getCurrentItem() + 1, false);
            AppRunner.idle();
        }
        String article = "open " + WEB + "/xzhpublic/gzh/material/materialDetail?uuid=";
        // The fourth tap shows the first article again, so the carousel holds three banners and
        // wraps around after the last.
        assertEquals(Arrays.asList(article + "M0003", article + "M0004", "-", article + "M0003"), opened);

        // After four taps and four advances, the pager has moved from the first banner through the
        // second, the third and the first again to the second, which is why M0004 is expected
        // here.
        shownBanner(banners).performClick();
        Activity web = AppRunner.follow(main, 1000);
        assertTrue(web instanceof WebviewActivity);
        assertEquals("", text(web, R.id.toolbar_title));
        // The intent's "open " type prefix is cut off, leaving only the URL that the WebView was
        // asked to load.
        assertEquals(article.substring("open ".length()) + "M0004", Engine.of(web).pendingUrl());
        assertTrue(Engine.of(web).load().contains("<h2>园区春季招商对接会报名开启</h2>"));
    }

    @Test
    public void columnTilesOpenALinkAnAccountsHistoryOrItsInteraction() throws Exception {
        Activity main = home("zhangsan");
        // The token is read once and expected in both later URLs, so opening these tiles must not
        // make a new login.
        String token = server.tokenOf("u1001");

        tapColumnTile(main, "常用工具", 1);
        Activity about = AppRunner.follow(main, 1000);
        assertEquals("10005", about.getIntent().getStringExtra("type"));
        assertEquals("香樟汇介绍", text(about, R.id.toolbar_title));
        assertEquals(WEB + "/xzhweb/sysDirector?clientType=0", Engine.of(about).pendingUrl());
        assertTrue(Engine.of(about).load().length() > 0);

        tapColumnTile(main, "服务专区", 0);
        Activity history = AppRunner.follow(main, 1000);
        assertEquals("10006", history.getIntent().getStringExtra("type"));
        assertEquals("政策解读", text(history, R.id.toolbar_title));
        // The history page carries the token, the user id and the public account.
        assertEquals(WEB + "/xzhpublic/gzh/inf/hismes?token=" + token + "&userid=u1001&pubaccount=GZH0001", Engine.of(history).pendingUrl());
        assertTrue(Engine.of(history).load().contains("企业开办“一件事”办事指南"));

        tapColumnTile(main, "服务专区", 1);
        Activity interaction = AppRunner.follow(main, 1000);
        assertEquals("10007", interaction.getIntent().getStringExtra("type"));
        // The interaction page carries the token and the account but no user id.
        assertEquals(WEB + "/xzhpublic/gzh/inf/interactionHismes?token=" + token + "&pubaccount=GZH0002", Engine.of(interaction).pendingUrl());
        assertTrue(Engine.of(interaction).load().length() > 0);
    }

    @Test
    public void homeTaskPagesPostMyTokenAndAFilledInCodeLowersTheBadge() throws Exception {
        Activity main = home("zhangsan");
        // This is the exact JSON the task pages must post, compared as a whole string.
        String token = "{\"token\":\"" + server.tokenOf("u1001") + "\"}";
        // The result of the wait is ignored. If the badge never appears within 5 s, the assert
        // below fails and shows the actual tile text.
        AppRunner.waitFor(() -> tile(main, R.string.fill_out_the_code).equals("填写赋码 1"), 5000);
        assertEquals("填写赋码 1", tile(main, R.string.fill_out_the_code));

        Activity fill = openTile(main, R.string.fill_out_the_code);
        assertEquals("填写赋码", text(fill, R.id.toolbar_title));
        // Read before load(), which clears the pending request and its form.
        assertEquals(token, Engine.of(fill).posted());
        String page = Engine.of(fill).load();
        assertTrue(page.contains("待填码项目1个") && page.contains("<li id=\"P1005\">浙江鼎盛新材料股份有限公司 <input"));
        assertTrue(page.contains("<li id=\"P1001\">杭州绿源科技有限公司 91330102MA2B0001XK</li>"));
        // the page's form (its script posts it): a code of the wrong form is refused, a right one kept
        String save = WEB + "/xzhweb/xzh/projectCode/saveProjectCode";
        // The test posts the save form itself, as the page's script would, so the stub server's
        // check of the code is exercised directly.
        String form = "{\"token\":\"" + server.tokenOf("u1001") + "\",\"projectId\":\"P1005\",\"code\":\"";
        // A seven-character code is refused with the error code shown. An 18-character one in
        // lower case is accepted with "0".
        assertTrue(Ui.http(save, "data", form + "9133010\"}").contains("\"1001002\""));
        assertTrue(Ui.http(save, "data", form + "91330105ma2d0005dt\"}").contains("\"0\""));
        // Back: a task page hands Home result 10000 and Home asks for its counts again
        fill.onBackPressed();
        assertEquals(10000, shadowOf(fill).getResultCode());
        Ui.returnResult(main, fill);
        assertTrue(AppRunner.waitFor(() -> tile(main, R.string.fill_out_the_code).equals("填写赋码"), 5000));

        Activity talk = openTile(main, R.string.i_want_to_communicate);
        assertEquals(token, Engine.of(talk).posted());
        assertTrue(Engine.of(talk).load().contains("<div class=\"person\" id=\"u1005\" data-count=\"1\"><h4>陈静"));
        talk.onBackPressed();
        // The communicate page returns RESULT_OK rather than 10000, so only the task page's result
        // changes Home here.
        assertEquals(Activity.RESULT_OK, shadowOf(talk).getResultCode());

        // The key is typed with spaces around it, but the posted JSON holds it trimmed.
        Activity query = enterpriseQuery(main, " 百川 ");
        assertEquals("企业查询", text(query, R.id.toolbar_title));
        JsonObject posted = new JsonParser().parse(Engine.of(query).posted()).getAsJsonObject();
        assertEquals("百川", posted.get("key").getAsString());
        String found = Engine.of(query).load();
        assertTrue(found.contains("共找到1家企业") && found.contains(">杭州百川生物医药有限公司</a>"));
    }

    @Test
    public void aPagesOwnMenuOneNameIsAButtonSeveralAPopUp() throws Exception {
        Activity main = home("zhangsan");
        String[] page = new String[1];
        Activity web = communicate(main, page);
        // The page defines both functions its menu items call.
        assertTrue(page[0].contains("function byName(") && page[0].contains("function byCount("));
        // Two names in setMenu make the app show the menu layout with a pop-up list rather than a
        // single button.
        Ui.callPage(web, "setMenu", Engine.call(page[0], "setMenu", "按姓名"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.toolbar_menu_layout).getVisibility());
        web.findViewById(R.id.toolbar_menu_layout).performClick();
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals(Arrays.asList("按姓名", "按事项数"), rows(items));
        Ui.tapRow(items, "按事项数");
        // javascript: URLs reach the WebView, but Engine does not queue them as a page load, so
        // the chosen item is checked through the URL last loaded.
        assertEquals("javascript:byCount()", Ui.loadedUrl(web));

        // a company page has one item: the toolbar's button
        Activity query = enterpriseQuery(main, "绿源");
        Ui.callPage(query, "openInNewWin", Engine.call(Engine.of(query).load(), "openInNewWin", "entpriseId=201"));
        Activity company = AppRunner.follow(query, 1000);
        String info = Engine.of(company).load();
        Ui.callPage(company, "setMenu", Engine.call(info, "setMenu", "刷新"));
        assertEquals("刷新", text(company, R.id.toolbar_right_title));
        // A single name becomes the toolbar's right-hand text, and the menu layout stays hidden.
        assertEquals(View.GONE, company.findViewById(R.id.toolbar_menu_layout).getVisibility());
        Ui.tapToolbarRight(company);
        assertEquals("javascript:refresh()", Ui.loadedUrl(company));
        assertTrue(info.contains("function refresh("));
    }

    @Test
    public void phoneANumberShownOnAPage() throws Exception {
        String[] page = new String[1];
        Activity web = communicate(home("zhangsan"), page);
        assertTrue(page[0].contains("李四 <a href=\"javascript:;\" onclick=\"ClientInterface.call('13805710002')\">13805710002</a>"));
        // The number comes from the page's own onclick, so the test checks the bridge call that
        // the page really holds.
        Ui.callPage(web, "call", Engine.call(page[0], "call", "13805710002"));
        Intent dial = started();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:13805710002"), dial.getData());
    }

    @Test
    public void startAChatFromAPageWithSomeoneFetchedFromTheServerFirst() throws Exception {
        String[] page = new String[1];
        Activity web = communicate(home("zhangsan"), page);
        String[] liuyang = Engine.call(page[0], "openConvers", "u1004");
        // Before the call the person is not in the local chat database, so the app has to ask the
        // server.
        assertNull(SGWChatDB.getInstance().getUser("u1004"));

        // While the server is paused, the bridge call ends in a toast and no screen opens. The 20
        // s wait leaves room for the app's request to time out.
        server.pause();
        Ui.callPage(web, "openConvers", liuyang);
        assertTrue(AppRunner.waitFor(() -> "会话创建失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNull(started());

        server.resume();
        // The same arguments succeed once the server answers, and the fetched name is both shown
        // and stored.
        Ui.callPage(web, "openConvers", liuyang);
        Activity chat = AppRunner.follow(web, 2000);
        assertTrue(chat instanceof ChattingActivity);
        assertEquals("刘洋", text(chat, R.id.toolbar_title));
        assertEquals("刘洋", SGWChatDB.getInstance().getUser("u1004").getName());
    }

    @Test
    public void openACompanyInANewWindowAndItsSheetInTheBrowser() throws Exception {
        Activity main = home("zhangsan");
        Activity query = enterpriseQuery(main, "绿源");
        // The first argument is the URL that the new window is expected to load.
        String[] link = Engine.call(Engine.of(query).load(), "openInNewWin", "entpriseId=201");
        Ui.callPage(query, "openInNewWin", link);
        Activity company = AppRunner.follow(query, 1000);
        // A second WebviewActivity opens rather than the query screen loading the page itself.
        assertTrue(company instanceof WebviewActivity && company != query);
        assertEquals("open", company.getIntent().getStringExtra("type"));
        assertEquals(link[0], Engine.of(company).pendingUrl());
        String info = Engine.of(company).load();
        assertTrue(info.contains("<h4>杭州绿源科技有限公司</h4><p class=\"code\">统一社会信用代码：91330102MA2B0001XK</p>"));
        assertTrue(info.contains("服务专员 李四"));

        // a download link goes to the browser; another link opens in the same window
        String sheet = WEB + "/xzhweb/xzh/company/entInfo.xls?entpriseId=201";
        assertTrue(info.contains("<a href=\"" + sheet + "\">"));
        // A link to the .xls sheet starts a browser intent and queues no load in the WebView. A
        // link to a page on the same host queues a load in this same window.
        Engine.of(company).tapLink(sheet);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(sheet, browser.getDataString());
        // Fetching the sheet directly shows that the link serves content, which the WebView itself
        // never loads.
        assertTrue(Ui.http(sheet).contains("扶持 "));
        assertNull(Engine.of(company).pendingUrl());
        Engine.of(company).tapLink(WEB + "/xzhweb/sysDirector?clientType=0");
        assertEquals(WEB + "/xzhweb/sysDirector?clientType=0", Engine.of(company).pendingUrl());
    }

    @Test
    public void onlyPagesOnTheHostTheScreenOpenedOnGetTheLoginInfo() throws Exception {
        Activity main = home("zhangsan");
        Activity query = enterpriseQuery(main, "绿源");
        Engine.of(query).load();
        String token = SGWConnectionManager.getLoginInfo().getToken();
        // The page loaded from the opening host gets the login token through getParamJson.
        assertTrue(((String) Ui.callPage(query, "getParamJson")).contains(token));

        String other = "http://server.example:7788/xzhweb/sysDirector?clientType=0";
        Ui.callPage(query, "openInNewWin", other);
        Activity window = AppRunner.follow(query, 1000);
        Engine.of(window).load();
        // A page on another host gets null, both in a new window and when it replaces the page in
        // the original screen.
        assertNull(Ui.callPage(window, "getParamJson"));
        Engine.of(query).tapLink(other);
        Engine.of(query).load();
        assertNull(Ui.callPage(query, "getParamJson"));
    }

    @Test
    public void retryAPageAfterANetworkErrorAndGoBackThroughPages() throws Exception {
        Activity main = home("zhangsan");
        ViewPager banners = (ViewPager) main.findViewById(R.id.home_banner);
        View error;

        // offline the page is not loaded; "retry" loads it once the network is back
        setOnline(false);
        shownBanner(banners).performClick();
        Activity article = AppRunner.follow(main, 1000);
        // Offline, the screen shows its error view and queues no load, and a retry tap stays
        // without effect until the network is back.
        error = article.findViewById(R.id.errorInfo);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(Engine.of(article).pendingUrl());
        error.performClick();
        assertNull(Engine.of(article).pendingUrl());
        setOnline(true);
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        // the load fails in the engine: the error view again, then a retry reloads it
        Engine.of(article).fail(-2);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("errorCode:-2", ShadowToast.getTextOfLatestToast());
        error.performClick();
        assertTrue(Engine.of(article).load().contains("香樟产业园二期项目签约落地"));
        assertEquals(View.VISIBLE, article.findViewById(R.id.webview).getVisibility());

        // Back through the pages: a posted first page is posted again, then the screen closes
        Activity query = enterpriseQuery(main, "绿源");
        String posted = Engine.of(query).posted();
        // The link is tapped inside the same window rather than through openInNewWin, so the
        // company page becomes the second history entry.
        Engine.of(query).tapLink(Engine.call(Engine.of(query).load(), "openInNewWin", "entpriseId=201")[0]);
        Engine.of(query).load();
        // Back returns to history index 0, which is the posted search page, so Engine queues its
        // form again. The load then comes from history and adds no entry.
        query.onBackPressed();
        assertEquals(posted, Engine.of(query).posted());
        assertTrue(Engine.of(query).load().contains("共找到1家企业"));
        assertFalse(query.isFinishing());
        // At index 0 canGoBack is false, so this Back finishes the screen with RESULT_OK.
        query.onBackPressed();
        assertTrue(query.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(query).getResultCode());
    }

    @Test
    public void companyPagesMayTurnSidewaysAndBadCertificatesStopLoading() throws Exception {
        Activity main = home("zhangsan");
        Activity query = enterpriseQuery(main, "绿源");
        String found = Engine.of(query).load();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, query.getRequestedOrientation());
        Ui.callPage(query, "openInNewWin", Engine.call(found, "openInNewWin", "entpriseId=201"));
        Activity company = AppRunner.follow(query, 1000);
        Engine.of(company).load();
        // Only the company page allows sensor rotation; the search page stays in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, company.getRequestedOrientation());
        Configuration turned = new Configuration(company.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        company.onConfigurationChanged(turned);
        // A turn to landscape makes the app load this javascript: URL, and a turn back to portrait
        // loads the other.
        assertEquals("javascript:fullScree()", Ui.loadedUrl(company));
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        company.onConfigurationChanged(turned);
        assertEquals("javascript:disFullScree()", Ui.loadedUrl(company));

        // A one-element array lets the anonymous handler record the cancel call.
        boolean[] cancelled = new boolean[1];
        Engine.of(company).tapLink("https://api.example:7788/xzhweb/sysDirector?clientType=0");
        // The error itself is passed as null. The test only checks that the app's client answers
        // the error by cancelling the load.
        Engine.of(company).getWebViewClient().onReceivedSslError((android.webkit.WebView) company.findViewById(R.id.webview),
                new android.webkit.SslErrorHandler() {
                    @Override
                    public void cancel() {
                        cancelled[0] = true;
                    }
                }, null);
        assertTrue(cancelled[0]);
    }
}
