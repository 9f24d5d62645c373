/*
 * Shows comments on the user's posts in a pull-to-refresh list. Pulling down reloads the first
 * page and pulling up appends the next one; both go through comments(), which sends the paging id
 * and fills the adapter from the reply. The isRefresh flag, set by the pull handlers before each
 * request, tells the reply listener whether to clear the list and rebuild newestIds. The last id
 * of each non-empty page becomes the cursor for the next pull-up. When the server reports no more
 * pages, pull-up is switched off until the next pull-down.
 */
package com.norririx.norririx.panel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.MessageCommentAdapter;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.entity.plaza.Comment;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.GsonUtils;
import com.norririx.norririx.view.ResizeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论: comments on my posts, paged by the id of the last comment shown, with the reply bar; the tab
 * counts those above the newest one seen.
 */
public class PanelHomeMessageComment extends Fragment {
    private Context mContext;
    private PullToRefreshListView mPullToRefreshListView;
    private MessageCommentAdapter commentAdapter;
    /**
     * Starts true so the request made in onCreateView asks for the first page, clears the adapter
     * and records newestIds.
     */
    private boolean isRefresh = true;
    /**
     * Paging cursor, empty until a non-empty page arrives; it is sent only on pull-up.
     */
    private String last_comment_id = "";
    /** Ids of the first page, newest first, for the tab's unread count; null until it arrives. */
    private List<String> newestIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.panel_home_message_comment, null);
        commentAdapter = new MessageCommentAdapter(mContext,
                (ResizeLayout) view.findViewById(R.id.message_comment_layout),
                (EditText) view.findViewById(R.id.message_comment_et),
                (Button) view.findViewById(R.id.message_comment_send),
                view.findViewById(R.id.message_comment_panel),
                view.findViewById(R.id.message_comment_bar));
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.message_comment_list);
        mPullToRefreshListView.setAdapter(commentAdapter);
        // BOTH allows pull-down and pull-up; a reply with has_more 0 narrows this to
        // PULL_FROM_START.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                // Turns pull-up back on, since an earlier last page may have switched it off.
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                comments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps last_comment_id, so the request continues from the last comment shown.
                isRefresh = false;
                comments();
            }
        });
        // First load, made as soon as the list exists; isRefresh is still true here.
        comments();
        return view;
    }

    /**
     * Asks for one page: the first page with an empty last_comment_id, the next with the last id shown.
     * Reply result: {has_more: 0|1, comments: [Comment with subject{id, type}]}.
     */
    private void comments() {
        Map<String, String> params = new HashMap<>();
        // After a page ending with id "c42", a pull-up sends last_comment_id "c42" and a pull-down
        // sends "".
        params.put("last_comment_id", isRefresh ? "" : last_comment_id);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stops the refresh spinner before parsing, so it stops even when code is nonzero
                // or parsing throws.
                mPullToRefreshListView.onRefreshComplete();
                try {
                    // Any nonzero code leaves the list as it was and shows nothing to the user.
                    if (response.getInt("code") == 0) {
                        JSONObject result = response.getJSONObject("result");
                        List<Comment> comments = GsonUtils.getInstance().jsonToObjectList(
                                result.getJSONArray("comments").toString(), Comment.class);
                        // Only a first-page reply replaces the list; later pages are appended
                        // below it.
                        if (isRefresh) {
                            commentAdapter.clear();
                        }
                        for (Comment comment : comments) {
                            commentAdapter.addItem(comment);
                        }
                        commentAdapter.notifyDataSetChanged();
                        // An empty page keeps the old cursor, so the next pull-up asks from the
                        // same point again.
                        if (comments.size() != 0) {
                            last_comment_id = comments.get(comments.size() - 1).getId();
                        }
                        // Only the first page's ids are kept, in reply order, because later pages
                        // hold older comments.
                        if (isRefresh) {
                            newestIds = new ArrayList<String>();
                            for (Comment item : comments) {
                                newestIds.add(item.getId());
                            }
                            showUnread();
                        }
                        // 0 marks the last page, so pull-up is disabled and only pull-down
                        // remains.
                        if (result.getInt("has_more") == 0) {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure changes no list state; stopping the spinner lets the user pull
                // again.
                Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
                mPullToRefreshListView.onRefreshComplete();
            }
        };
        // getActivity() must be a BaseActivity, because the request goes on that activity's queue.
        NetReqManager request = new NetReqManager(mContext, GlobalParams.MESSAGE_COMMENTS_URL, listener, errorListener, params);
        ((BaseActivity) getActivity()).queue.add(request);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recounts when the page becomes visible, now passing true as the visibility flag; before
        // the first page arrives there are no ids, so the reply's own call shows the count.
        if (isVisibleToUser && newestIds != null) {
            showUnread();
        }
    }

    /**
     * The tab's count of comments not seen yet; the page on screen shows them all, so none then.
     */
    private void showUnread() {
        // The count uses the key "comment" and the page's current visibility hint, so each tab's
        // record is kept apart from the others.
        MessageUnread.show(mContext, R.id.message_tab_comment, R.string.home_message_comment,
                MessageUnread.count(mContext, "comment", newestIds, getUserVisibleHint()));
    }
}
