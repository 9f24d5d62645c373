package com.norririx.norririx.adapter;

import android.view.View;

/**
 * Send button handler; passes the raw input text to sendComment.
 */
class MessageCommentAdapter$6
  implements View.OnClickListener
{
  final MessageCommentAdapter adapter;

  MessageCommentAdapter$6(MessageCommentAdapter adapter)
  {
    this.adapter = adapter;
  }

  public void onClick(View view)
  {
    // Passed untrimmed; any blank or length check is left to sendComment.
    String commentValue = MessageCommentAdapter.access$900(this.adapter).getText().toString();
    this.adapter.sendComment(commentValue);
  }
}
