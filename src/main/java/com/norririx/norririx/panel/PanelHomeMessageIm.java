/*
 * Lists chat conversations from the chat SDK and opens a chat screen for the one tapped.
 * loadConversations() rebuilds the shared conversations list, which the inner adapter reads by
 * position, then updates the empty label and the tab's unread count. It runs on each onResume and
 * on each new-message broadcast. The receiver is registered in onResume and unregistered in
 * onPause, so broadcasts refresh the list only while the page is resumed. A click maps the row
 * position to the same list to build the chat intent.
 */
package com.norririx.norririx.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.norririx.norririx.R;
import com.norririx.norririx.hx.activities.ChatActivity;
import com.norririx.norririx.hx.utils.CommonUtils;
import com.norririx.norririx.util.RelativeDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息: my chat conversations, newest first. A tap opens the chat (one-to-one by user id, group by
 * group id). The list and the tab's unread count are read again whenever the page resumes, e.g.
 * back from a chat, and when a message arrives.
 */
public class PanelHomeMessageIm extends Fragment implements AdapterView.OnItemClickListener {
    private Context mContext;
    private TextView mTvEmpty;
    private ConversationAdapter adapter;
    /**
     * Shared by the adapter and the click handler; it is cleared and refilled in place, so their
     * positions stay in step.
     */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    /**
     * Any new-message broadcast reloads the whole list rather than updating a single row.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConversations();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.panel_home_message_im, null);
        ListView listView = (ListView) view.findViewById(R.id.message_im_list);
        mTvEmpty = (TextView) view.findViewById(R.id.message_im_empty);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading before registering picks up messages that arrived while the page was paused.
        loadConversations();
        IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // From API 33 a runtime receiver must be declared exported or not; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(msgReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so each resume and pause registers and unregisters
        // the receiver once.
        mContext.unregisterReceiver(msgReceiver);
    }

    /**
     * Conversations that hold messages, as the chat service orders them (newest last message first).
     */
    private void loadConversations() {
        conversations.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getConversationList()) {
            // Conversations with no messages are skipped, so each row has a last message for
            // getView.
            if (conversation.getMsgCount() > 0) {
                conversations.add(conversation);
            }
        }
        adapter.notifyDataSetChanged();
        // The empty label appears only when no conversation holds messages.
        mTvEmpty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        // The tab shows the chat manager's total unread count, not a count per conversation.
        MessageUnread.show(mContext, R.id.message_tab_im, R.string.home_message_im,
                EMChatManager.getInstance().getUnreadMsgsCount());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes conversations directly, as the list has no header rows.
        EMConversation conversation = conversations.get(position);
        Intent intent = new Intent(mContext, ChatActivity.class);
        // Groups get chatType 2 and groupId; single chats get chatType 1 and userId. The
        // conversation's user name serves as the id in both cases and as the nickname.
        if (conversation.isGroup()) {
            intent.putExtra("chatType", 2);
            intent.putExtra("groupId", conversation.getUserName());
        } else {
            intent.putExtra("chatType", 1);
            intent.putExtra("userId", conversation.getUserName());
        }
        intent.putExtra("nickName", conversation.getUserName());
        startActivity(intent);
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new row is inflated only when none is offered.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_message_im, null);
            }
            EMConversation conversation = conversations.get(position);
            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.message_im_name)).setText(conversation.getUserName());
            ((TextView) convertView.findViewById(R.id.message_im_digest)).setText(CommonUtils.getMessageDigest(last, mContext));
            ((TextView) convertView.findViewById(R.id.message_im_time)).setText(RelativeDateFormat.format(new Date(last.getMsgTime())));
            return convertView;
        }
    }
}
