package com.norririx.norririx.hx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.hx.utils.CommonUtils;

/**
 * Chat screen, opened with startActivityForResult by the product, order and circle screens.
 * Extras: "chatType" 1 = one-to-one with "userId", 2 = group chat "groupId"; "nickName" is the
 * title. Shows the conversation's messages and sends text messages.
 */
public class ChatActivity extends BaseSimpleActivity {

	private ListView mLvMessages;
	private EditText mEtContent;
	private ArrayAdapter<EMMessage> adapter;
	private int chatType;
	/** User id (chatType 1) or group id (chatType 2) the messages go to. */
	private String toChatUsername;
	private EMConversation conversation;
	private BroadcastReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		chatType = intent.getIntExtra("chatType", 1);
		toChatUsername = chatType == 2 ? intent.getStringExtra("groupId") : intent.getStringExtra("userId");
		title_center_textView.setText(intent.getStringExtra("nickName"));

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new ArrayAdapter<EMMessage>(mContext, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.chat_row_message, null);
				}
				EMMessage message = getItem(position);
				((TextView) convertView.findViewById(R.id.chat_row_from)).setText(message.getFrom());
				((TextView) convertView.findViewById(R.id.chat_row_text))
						.setText(CommonUtils.getMessageDigest(message, mContext));
				return convertView;
			}
		};
		mLvMessages.setAdapter(adapter);
		refresh();

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}

	/** Shows the conversation's messages; the chat is open, so they count as read. */
	private void refresh() {
		conversation.resetUnreadMsgCount();
		adapter.clear();
		adapter.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
	}

	private void sendText() {
		String content = mEtContent.getText().toString().trim();
		if (content.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		message.addBody(new TextMessageBody(content));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mEtContent.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Shows a new message when it belongs to this conversation.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message == null) {
				return;
			}
			String from = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
			if (from != null && from.equals(toChatUsername)) {
				refresh();
			}
		}
	}

	@Override
	public View getMainView() {
		View view = View.inflate(this, R.layout.activity_chat, null);
		mLvMessages = (ListView) view.findViewById(R.id.chat_lv_messages);
		mEtContent = (EditText) view.findViewById(R.id.chat_et_content);
		view.findViewById(R.id.chat_btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		return view;
	}

	@Override
	public int setTitleCenterTextViewText() {
		// 2 keeps the title text view as laid out; onCreate puts the nick name in it.
		return 2;
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_back;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return 0;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public View.OnClickListener setRightOnClickListener() {
		return null;
	}
}
