package com.norririx.norririx.adapter;

import android.view.View;

import com.norririx.norririx.entity.plaza.Comment;

/**
 * Marks the tapped comment as the reply target, then acts on its author.
 */
class MessageCommentAdapter$4
  implements View.OnClickListener
{
  final MessageCommentAdapter adapter;
  final Comment item;

  MessageCommentAdapter$4(MessageCommentAdapter adapter, Comment item)
  {
    this.adapter = adapter;
    this.item = item;
  }

  public void onClick(View view)
  {
    // The reply target is stored before the author call so that call sees the current comment.
    MessageCommentAdapter.access$1402(this.adapter, this.item);
    MessageCommentAdapter.access$1500(this.adapter, this.item.getAuthor());
  }
}
