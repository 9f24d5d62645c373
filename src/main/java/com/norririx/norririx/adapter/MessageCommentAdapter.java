/*
 * Lists comments left on the user's posts and also drives the host page's reply bar. getView binds
 * each Comment to a row and attaches three click listeners: the row opens the commented post,
 * while both the content text and the reply word store that comment in the shared comment field
 * and open the reply bar with the keyboard. The constructor wires the input, the send button and
 * the resizable root. As a result, the button's look follows the typed text, and the bar gives way
 * to the panel once the keyboard is gone. Sending adds a request to the activity's Volley queue,
 * and SendCommentListener routes the answer to sendSuccess or sendFailed.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.norririx.norririx.panel.PanelHomeCircleDetail;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.LogHelper;
import com.norririx.norririx.view.ResizeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments on my posts (message page PanelHomeMessageComment). A row opens the commented post
 * (OpenSubjectListener); the content or the reply word opens the page's comment bar as a reply
 * to that comment (ContentReplyListener, ReplyWordListener). The comment bar of the host page is
 * driven from here: send button background (SendButtonWatcher), keyboard closed = bar gives way to
 * the action panel (KeyboardResizeListener), send (SendClickListener).
 */
public class MessageCommentAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and also cast to BaseActivity for the request queue and to
     * BaseSimpleActivity for dialogs, so it must be an instance of both.
     */
    private Context mContext;
    /**
     * Rows in display order; addItem and clear change it without notifying the list, so the caller
     * must call notifyDataSetChanged after a batch.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private EditText mEtComment;
    private Button mBtnSend;
    /**
     * Fetched lazily on the first resize event and reused for later ones.
     */
    private InputMethodManager imm;
    /**
     * The panel and the comment bar take turns: isShowComment swaps to the bar, and
     * KeyboardResizeListener swaps back to the panel.
     */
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
        // Each listener keeps this adapter and reads its fields when the event fires, not when the
        // listener is built.
        mEtComment.addTextChangedListener(new SendButtonWatcher(this));
        layout.setOnResizeListener(new KeyboardResizeListener(this));
        mBtnSend.setOnClickListener(new SendClickListener(this));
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
        // The position doubles as the id, so ids are not stable across clear and reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so every bind looks up all six child views again.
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
        // A null avatar is replaced by an empty string so that Uri.parse is never handed null.
        avatar.setImageURI(Uri.parse(author.getAvatar() == null ? "" : author.getAvatar()));
        nickName.setText(author.getNickname());
        // Author type 1 shows the seller badge; any other value hides it, which also resets a
        // recycled row.
        seller.setVisibility(author.getType() == 1 ? View.VISIBLE : View.GONE);
        time.setVisibility(View.VISIBLE);
        Constant.getRulesTime(time, Long.valueOf(item.getTime()));
        CharSequence text = item.getContent();
        // For a reply, a grey label with the target nickname is put before the content; nickname
        // and content are both HTML-escaped before Html.fromHtml, so markup typed by users shows
        // as literal text. For example, "<b>" stays visible instead of turning the text bold.
        if (item.getReply_user() != null) {
            text = Html.fromHtml("<font color=#999999>\u56de\u590d " + TextUtils.htmlEncode(item.getReply_user()) + " : </font>"
                    + TextUtils.htmlEncode(String.valueOf(text)));
        }
        content.setText(text);

        // getSubject must be non-null; its type is read here, at bind time, and later passed to
        // the detail page as the tag extra.
        convertView.setOnClickListener(new OpenSubjectListener(this, item, item.getSubject().getType()));
        // New listeners are built on every bind, so a recycled row always acts on the comment it
        // currently shows.
        content.setOnClickListener(new ContentReplyListener(this, item));
        reply.setOnClickListener(new ReplyWordListener(this, item));
        return convertView;
    }

    /**
     * Opens the comment bar as a reply to the given author, with the keyboard.
     */
    private void isShowComment(AuthorPoJo author) {
        // The hint names the author, the caret moves to the end of any text already typed, then
        // the panel is swapped for the bar and the keyboard is raised; the input is not cleared,
        // so a draft carries over to a newly picked comment.
        mEtComment.setHint("\u56de\u590d " + author.getNickname() + ":");
        CharSequence text = mEtComment.getText();
        // The cast in setSelection needs a Spannable, which the check guarantees.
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
        // Blank or whitespace-only input is refused with a toast and nothing is sent; the button
        // is left unchanged.
        if (commentStr.trim().equals("")) {
            Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u5185\u5bb9", Toast.LENGTH_SHORT).show();
            return;
        }
        // While the request runs, the button is greyed, relabelled and made unclickable, so a
        // second tap cannot post the same reply twice; sendBtnState undoes this for either
        // outcome.
        mBtnSend.setBackgroundResource(R.drawable.comment_btn_unselected);
        mBtnSend.setText("\u53d1\u9001\u4e2d..");
        mBtnSend.setClickable(false);
        Map<String, String> params = new HashMap<String, String>();
        // Subject id, plaza type and reply id all come from the comment stored by the last row
        // tap, so ContentReplyListener or ReplyWordListener must have run before a send.
        params.put("subject_id", comment.getSubject().getId());
        params.put("plaza_type", String.valueOf(comment.getSubject().getType()));
        params.put("reply_id", comment.getId());
        params.put("comment", commentStr);
        SendCommentListener listener = new SendCommentListener(this);
        // One listener object serves as both the success callback and the error callback.
        NetReqManager request = new NetReqManager(mContext, GlobalParams.SEND_COMMENT, listener, listener, params);
        ((BaseActivity) mContext).queue.add(request);
    }

    /**
     * Restores the send button; after a success the input is empty, so it gets the idle look.
     */
    void sendBtnState(boolean isSuccess) {
        // After a failure the typed text is still there, so the active background comes back and
        // the user can resend it unchanged.
        mBtnSend.setBackgroundResource(isSuccess ? R.drawable.comment_btn_unselected : R.drawable.comment_btn_selecter);
        mBtnSend.setText(R.string.cp_send_now);
        mBtnSend.setClickable(true);
    }

    /**
     * Clearing the input fires SendButtonWatcher, which sets the idle background again; then a
     * success dialog is shown and the keyboard is hidden.
     */
    void sendSuccess() {
        sendBtnState(true);
        mEtComment.setText("");
        ((BaseSimpleActivity) mContext).showDialog("\u53d1\u8868\u8bc4\u8bba\u6210\u529f", true);
        Constant.hidSoftInput(mEtComment);
    }

    /**
     * The dialog shows either the server's errdesc or a fixed message when the reply could not be
     * read or the request failed.
     */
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
                // Code 0 means success; any other code carries its message in errdesc. A missing
                // code or errdesc throws JSONException, which ends in the fixed failure message.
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
            // Network and HTTP errors all end in the same fixed message; the VolleyError detail is
            // not shown.
            adapter.sendFailed("\u53d1\u8868\u8bc4\u8bba\u5931\u8d25, \u8bf7\u91cd\u8bd5");
        }
    }

    /**
     * Opens the detail page of the commented post with its id and the plaza type captured when the
     * row was bound.
     */
    private static class OpenSubjectListener implements View.OnClickListener {
        final MessageCommentAdapter adapter;
        final Comment item;
        final int plazaType;

        OpenSubjectListener(MessageCommentAdapter adapter, Comment item, int plazaType) {
            this.adapter = adapter;
            this.item = item;
            this.plazaType = plazaType;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            intent.putExtra("id", this.item.getSubject().getId());
            intent.putExtra("tag", this.plazaType);
            this.adapter.mContext.startActivity(intent);
        }
    }

    /**
     * Keeps the send button's background in step with the input: active while the trimmed text is
     * non-empty, idle otherwise, so three spaces count as empty.
     */
    private static class SendButtonWatcher implements TextWatcher {
        final MessageCommentAdapter adapter;

        SendButtonWatcher(MessageCommentAdapter adapter) {
            this.adapter = adapter;
        }

        public void afterTextChanged(Editable editable) {
            if (this.adapter.mEtComment.getText().toString().trim().length() > 0) {
                this.adapter.mBtnSend.setBackgroundResource(R.drawable.comment_btn_selecter);
                return;
            }
            this.adapter.mBtnSend.setBackgroundResource(R.drawable.comment_btn_unselected);
        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    }

    /**
     * Runs on each size change of the page root; it probes the keyboard through the input method
     * manager instead of comparing sizes, and the size arguments are unused.
     */
    private static class KeyboardResizeListener implements ResizeLayout.OnResizeListener {
        final MessageCommentAdapter adapter;

        KeyboardResizeListener(MessageCommentAdapter adapter) {
            this.adapter = adapter;
        }

        public void OnResize(int width, int height, int oldWidth, int oldHeight) {
            if (this.adapter.imm == null) {
                this.adapter.imm = (InputMethodManager) this.adapter.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // hideSoftInputFromWindow reports whether the keyboard was showing; if so, show it again
            if (this.adapter.imm.hideSoftInputFromWindow(this.adapter.mEtComment.getWindowToken(), 0)) {
                // Showing the keyboard again undoes the probe, so a keyboard that was open stays
                // open.
                this.adapter.imm.showSoftInput(this.adapter.mEtComment, 0);
                LogHelper.d(this.adapter.mContext, "软键盘已弹出", MessageCommentAdapter.class);
                return;
            }
            // With no keyboard showing, the action panel is made visible and the comment bar is hidden.
            if (this.adapter.mLlPanel.getVisibility() == View.GONE) {
                this.adapter.mRlComment.setVisibility(View.GONE);
                this.adapter.mLlPanel.setVisibility(View.VISIBLE);
            }
            LogHelper.d(this.adapter.mContext, "软键盘未弹出", MessageCommentAdapter.class);
        }
    }

    /**
     * Tapping the comment text makes this comment the reply target; each tap overwrites the shared
     * field, so the last tapped comment is the one a send answers.
     */
    private static class ContentReplyListener implements View.OnClickListener {
        final MessageCommentAdapter adapter;
        final Comment item;

        ContentReplyListener(MessageCommentAdapter adapter, Comment item) {
            this.adapter = adapter;
            this.item = item;
        }

        public void onClick(View view) {
            this.adapter.comment = this.item;
            this.adapter.isShowComment(this.item.getAuthor());
        }
    }

    /**
     * Same effect as ContentReplyListener, triggered from the reply word.
     */
    private static class ReplyWordListener implements View.OnClickListener {
        final MessageCommentAdapter adapter;
        final Comment item;

        ReplyWordListener(MessageCommentAdapter adapter, Comment item) {
            this.adapter = adapter;
            this.item = item;
        }

        public void onClick(View view) {
            this.adapter.comment = this.item;
            this.adapter.isShowComment(this.item.getAuthor());
        }
    }

    private static class SendClickListener implements View.OnClickListener {
        final MessageCommentAdapter adapter;

        SendClickListener(MessageCommentAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The input is read at tap time and passed untrimmed; sendComment only checks that its
         * trimmed form is non-blank, and the untrimmed text is what gets posted.
         */
        public void onClick(View view) {
            this.adapter.sendComment(this.adapter.mEtComment.getText().toString());
        }
    }
}
