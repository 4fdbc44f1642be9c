package com.lanravan.xzh.contacts;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The organisation's address book. */
public class AddressBookTest extends ContactsCase {

    /** Down through the departments to the people, back up by the breadcrumbs. */
    @Test
    public void departmentsLeadToTheirPeopleAndBreadcrumbsLeadBack() throws Exception {
        Activity main = login("zhangsan", "123456");
        Activity book = openRow(main, "云通讯录");
        ListView list = results(book);
        assertEquals("香樟汇企业服务中心 |", rows(list));

        tapBook(book, "香樟汇企业服务中心");
        assertEquals("办 综合办公室 |服 招商服务部 |服 企业服务部 |服 园区服务站 |", rows(list));
        tapBook(book, "招商服务部");
        tapBook(book, "项目一科");
        assertEquals("张 张三 |李 李四 |", rows(list));

        crumb(book, "招商服务部");
        assertEquals("一 项目一科 |二 项目二科 |", rows(list));
        crumb(book, "通讯录");
        assertEquals("香樟汇企业服务中心 |", rows(list));
    }

    /** A department of more than one page loads the next page when scrolled to its end. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Activity main = login("zhangsan", "123456");
        Activity book = openRow(main, "云通讯录");
        tapBook(book, "香樟汇企业服务中心");
        tapBook(book, "园区服务站");
        ListView list = results(book);
        assertEquals(10 + 1, list.getCount());

        scrollToEnd(list, 11 + 1);
        assertTrue(rows(list), rows(list).endsWith("|蒋 蒋欣 |已加载全部数据 |"));
        assertEquals("已加载全部数据", text(book, R.id.loading_remind_txt));
    }

    /** An expired login gets the relogin toast instead of the people. */
    @Test
    public void anExpiredLoginIsToldToLogInAgain() throws Exception {
        Activity main = login("zhangsan", "123456");
        Activity book = openRow(main, "云通讯录");
        tapBook(book, "香樟汇企业服务中心");
        post("/xzhweb/interface/logout", params("token", server.tokenOf("u1001")));

        tapBook(book, "综合办公室");

        assertTrue(toastShown("登录已失效，请重新登录"));
        assertFalse(results(book).isShown());
    }

    /** Two or more typed characters filter the departments by name; one is ignored. */
    @Test
    public void typingFiltersDepartmentsFromTwoCharacters() throws Exception {
        Activity main = login("zhangsan", "123456");
        Activity book = openRow(main, "云通讯录");
        ListView list = results(book);

        AppRunner.type(book, R.id.project_management_searchview, "项");
        assertEquals("香樟汇企业服务中心 |", rows(list));
        AppRunner.type(book, R.id.project_management_searchview, "项目");
        assertEquals("项目一科 |项目二科 |", rows(list));

        tapBook(book, "项目二科");
        assertEquals("刘 刘洋 |", rows(list));
    }

    /** The keyboard's search key searches people on the server, paged; short keys are refused. */
    @Test
    public void searchFindsPeopleByKeyAndPages() throws Exception {
        Activity main = login("zhangsan", "123456");
        Activity book = openRow(main, "云通讯录");
        ListView list = results(book);

        search(book, "李");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        search(book, "李四");
        assertEquals("李 李四 |", rows(list));

        search(book, "园区服务");
        assertEquals(10 + 1, list.getCount());
        scrollToEnd(list, 11 + 1);
        assertTrue(rows(list), rows(list).endsWith("|蒋 蒋欣 |已加载全部数据 |"));

        server.stop();
        search(book, "王芳");
        assertTrue(toastShown("搜索失败"));
        assertFalse(list.isShown());
    }

    private static void crumb(Activity book, String name) {
        RecyclerView trail = (RecyclerView) book.findViewById(R.id.recyclerView);
        for (int i = 0; i < trail.getChildCount(); i++) {
            if (name.equals(text(trail.getChildAt(i), R.id.mail))) {
                trail.getChildAt(i).findViewById(R.id.mail).performClick();
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no crumb " + name);
    }

    /** Drags the list up until its last row (the footer) shows, then waits for the rows to grow. */
    private static void scrollToEnd(final ListView list, final int count) throws Exception {
        for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        assertTrue(rows(list), AppRunner.waitFor(() -> list.getCount() == count, 3000));
    }
}
