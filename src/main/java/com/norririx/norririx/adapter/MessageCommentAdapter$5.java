package com.norririx.norririx.adapter;

import android.view.View;

import com.norririx.norririx.entity.plaza.Comment;

/**
 * Same reply action as the row handler above, used for a second view in the row.
 */
class MessageCommentAdapter$5
  implements View.OnClickListener
{
  final MessageCommentAdapter adapter;
  final Comment item;

  MessageCommentAdapter$5(MessageCommentAdapter adapter, Comment item)
  {
    this.adapter = adapter;
    this.item = item;
  }

  public void onClick(View view)
  {
    // The target is stored first, for the same ordering reason as above.
    MessageCommentAdapter.access$1402(this.adapter, this.item);
    MessageCommentAdapter.access$1500(this.adapter, this.item.getAuthor());
  }
}
