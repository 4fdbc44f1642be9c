package com.lanravan.xzh.events;

import android.app.Activity;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.forms.ReportSteps;

import org.junit.Test;

public class ProbeTest extends AppCase {
    @Test
    public void probe() throws Exception {
        Activity main = ReportSteps.home("zhangsan");
        Activity dash = ReportSteps.openTile(main, R.string.application_waiting);
        AppRunner.waitFor(() -> false, 3000);
        System.out.println("PROBE " + AppRunner.screenText(dash));
        Activity list = ReportSteps.click(dash, R.id.rl_top_3);
        AppRunner.waitFor(() -> false, 3000);
        System.out.println("PROBE " + AppRunner.screenText(list));
        Activity mine = ReportSteps.openTile(ReportSteps.home("lisi"), R.string.home_my_activity);
        AppRunner.waitFor(() -> false, 3000);
        System.out.println("PROBE " + AppRunner.screenText(mine));
    }
}
