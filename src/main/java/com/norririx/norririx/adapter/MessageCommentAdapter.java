package com.norririx.norririx.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.AuthorPoJo;
import com.norririx.norririx.entity.plaza.Comment;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.view.ResizeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments on my posts (message page PanelHomeMessageComment). A row opens the commented post
 * (MessageCommentAdapter$1); the content or the reply word opens the page's comment bar as a reply
 * to that comment ($4, $5). The comment bar of the host page is driven from here: send button
 * background ($2), keyboard closed = bar gives way to the action panel ($3), send ($6).
 */
public class MessageCommentAdapter extends BaseAdapter {
    private Context mContext;
    private List<Comment> comments = new ArrayList<Comment>();
    private EditText mEtComment;
    private Button mBtnSend;
    private InputMethodManager imm;
    private View mLlPanel;
    private View mRlComment;
    /** The comment being replied to. */
    private Comment comment;

    /**
     * @param layout     the page's root, resized when the keyboard opens or closes
     * @param etComment  the reply input
     * @param btnSend    the send button
     * @param panel      the view the comment bar replaces while replying
     * @param commentBar the comment bar holding input and send button
     */
    public MessageCommentAdapter(Context context, ResizeLayout layout, EditText etComment, Button btnSend,
                                 View panel, View commentBar) {
        this.mContext = context;
        this.mEtComment = etComment;
        this.mBtnSend = btnSend;
        this.mLlPanel = panel;
        this.mRlComment = commentBar;
        mEtComment.addTextChangedListener(new MessageCommentAdapter$2(this));
        layout.setOnResizeListener(new MessageCommentAdapter$3(this));
        mBtnSend.setOnClickListener(new MessageCommentAdapter$6(this));
    }

    static Context access$800(MessageCommentAdapter adapter) {
        return adapter.mContext;
    }

    static EditText access$900(MessageCommentAdapter adapter) {
        return adapter.mEtComment;
    }

    static View access$1000(MessageCommentAdapter adapter) {
        return adapter.mBtnSend;
    }

    static InputMethodManager access$1100(MessageCommentAdapter adapter) {
        return adapter.imm;
    }

    static InputMethodManager access$1102(MessageCommentAdapter adapter, InputMethodManager imm) {
        adapter.imm = imm;
        return imm;
    }

    static View access$1200(MessageCommentAdapter adapter) {
        return adapter.mLlPanel;
    }

    static View access$1300(MessageCommentAdapter adapter) {
        return adapter.mRlComment;
    }

    static Comment access$1402(MessageCommentAdapter adapter, Comment comment) {
        adapter.comment = comment;
        return comment;
    }

    static void access$1500(MessageCommentAdapter adapter, AuthorPoJo author) {
        adapter.isShowComment(author);
    }

    public void addItem(Comment item) {
        comments.add(item);
    }

    public void clear() {
        comments.clear();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_message_comment, null);
        }
        Comment item = comments.get(position);
        SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.comment_cia_avatar);
        TextView nickName = (TextView) convertView.findViewById(R.id.comment_tv_nickname);
        ImageView seller = (ImageView) convertView.findViewById(R.id.comment_iv_seller);
        TextView time = (TextView) convertView.findViewById(R.id.comment_tv_time);
        TextView content = (TextView) convertView.findViewById(R.id.comment_tv_content);
        TextView reply = (TextView) convertView.findViewById(R.id.comment_tv_reply);

        AuthorPoJo author = item.getAuthor();
        avatar.setImageURI(Uri.parse(author.getAvatar() == null ? "" : author.getAvatar()));
        nickName.setText(author.getNickname());
        seller.setVisibility(author.getType() == 1 ? View.VISIBLE : View.GONE);
        time.setVisibility(View.VISIBLE);
        Constant.getRulesTime(time, Long.valueOf(item.getTime()));
        CharSequence text = item.getContent();
        if (item.getReply_user() != null) {
            text = Html.fromHtml("<font color=#999999>\u56de\u590d " + TextUtils.htmlEncode(item.getReply_user()) + " : </font>"
                    + TextUtils.htmlEncode(String.valueOf(text)));
        }
        content.setText(text);

        convertView.setOnClickListener(new MessageCommentAdapter$1(this, item, item.getSubject().getType()));
        content.setOnClickListener(new MessageCommentAdapter$4(this, item));
        reply.setOnClickListener(new MessageCommentAdapter$5(this, item));
        return convertView;
    }

    /**
     * Opens the comment bar as a reply to the given author, with the keyboard.
     */
    private void isShowComment(AuthorPoJo author) {
        mEtComment.setHint("\u56de\u590d " + author.getNickname() + ":");
        CharSequence text = mEtComment.getText();
        if (text instanceof Spannable) {
            android.text.Selection.setSelection((Spannable) text, text.length());
        }
        mRlComment.setVisibility(View.VISIBLE);
        mLlPanel.setVisibility(View.GONE);
        Constant.showSoftInput(mEtComment);
    }

    /**
     * Posts the input as a reply to the chosen comment, on that comment's post.
     */
    public void sendComment(String commentStr) {
        if (commentStr.trim().equals("")) {
            Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u5185\u5bb9", Toast.LENGTH_SHORT).show();
            return;
        }
        mBtnSend.setBackgroundResource(R.drawable.comment_btn_unselected);
        mBtnSend.setText("\u53d1\u9001\u4e2d..");
        mBtnSend.setClickable(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("subject_id", comment.getSubject().getId());
        params.put("plaza_type", String.valueOf(comment.getSubject().getType()));
        params.put("reply_id", comment.getId());
        params.put("comment", commentStr);
        SendCommentListener listener = new SendCommentListener(this);
        NetReqManager request = new NetReqManager(mContext, GlobalParams.SEND_COMMENT, listener, listener, params);
        ((BaseActivity) mContext).queue.add(request);
    }

    /**
     * Restores the send button; after a success the input is empty, so it gets the idle look.
     */
    void sendBtnState(boolean isSuccess) {
        mBtnSend.setBackgroundResource(isSuccess ? R.drawable.comment_btn_unselected : R.drawable.comment_btn_selecter);
        mBtnSend.setText(R.string.cp_send_now);
        mBtnSend.setClickable(true);
    }

    void sendSuccess() {
        sendBtnState(true);
        mEtComment.setText("");
        ((BaseSimpleActivity) mContext).showDialog("\u53d1\u8868\u8bc4\u8bba\u6210\u529f", true);
        Constant.hidSoftInput(mEtComment);
    }

    void sendFailed(String errDesc) {
        sendBtnState(false);
        ((BaseSimpleActivity) mContext).showDialog(errDesc, false);
    }

    /** Reply of SEND_COMMENT. */
    static class SendCommentListener implements Response.Listener<JSONObject>, Response.ErrorListener {
        private final MessageCommentAdapter adapter;

        SendCommentListener(MessageCommentAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                if (response.getInt("code") == 0) {
                    adapter.sendSuccess();
                } else {
                    adapter.sendFailed(response.getString("errdesc"));
                }
            } catch (JSONException e) {
                adapter.sendFailed("\u53d1\u8868\u8bc4\u8bba\u5931\u8d25, \u8bf7\u91cd\u8bd5");
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            adapter.sendFailed("\u53d1\u8868\u8bc4\u8bba\u5931\u8d25, \u8bf7\u91cd\u8bd5");
        }
    }
}
