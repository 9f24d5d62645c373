/*
 * Robolectric tests that drive PanelHome's messages tab against a stub server and the chat SDK's
 * process-wide EMChatManager. Test data enters in two ways: receive() pushes messages into the
 * chat manager, while recommend() and commentOn() write demands, products and comments into the
 * stub server's State under its lock. Each test seeds its data first and then calls messages() to
 * build a fresh PanelHome, so the tab counts read at startup include what was seeded. Chat
 * conversations outlive a single test, so the chat tests make names unique with fresh() and
 * measure unread counts against a starting value.
 */
package com.norririx.norririx.message;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.hx.activities.ChatActivity;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelHomeCircleDetail;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.view.ResizeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab: chats, the chat screen, recommended products, comments on my posts. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * Controller from the latest messages() call; back() pauses and resumes it, so back() only
	 * works after messages().
	 */
	private ActivityController<PanelHome> home;

	@Before
	public void server() {
		// Runs before each test; recommend(), commentOn() and last() reach the same server's State
		// through Harness.server().
		Harness.server();
	}

	/** PanelHome on its messages tab; the chat service lives on across tests, so names are fresh. */
	private PanelHome messages() {
		// setup() takes the activity through create, start and resume, with an Intent that has no
		// extras.
		home = Robolectric.buildActivity(PanelHome.class, new Intent()).setup();
		Harness.run(500);
		home.get().showTab(1);
		Harness.run(100);
		return home.get();
	}

	/** Back on the home screen from a screen it started. */
	private void back(Activity screen) {
		screen.finish();
		// Pausing and resuming the home screen mimics returning to it, and the tab counts checked
		// after back() depend on what it does on resume.
		home.pause().resume();
		Harness.run(300);
	}

	private static String fresh(String prefix) {
		// The nanoTime suffix keeps names distinct between tests in one JVM, because conversations
		// from earlier tests stay in the chat manager.
		return prefix + System.nanoTime();
	}

	/** A text that arrives from user from, in group groupId when it is not null. */
	private static void receive(String from, String groupId, String text) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		// A one-to-one message is addressed to the logged-in user, while a group message is
		// addressed to the group id, so its conversation is keyed by the group rather than by the
		// sender.
		message.setReceipt(groupId == null ? EMChatManager.getInstance().getCurrentUser() : groupId);
		if (groupId != null) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(text));
		// Entered as an incoming message, so it counts toward the unread totals that the tab label
		// shows.
		EMChatManager.getInstance().receiveMessage(message);
		Harness.run(20);
	}

	/** Taps a message page's tab; the pager's scroll ends as a drawn frame would end it (Robolectric draws none). */
	private static void page(Activity home, int tabId) {
		Harness.click(home, tabId);
		((ViewPager) home.findViewById(R.id.home_vp_message)).computeScroll();
		Harness.run(100);
	}

	private static String tab(Activity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Taps row position of the list and returns the screen it opened. */
	private static Activity tapRow(Activity home, int listId, int position) {
		ListView list = (ListView) home.findViewById(listId);
		// The row view is built fresh from the adapter; its position is passed as both the
		// position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Harness.run(100);
		return Harness.follow(home);
	}

	private static String nameAt(Activity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.message_im_list);
		// This plain ListView holds EMConversation items directly, unlike the pull-to-refresh
		// lists, which rows() unwraps.
		return ((EMConversation) list.getAdapter().getItem(position)).getUserName();
	}

	@Test
	public void chatsListNewestFirstAndCountUnreadUntilTheChatIsOpened() {
		Harness.login();
		String friend = fresh("nrx_f");
		String group = fresh("g");
		// Unread messages left from earlier tests are counted here, so every later label is
		// checked relative to this value.
		int before = EMChatManager.getInstance().getUnreadMsgsCount();
		receive(friend, null, "你好");
		receive(friend, null, "在吗");
		receive(friend, group, "群里见");

		PanelHome home = messages();
		// All three messages count, including the one sent to the group: before + 3.
		assertEquals("私信(" + (before + 3) + ")", tab(home, R.id.message_tab_im));
		// The group message arrived last, so the group leads the list and the friend sits at
		// position 1.
		assertEquals(group, nameAt(home, 0));
		assertEquals(friend, nameAt(home, 1));
		assertTrue(Harness.texts(home).contains("群里见\n"));

		Activity chat = tapRow(home, R.id.message_im_list, 1);
		assertEquals(ChatActivity.class, chat.getClass());
		// chatType 1 marks a one-to-one chat, which is opened with a userId extra.
		assertEquals(1, chat.getIntent().getIntExtra("chatType", 0));
		assertEquals(friend, chat.getIntent().getStringExtra("userId"));
		String shown = Harness.texts(chat);
		assertTrue(shown, shown.contains(friend + "\n") && shown.contains("你好\n") && shown.contains("在吗\n"));
		back(chat);
		// Opening the friend's chat marks its two messages read, so only the group message still
		// counts: before + 1.
		assertEquals("私信(" + (before + 1) + ")", tab(home, R.id.message_tab_im));

		String other = fresh("nrx_o");
		receive(other, null, "有空吗");
		// A message received while the home screen is showing updates the label and list order
		// without reopening the screen.
		assertEquals("私信(" + (before + 2) + ")", tab(home, R.id.message_tab_im));
		assertEquals(other, nameAt(home, 0));
	}

	@Test
	public void aTextSentInAGroupOrOneToOneChatShowsAndLeadsTheChats() {
		Harness.login();
		String friend = fresh("nrx_f");
		String group = fresh("g");
		receive(friend, group, "团购吗");
		receive(friend, null, "看看这个");
		PanelHome home = messages();
		// The one-to-one message came last, so the friend leads the list and the group is at
		// position 1.
		assertEquals(friend, nameAt(home, 0));

		Activity chat = tapRow(home, R.id.message_im_list, 1);
		// chatType 2 marks a group chat, which is opened with a groupId extra instead of a userId.
		assertEquals(2, chat.getIntent().getIntExtra("chatType", 0));
		assertEquals(group, chat.getIntent().getStringExtra("groupId"));
		assertTrue(Harness.texts(chat).contains("团购吗\n"));
		((EditText) chat.findViewById(R.id.chat_et_content)).setText(" 要两个 ");
		Harness.click(chat, R.id.chat_btn_send);
		assertTrue(Harness.texts(chat).contains("团购吗\n" + EMChatManager.getInstance().getCurrentUser() + "\n要两个\n"));
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_et_content)).getText().toString());
		EMMessage sent = EMChatManager.getInstance().getConversation(group).getLastMessage();
		assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
		assertEquals(group, sent.getTo());
		back(chat);
		// Sending a message moves its conversation to the top of the list.
		assertEquals(group, nameAt(home, 0));
		assertTrue(Harness.texts(home).contains("要两个\n"));

		// Once the group leads, the friend's conversation has dropped to position 1.
		chat = tapRow(home, R.id.message_im_list, 1);
		assertEquals(friend, chat.getIntent().getStringExtra("userId"));
		((EditText) chat.findViewById(R.id.chat_et_content)).setText("好的");
		Harness.click(chat, R.id.chat_btn_send);
		assertEquals(EMMessage.ChatType.Chat, EMChatManager.getInstance().getConversation(friend).getLastMessage().getChatType());
		back(chat);
		assertEquals(friend, nameAt(home, 0));
	}

	/** A new demand of the seed user (uid 1), closed or open, and the products sellers recommend for it, oldest first. */
	private static void recommend(boolean closed, String... titles) {
		State st = Harness.server().state();
		// Every edit to the shared state in these helpers is made while holding its lock, so a
		// demand and its products are added together.
		synchronized (st) {
			JsonObject demand = new JsonObject();
			demand.addProperty("id", st.nextId("demand"));
			demand.addProperty("uid", "1");
			demand.addProperty("title", "翡翠 手镯");
			demand.addProperty("closed", closed);
			st.list("demands").add(demand);
			for (String title : titles) {
				// Each product is a deep copy of seed product 3001, so changing the copy's id,
				// demand_id and title leaves the seed untouched.
				JsonObject product = st.find("products", "id", "3001").deepCopy();
				product.addProperty("id", st.nextId("product"));
				product.addProperty("demand_id", demand.get("id").getAsString());
				product.addProperty("title", title);
				st.list("products").add(product);
			}
		}
	}

	/** A comment by user 2 on post id (plaza type 1 show, 2 experience) of the seed user; its id. */
	private static String commentOn(String type, String id, String text) {
		State st = Harness.server().state();
		synchronized (st) {
			JsonObject c = new JsonObject();
			c.addProperty("id", st.nextId("comment"));
			c.addProperty("plaza_type", type);
			c.addProperty("subject_id", id);
			c.addProperty("uid", "2");
			// The server's current time is used, so the comment page shows it with the relative
			// time that the comments test expects.
			c.addProperty("time", String.valueOf(st.now()));
			c.addProperty("content", text);
			st.list("comments").add(c);
			// The returned id is later compared with the reply_id of the reply.
			return c.get("id").getAsString();
		}
	}

	/** The rows adapter of a message list page. */
	private static Adapter rows(Activity home, int listId) {
		ListView list = ((PullToRefreshListView) home.findViewById(listId)).getRefreshableView();
		// The pull-to-refresh ListView wraps its adapter for header and footer views; the wrapped
		// adapter counts only real rows, with row 0 first.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity home, int listId, int position) {
		return rows(home, listId).getView(position, null, (ListView) ((PullToRefreshListView) home.findViewById(listId)).getRefreshableView());
	}

	@Test
	public void recommendationsCountUntilSeenAndOpenTheProductInRecommendMode() {
		Harness.login();
		recommend(false, "冰种平安扣 A", "冰种平安扣 B");
		recommend(true, "已关闭求购的推荐");
		PanelHome home = messages();
		// The expected count is taken from the rows actually listed, not from a fixed number.
		int first = rows(home, R.id.message_feed_list).getCount();
		assertEquals("推荐宝贝(" + first + ")", tab(home, R.id.message_tab_feed_product));
		page(home, R.id.message_tab_feed_product);
		// Showing the page clears the count from its label.
		assertEquals("推荐宝贝", tab(home, R.id.message_tab_feed_product));
		String shown = Harness.texts(home);
		// Newest first: B was added after A, so B must appear earlier in the text, with its price
		// following the title.
		assertTrue(shown, shown.indexOf("冰种平安扣 B\n￥") >= 0 && shown.indexOf("冰种平安扣 B") < shown.indexOf("冰种平安扣 A"));
		// The product recommended for the closed demand is not listed.
		assertTrue(!shown.contains("已关闭求购的推荐"));

		row(home, R.id.message_feed_list, 0).performClick();
		Activity detail = Harness.follow(home);
		assertEquals(PanelProductDetail.class, detail.getClass());
		assertEquals("RECOMMEND", detail.getIntent().getStringExtra("detailState"));
		assertEquals("冰种平安扣 B", ((ProductPojo) detail.getIntent().getSerializableExtra("recommendProduct")).getTitle());
		assertTrue(Harness.texts(detail).contains("冰种平安扣 B\n"));

		recommend(false, "冰种平安扣 C");
		// Only the recommendation added after the page was seen is counted, so the label reads
		// (1).
		home = messages();
		assertEquals("推荐宝贝(1)", tab(home, R.id.message_tab_feed_product));
	}

	/** The phone's keyboard: hiding it reports whether it was showing (Robolectric always says so). */
	@Implements(InputMethodManager.class)
	public static class Keyboard extends ShadowInputMethodManager {
		@Implementation
		protected boolean hideSoftInputFromWindow(IBinder token, int flags) {
			// Visibility is read before the superclass hides the keyboard, so the method reports
			// whether the keyboard was showing.
			boolean showing = isSoftInputVisible();
			super.hideSoftInputFromWindow(token, flags);
			return showing;
		}
	}

	@Test
	@Config(shadows = Keyboard.class)
	public void commentsOnMyPostsCountUntilSeenOpenThePostAndTakeAReply() {
		Harness.login();
		String id = commentOn("1", "201", "手镯收到了吗");
		PanelHome home = messages();
		// Comments arrive asynchronously, so the test waits for a row before reading the count.
		Harness.until(() -> rows(home, R.id.message_comment_list).getCount() > 0);
		int first = rows(home, R.id.message_comment_list).getCount();
		assertEquals("评论(" + first + ")", tab(home, R.id.message_tab_comment));
		page(home, R.id.message_tab_comment);
		assertEquals("评论", tab(home, R.id.message_tab_comment));
		assertTrue(Harness.texts(home).contains("小林\n刚刚\n手镯收到了吗\n"));

		row(home, R.id.message_comment_list, 0).performClick();
		Activity post = Harness.follow(home);
		assertEquals(PanelHomeCircleDetail.class, post.getClass());
		assertEquals("201", post.getIntent().getStringExtra("id"));
		// The tag extra carries the plaza type of the commented post, here 1.
		assertEquals(1, post.getIntent().getIntExtra("tag", 0));
		Harness.run(700);
		String body = Harness.texts(post);
		assertTrue(body, body.contains("晒宝\n") && body.contains("刚到手的冰种飘花手镯"));

		// The reply bar, input and send button belong to the home screen, not to the opened post.
		View bar = home.findViewById(R.id.message_comment_bar);
		Button send = (Button) home.findViewById(R.id.message_comment_send);
		EditText input = (EditText) home.findViewById(R.id.message_comment_et);
		row(home, R.id.message_comment_list, 0).findViewById(R.id.comment_tv_reply).performClick();
		// The keyboard comes up after the app's 300 ms timer.
		InputMethodManager keyboard = (InputMethodManager) home.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		Harness.until(() -> shadowOf(keyboard).isSoftInputVisible());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("回复 小林:", input.getHint().toString());
		// Sending with empty input only shows a toast.
		Harness.click(home, R.id.message_comment_send);
		assertEquals("请输入内容", Harness.toast());
		input.setText("收到了");
		// Entering text switches the send button to its selected background.
		assertEquals(R.drawable.comment_btn_selecter, shadowOf(send.getBackground()).getCreatedFromResId());
		// Shrinking the layout by 300 stands for the keyboard opening, and the reply bar stays
		// visible.
		resize(home, -300);
		assertEquals(View.VISIBLE, bar.getVisibility());

		Harness.click(home, R.id.message_comment_send);
		Harness.until(() -> input.getText().length() == 0);
		// The reply is stored as the newest comment, and its reply_id points to the comment it
		// answers.
		JsonObject reply = last("comments");
		assertEquals(id, reply.get("reply_id").getAsString());
		assertEquals("收到了", reply.get("content").getAsString());
		assertEquals("1", reply.get("uid").getAsString());
		assertEquals(R.drawable.comment_btn_unselected, shadowOf(send.getBackground()).getCreatedFromResId());
		// Growing the layout back stands for the keyboard closing, which hides the bar and shows
		// the comment panel again.
		resize(home, 300);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.message_comment_panel).getVisibility());

		commentOn("2", "402", "请问怎么保养");
		PanelHome again = messages();
		// Comments read earlier no longer count, so only the new comment on post 402 is counted.
		Harness.until(() -> "评论(1)".equals(tab(again, R.id.message_tab_comment)));
		page(again, R.id.message_tab_comment);
		String shown = Harness.texts(again);
		// The user's own reply is not listed among the comments on their posts.
		assertTrue(shown, shown.indexOf("请问怎么保养\n") >= 0 && !shown.contains("收到了\n"));
	}

	@Test
	public void loggedOutTheListsStayEmptyAndAChatTextIsNotSent() {
		// There is no login here, so the stub server's lists stay empty and the tab labels have no
		// count.
		String friend = fresh("nrx_f");
		receive(friend, null, "在吗");
		PanelHome home = messages();
		assertEquals("推荐宝贝", tab(home, R.id.message_tab_feed_product));
		assertEquals("评论", tab(home, R.id.message_tab_comment));
		assertEquals(0, rows(home, R.id.message_feed_list).getCount());
		assertEquals(0, rows(home, R.id.message_comment_list).getCount());

		Activity chat = tapRow(home, R.id.message_im_list, 0);
		assertTrue(Harness.texts(chat).contains("在吗\n"));
		((EditText) chat.findViewById(R.id.chat_et_content)).setText("你好");
		Harness.click(chat, R.id.chat_btn_send);
		assertEquals("发送失败", Harness.toast());
		// The failed send leaves only the received message in the conversation.
		assertEquals(1, EMChatManager.getInstance().getConversation(friend).getMsgCount());
	}

	/** The keyboard opening (dh < 0) or closing resizes the comment page. */
	private static void resize(Activity home, int dh) {
		ResizeLayout layout = (ResizeLayout) home.findViewById(R.id.message_comment_layout);
		// Re-laying out with a new bottom edge changes the height by dh, which the ResizeLayout
		// handles as a keyboard opening (dh < 0) or closing.
		layout.layout(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom() + dh);
		Harness.run(100);
	}

	private static JsonObject last(String list) {
		State st = Harness.server().state();
		synchronized (st) {
			// Returns the newest entry of the named list; an empty list makes the index -1 and the
			// call throws.
			return st.list(list).get(st.list(list).size() - 1).getAsJsonObject();
		}
	}
}
