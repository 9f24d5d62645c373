/*
 * Builds its screen from the panel_exchange layout and then finishes itself inside onCreate. Its
 * other members describe a chat view. registReceiver listens at priority 3 for the chat library's
 * new-message broadcast, and the receiver looks up the message by its msgid extra and appends its
 * body as a TextView to mChatLayout. netWorkMessage posts chat_id, product_id and type to the
 * add-chat URL through NetReqManager. getAppName maps a process id to its process name.
 */
package com.norririx.norririx.panel;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.net.NetReqManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelExChange extends BaseSimpleActivity {

    private NewMessageBroadcastReceiver msgReceiver;
    private LinearLayout mChatLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish is called as soon as super.onCreate has run, so the screen closes straight away.
        finish();
    }

    private void sendMessage() {
        netWorkMessage();
    }

    private void netWorkMessage() {
        String url = GlobalParams.ADD_CHAT_URL;
        Map<String, String> map = new HashMap<String, String>();
        // All three parameters are sent as empty strings. The response's code and errdesc are
        // read, but no state changes as a result.
        map.put("chat_id", "");
        map.put("product_id", "");
        map.put("type", "");

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                try {
                    JSONObject result = new JSONObject(response.toString());
                    result.getInt("code");
                    result.getString("errdesc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        NetReqManager netRequest = new NetReqManager(mContext, url, listener, errorListener, map);
        queue.add(netRequest);
    }

    void registReceiver() {
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager
                .getInstance().getNewMessageBroadcastAction());
        // Priority 3 delivers this ordered broadcast to this receiver before receivers with lower
        // priority, and onReceive then aborts it.
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 截断该广播，不再向优先级更低的接收者传递
            abortBroadcast();

            String msgId = intent.getStringExtra("msgid");
            String username = intent.getStringExtra("from");
            //获取到message
            EMMessage message = EMChatManager.getInstance().getMessage(
                    msgId);
            EMChatManager.getInstance().getConversation(username);

            // For a group message the conversation key becomes the group, taken from getTo,
            // instead of the sender.
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                username = message.getTo();
            }

            if (username.equals(username)) {
                //message为新消息
                //添加到之前的聊天界面
                TextView textView = new TextView(mContext);
                // Each new message adds one TextView to mChatLayout, so the layout grows with
                // every message received.
                textView.setText(message.getBody().toString());
                mChatLayout.addView(textView);
            }

        }
    }

    @Override
    public View getMainView() {
        return View.inflate(mContext, R.layout.panel_exchange, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return 0;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        return 0;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return 0;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The receiver is unregistered before finishing; unregisterReceiver throws
                // IllegalArgumentException if registReceiver was never called.
                unregisterReceiver(msgReceiver);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        };
    }

    @Override
    public View.OnClickListener setRightOnClickListener() {
        return null;
    }

    /**
     * Scans the running processes for a matching pid and returns that process's name, or null when
     * no process matches.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        PackageManager pm = mContext.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            try {
                if (info.pid == pID) {
                    // getApplicationInfo throws NameNotFoundException when the process name is not
                    // a package name; the catch then skips that process and the scan continues.
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

}
