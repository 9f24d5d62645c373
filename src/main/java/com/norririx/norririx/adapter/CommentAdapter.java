/*
 * Holds the loaded comments in display order and draws each with its author header, relative time
 * and text. Loaded pages are appended with addItemt and the caller then refreshes. A just-sent
 * comment goes in front through addChilAtItem, which refreshes by itself. The reply input box is
 * stored here and handed out through getEdtComment, so later taps reuse it.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.AuthorPoJo;
import com.norririx.norririx.entity.plaza.Comment;
import com.norririx.norririx.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器 (PanelCommentList): one panel_comment_item per comment, a reply prefixed with the
 * replied user in grey as in the detail. A tap on a row starts a reply to it (CommentClickListener,
 * which looks up the host's comment_et once and keeps it here).
 */
public class CommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<Comment> comments;
    /**
     * Null until setEdtComment is called; the adapter itself only hands it out.
     */
    private EditText edtComment;

    public CommentAdapter(Context context) {
        this.mContext = context;
        this.comments = new ArrayList<Comment>();
    }

    public Context getContext() {
        return mContext;
    }

    public EditText getEdtComment() {
        return edtComment;
    }

    public void setEdtComment(EditText edtComment) {
        this.edtComment = edtComment;
    }

    /**
     * Does not notify observers, unlike addChilAtItem.
     */
    public void clear() {
        comments.clear();
    }

    /**
     * Appends a loaded comment; the caller calls notifyDataSetChanged.
     */
    public void addItemt(Comment comment) {
        comments.add(comment);
    }

    /**
     * Puts a comment just sent at the top and redraws the list.
     */
    public void addChilAtItem(Comment comment) {
        // Index 0 puts the new comment above every loaded one, so the position of each existing
        // row shifts by one.
        comments.add(0, comment);
        notifyDataSetChanged();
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
        // No holder is used: the views are looked up again on every bind, whether the row is new
        // or recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.panel_comment_item, parent, false);
        }
        SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.comment_cia_avatar);
        TextView nickname = (TextView) convertView.findViewById(R.id.comment_tv_nickname);
        TextView time = (TextView) convertView.findViewById(R.id.comment_tv_time);
        TextView content = (TextView) convertView.findViewById(R.id.comment_tv_content);
        ImageView seller = (ImageView) convertView.findViewById(R.id.comment_iv_seller);

        Comment comment = comments.get(position);
        AuthorPoJo author = comment.getAuthor();
        // The author is read without a null check, so each comment must carry one.
        seller.setVisibility(author.getType() == 1 ? View.VISIBLE : View.GONE);
        avatar.setImageURI(author.getAvatar() == null ? null : Uri.parse(author.getAvatar()));
        nickname.setText(author.getNickname());
        time.setVisibility(View.VISIBLE);
        // The time must be a numeric string of seconds for Long.valueOf to parse it.
        Constant.getRulesTime(time, Long.valueOf(comment.getTime()));
        CharSequence text = comment.getContent();
        // Both the replied user and the content are HTML-escaped before Html.fromHtml, so markup
        // typed by users shows as text. Only the font tag colours the reply prefix grey.
        if (comment.getReply_user() != null) {
            text = Html.fromHtml("<font color=#999999>\u56de\u590d " + TextUtils.htmlEncode(comment.getReply_user()) + " : </font>"
                    + TextUtils.htmlEncode(String.valueOf(text)));
        }
        content.setText(text);
        // A new listener on each bind ties the click to the comment now in this row and replaces
        // the one left on a recycled view.
        convertView.setOnClickListener(new CommentClickListener(this, comment));
        return convertView;
    }
}
