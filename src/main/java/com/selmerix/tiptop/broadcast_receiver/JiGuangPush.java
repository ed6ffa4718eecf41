/*
 * Reacts to push-service broadcasts. Registration, custom-message and received-notification
 * actions are only logged, while opening a notification reads the notification's extra JSON and
 * starts a screen. The JSON's message_type picks the screen, and its id and title go to the notice
 * screen. Any other action is logged as unhandled.
 */
package com.selmerix.tiptop.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.selmerix.tiptop.bean.Mine_Message_Notice;
import com.selmerix.tiptop.member_center.next_level.lower_level.TipTopMessageActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.NoticeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JiGuangPush extends BroadcastReceiver {
    private static final String TAG = "JiGuangPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.e(TAG, "收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.e(TAG, "收到了通知");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.e(TAG, "用户点击打开了通知");

            try {
                // The extra is a JSON object string; when it is absent, no screen is started.
                String messages = bundle.getString(JPushInterface.EXTRA_EXTRA);
                if (messages != null){ //通知附带的额外数据中包含message_type、id和title
                    JSONObject response = new JSONObject(messages);
                    // getInt and getString throw JSONException if message_type, id or title is
                    // missing, so the catch below skips starting any screen.
                    int message_type = response.getInt("message_type");
                    int id = response.getInt("id");
                    String title = response.getString("title");

                    // Type 1 opens the message list; every other value, such as 2, opens the
                    // notice screen for that id and title.
                    if (1 == message_type){
                        Intent intent1 = new Intent(context, TipTopMessageActivity.class);
                        // A broadcast receiver's context is not an activity, so starting an
                        // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }else{
                        Mine_Message_Notice notice = new Mine_Message_Notice();
                        notice.setId(id);
                        NoticeActivity.startCurrentActivity(context, title, id);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        } else {
            Log.e(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
