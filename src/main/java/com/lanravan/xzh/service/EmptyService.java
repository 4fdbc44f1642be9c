/*
 * A bare Android service that does no work of its own; onBind returns null, so clients cannot bind
 * to it.
 */
package com.lanravan.xzh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EmptyService extends Service {

    public EmptyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        //实现Service中的抽象方法
        return null;
    }


}
