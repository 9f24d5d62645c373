package com.norririx.norririx.panel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.norririx.norririx.R;
import com.norririx.norririx.SettingService;

import java.util.List;

/**
 * Unread counts on the message page tabs of PanelHome: the chats page counts the chat service's
 * unread messages; the two lists count the items above the newest one the user has seen there.
 */
final class MessageUnread {

    private MessageUnread() {
    }

    /**
     * Shows the count after the tab's label, e.g. "评论(2)"; the plain label at 0.
     */
    static void show(Context home, int tabId, int labelId, int count) {
        TextView tab = (TextView) ((Activity) home).findViewById(tabId);
        String label = home.getString(labelId);
        tab.setText(count > 0 ? home.getString(R.string.message_tab_count, label, count) : label);
    }

    /**
     * The number of ids (a list's first page, newest first) above the newest id the user has seen in
     * that list; with seen true the list is on screen, so its newest id becomes the one seen.
     */
    static int count(Context context, String list, List<String> ids, boolean seen) {
        SharedPreferences preferences = context.getSharedPreferences("message_unread", Context.MODE_PRIVATE);
        String key = list + "_" + SettingService.getInstance(context).getUserID();
        if (seen && !ids.isEmpty()) {
            preferences.edit().putString(key, ids.get(0)).apply();
        }
        int index = ids.indexOf(preferences.getString(key, null));
        return index < 0 ? ids.size() : index;
    }
}
