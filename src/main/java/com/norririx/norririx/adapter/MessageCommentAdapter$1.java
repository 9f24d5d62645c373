package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.Comment;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Click handler for a comment row; opens the detail screen for the comment's subject, passing the
 * plaza type the row was built with.
 */
class MessageCommentAdapter$1
  implements View.OnClickListener
{
  final MessageCommentAdapter adapter;
  final Comment item;
  final int finalPlazaType;

  MessageCommentAdapter$1(MessageCommentAdapter adapter, Comment item, int finalPlazaType)
  {
    this.adapter = adapter;
    this.item = item;
    this.finalPlazaType = finalPlazaType;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(MessageCommentAdapter.access$800(this.adapter), PanelHomeCircleDetail.class);
    // Throws if the comment has no subject, since getSubject() is dereferenced without a check.
    intent.putExtra("id", this.item.getSubject().getId());
    // Sent under "tag" as an int, unlike the comment list screens, which take "plaza_type" as a
    // string.
    intent.putExtra("tag", this.finalPlazaType);
    MessageCommentAdapter.access$800(this.adapter).startActivity(intent);
  }
}
