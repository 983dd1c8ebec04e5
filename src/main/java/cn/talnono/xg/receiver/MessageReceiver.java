/*
 * Turns each received broadcast into an XGNotification and saves it through NotificationService.
 * It then broadcasts a refresh request to any open message list.
 */
package cn.talnono.xg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.talnono.xg.common.NotificationService;
import cn.talnono.xg.po.XGNotification;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stores each push message it is handed, counts the new ones and asks the message list to reload. */
public class MessageReceiver extends BroadcastReceiver {

    /** Messages received since the personal centre last read the count. */
    public static int count;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a msg_id extra, the current time in milliseconds is used as the id. The time is
        // stamped here at reception.
        XGNotification n = new XGNotification(intent.getLongExtra("msg_id", System.currentTimeMillis()),
                intent.getStringExtra("title"), intent.getStringExtra("content"), intent.getStringExtra("activity"),
                intent.getIntExtra("notificationActionType", 0),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        NotificationService.getInstance(context).save(n);
        count++;
        // Sent after saving, so the list reloads with the new row already present.
        context.sendBroadcast(new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW"));
    }
}
