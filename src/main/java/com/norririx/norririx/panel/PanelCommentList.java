/*
 * Shows the comments for one subject, identified by the subject_id and plaza_type extras, in a
 * pull-to-refresh list, and lets the user post new ones. netWork posts those two values plus a
 * last_comment_id cursor to the comment list URL and appends the returned comments to a
 * CommentAdapter. Pulling down clears the adapter and the cursor to start over, and pulling up
 * sends the stored cursor to fetch the next page. sendComment posts the typed text, adding a
 * reply_id when DataStorageManager holds a comment being replied to, and appends the created
 * comment on success. Both requests go through NetReqManager on the inherited queue.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.CommentAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.Comment;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelCommentList extends BaseSimpleActivity {

    private String subjectId;
    private String plazaType;
    private EditText mEtComment;

    private Button mBtnSend;

    private CommentAdapter commentAdapter;

    private PullToRefreshListView mPullToRefreshListView;

    /**
     * True after a pull-down and false after a pull-up; netWork reads it to choose between an
     * empty cursor and the stored last_comment_id.
     */
    private boolean isRefresh;

    /**
     * Server's has_more flag from the latest page; 0 means there are no further pages, which turns
     * off pull-up loading.
     */
    private int hasMore;
    /**
     * Paging cursor: the id of the last comment received, or the server's own last_comment_id when
     * the page came back empty.
     */
    private String last_comment_id;

    private ListView listView;

    private Comment comment;

    private int mCurIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        subjectId = intent.getStringExtra("subject_id");
        plazaType = intent.getStringExtra("plaza_type");

        // The adapter is created before initView so that the list can be bound to it there.
        commentAdapter = new CommentAdapter(mContext);

        comment = new Comment();

        initView();

    }

    @Override
    public View getMainView() {
        return View.inflate(mContext, R.layout.panel_comment_list, null);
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
    public int setTitleCenterTextViewText() {
        return R.string.comment;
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

    private void initView() {
        mEtComment = (EditText) findViewById(R.id.comment_et);
        mBtnSend = (Button) findViewById(R.id.comment_btn_send);
        mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.comment_listview);


        mPullToRefreshListView.setAdapter(commentAdapter);
        // getRefreshableView returns the ListView wrapped by the pull-to-refresh view, and the
        // item listener is set on that inner list.
        listView = mPullToRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(mContext, position + "", Toast.LENGTH_SHORT).show();

            }
        });
        // BOTH enables pull-down refresh and pull-up paging. netWork narrows it to PULL_FROM_START
        // when the server reports no more pages, and a pull-down restores BOTH.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Emptying the cursor and the adapter makes the request below fetch the first page
                // and append it to an empty list instead of after the old rows.
                last_comment_id = "";
                commentAdapter.clear();
                String label = "最后更新时间: " + Constant.getTime(mDateFormat);
                // Do work to refresh the list here.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                isRefresh = true;
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

                mCurIndex = 7;
                netWork();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最后更新时间: " + Constant.getTime(mDateFormat);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // Do work to refresh the list here.
                isRefresh = false;
                mCurIndex = mCurIndex + 7;
                // With isRefresh false, netWork sends the cursor kept from the previous response,
                // so the new page is appended after the rows already shown.
                netWork();
            }
        });

        // On the first load isRefresh is still false and last_comment_id is null, so the cursor is
        // sent as an empty string, the same as on a pull-down.
        netWork();

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentValue = mEtComment.getText().toString();
                // Empty input is ignored, but text made only of spaces is still sent because it is
                // not trimmed.
                if (commentValue == null || commentValue.equals(""))
                    return;
                // The stored comment, if there is one, is the comment being replied to, and
                // sendComment adds its id as reply_id.
                sendComment(DataStorageManager.getInstance().getComment(), commentValue);
            }
        });

        mEtComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button's background follows whether the field has text, so it looks
                // active only when there is something to send.
                if (mEtComment.getText().length() > 0) {
                    mBtnSend.setBackgroundResource(R.drawable.comment_btn_selecter);
                }
                else {
                    mBtnSend.setBackgroundResource(R.drawable.comment_btn_unselected);
                }
            }
        });
    }

    /**
     * Passing true sets the unselected background and false the selected one. Either way the label
     * is restored and the button that sendComment disabled is made clickable again.
     */
    public void sendBtnState(boolean flag) {
        int resId = R.drawable.comment_btn_selecter;
        if (flag)
            resId = R.drawable.comment_btn_unselected;
        mBtnSend.setBackgroundResource(resId);
        mBtnSend.setText("立即发送");
        mBtnSend.setClickable(true);
    }

    public void sendComment(Comment replyTo, String comment) {
        // The button stays disabled until a response or an error arrives, so the same comment
        // cannot be posted twice while the request is pending.
        mBtnSend.setBackgroundResource(R.drawable.comment_btn_unselected);
        mBtnSend.setText("发送中..");
        mBtnSend.setClickable(false);

        String url = GlobalParams.SEND_COMMENT;
        Map<String, String> map = new HashMap<String, String>();
        map.put("subject_id", subjectId);
        map.put("plaza_type", plazaType);
        if (replyTo != null)
            map.put("reply_id", replyTo.getId());
        map.put("comment", comment);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The button is re-enabled first so that it works again even when the response is
                // null or cannot be parsed.
                sendBtnState(false);
                if (response == null)
                    return;
                JSONObject result;
                try {
                    result = new JSONObject(response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                int code;
                try {
                    code = result.getInt("code");
                    String errdesc = result.getString("errdesc");
                    if (code == 0) {
                        // On success the background switches to unselected, matching the text
                        // field that is cleared just below.
                        sendBtnState(true);
                        JSONObject jsonResult = result.getJSONObject("result");

                        mEtComment.setText("");

                        Comment comment = GsonUtils.getInstance().jsonToObject(
                                jsonResult.toString(),
                                Comment.class);
                        // The new comment is added to the adapter instead of reloading the list.
                        // The reply target is then cleared so the next comment is not sent as a
                        // reply.
                        commentAdapter.addChilAtItem(comment);
                        DataStorageManager.getInstance().setComment(null);
                        mEtComment.setHint(R.string.cp_comment_hint);
                        ((BaseSimpleActivity) mContext).showDialog("发表评论成功", true);
                        Constant.hidSoftInput(mEtComment);
                    } else
                        ((BaseSimpleActivity) mContext).showDialog(errdesc, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendBtnState(false);
                ((BaseSimpleActivity) mContext).showDialog("发表评论失败, 请重试", false);
            }
        };
        NetReqManager jsonRequest = new NetReqManager(mContext, url, listener, errorListener, map);
        queue.add(jsonRequest);
    }

    private void netWork() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("subject_id", subjectId);
        map.put("plaza_type", plazaType);

        // Example: after a page ending in comment id 42, a pull-up sends last_comment_id 42, while
        // a pull-down or the first load sends an empty string.
        map.put("last_comment_id", isRefresh ? "" : (last_comment_id == null ? "" : last_comment_id));

        String url = GlobalParams.COMMENT_LIST_URL;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The refresh is completed before the response is checked, so the pull indicator
                // stops even when there is nothing to parse.
                mPullToRefreshListView.onRefreshComplete();

                if (response == null)
                    return;
                JSONObject result = null;
                try {
                    result = new JSONObject(response.toString());
                    int code = result.getInt("code");
                    result.getString("errdesc");
                    if (code == 0) {
                        JSONObject jsonResult = result.getJSONObject("result");

                        JSONArray commentListJson = jsonResult.getJSONArray("comment_list");
                        List<Comment> comments = GsonUtils.getInstance().jsonToObjectList(
                                commentListJson.toString(),
                                Comment.class);
                        for (int i = 0; i < comments.size(); i++)
                            commentAdapter.addItemt(comments.get(i));
                        hasMore = jsonResult.getInt("has_more");
                        // The server's cursor is kept only when the page is empty; otherwise the
                        // id of the last comment received replaces it below.
                        last_comment_id = jsonResult.getString("last_comment_id");

                        commentAdapter.notifyDataSetChanged();

                        if (comments.size() != 0)
                            last_comment_id = comments.get(comments.size() - 1).getId();

                        // A has_more of 0 limits the list to pull-down, so no more page requests
                        // can start until a refresh restores BOTH.
                        if (hasMore == 0) {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
                mPullToRefreshListView.onRefreshComplete();
            }
        };
        NetReqManager commentNetRequest = new NetReqManager(
                mContext,
                url,
                listener,
                errorListener,
                map);
        queue.add(commentNetRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared reply target here keeps a pending reply from carrying over into
        // another comment screen.
        DataStorageManager.getInstance().setComment(null);
    }
}
