/*
 * Turns the comment input into a reply to this comment. On click it finds the input box, sets a
 * reply hint with the author's nickname, records the comment in DataStorageManager as the reply
 * target and opens the keyboard.
 */
package com.norririx.norririx.adapter;

import android.view.View;
import android.widget.EditText;

import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.Comment;
import com.norririx.norririx.util.Constant;

class CommentClickListener implements View.OnClickListener {
    final Comment item;
    final CommentAdapter adapter;

    CommentClickListener(CommentAdapter adapter, Comment item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The EditText is looked up in the host activity only once and cached on the adapter, so
        // later clicks reuse it.
        if (adapter.getEdtComment() == null) {
            adapter.setEdtComment((EditText) ((BaseSimpleActivity) adapter.getContext()).findViewById(R.id.comment_et));
        }
        adapter.getEdtComment().setHint("回复 " + item.getAuthor().getNickname() + ": ");
        DataStorageManager.getInstance().setComment(item);
        Constant.showSoftInput(adapter.getEdtComment());
    }
}
