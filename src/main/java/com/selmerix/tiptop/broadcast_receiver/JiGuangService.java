/*
 * Has no behaviour; onBind returns null, so it can be started but never bound.
 */
package com.selmerix.tiptop.broadcast_receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 极光推送的常驻服务，由StartActivity启动；推送内容由JiGuangPush通过广播接收。
 */
public class JiGuangService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
