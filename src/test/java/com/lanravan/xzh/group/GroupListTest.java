package com.lanravan.xzh.group;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupListTest extends AppCase {

    @Test
    public void job39_browseAndSearchMyGroups() throws Exception {
        Activity list = GroupScreens.groupList("zhangsan", "123456");
        String shown = AppRunner.screenText(list);
        assertTrue(shown, shown.contains("2个群聊") && shown.contains("招商项目协调群") && shown.contains("企业服务交流群"));

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        search.setQuery("qyfw", false);
        AppRunner.waitFor(() -> AppRunner.screenText(list).contains("1个群聊"), 3000);
        shown = AppRunner.screenText(list);
        assertTrue(shown, shown.contains("企业服务交流群") && !shown.contains("招商项目协调群"));

        search.setQuery("不存在的群", false);
        AppRunner.waitFor(() -> list.findViewById(R.id.lv_chatgroup).getVisibility() == View.GONE, 3000);
        assertFalse(AppRunner.screenText(list).contains("企业服务交流群"));

        search.setQuery("招商", false);
        AppRunner.waitFor(() -> AppRunner.screenText(list).contains("1个群聊"), 3000);
        Activity chat = GroupScreens.tap(list, R.id.lv_chatgroup, "招商项目协调群");
        assertEquals(ChattingActivity.class, chat.getClass());
        assertEquals("dis0001", chat.getIntent().getStringExtra("userJid"));
    }

    @Test
    public void job40_sendAndReceiveTextInAGroupChat() throws Exception {
        Activity list = GroupScreens.groupList("zhangsan", "123456");
        Activity chat = GroupScreens.tap(list, R.id.lv_chatgroup, "招商项目协调群");
        AppRunner.type(chat, R.id.multi_input_txt_editor, "大家好，下午三点开会");
        chat.findViewById(R.id.multi_input_send_btn).performClick();
        AppRunner.waitFor(() -> !server.pendingMessages("u1002").isEmpty(), 5000);
        System.out.println("PEND>>" + server.pendingMessages("u1002") + server.pendingMessages("u1004") + server.pendingMessages("u1003"));
        server.deliver("u1001", "DISCUSSION", "dis0001", "u1002", "RC:TxtMsg", "{\"content\":\"收到，准时参加\"}");
        AppRunner.waitFor(() -> AppRunner.screenText(chat).contains("收到，准时参加"), 5000);
        System.out.println("SCREEN>>" + AppRunner.screenText(chat));
    }
}
