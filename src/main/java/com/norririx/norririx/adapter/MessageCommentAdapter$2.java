package com.norririx.norririx.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import com.norririx.norririx.R;

/**
 * Switches the send button's background as the input text changes, so the button looks enabled
 * only when there is something to send.
 */
class MessageCommentAdapter$2
  implements TextWatcher
{
  final MessageCommentAdapter adapter;

  MessageCommentAdapter$2(MessageCommentAdapter adapter)
  {
    this.adapter = adapter;
  }

  public void afterTextChanged(Editable editable)
  {
    // Whitespace-only input counts as empty, because the text is trimmed before its length is
    // checked.
    if (MessageCommentAdapter.access$900(this.adapter).getText().toString().trim().length() > 0)
    {
      MessageCommentAdapter.access$1000(this.adapter).setBackgroundResource(R.drawable.comment_btn_selecter);
      return;
    }
    MessageCommentAdapter.access$1000(this.adapter).setBackgroundResource(R.drawable.comment_btn_unselected);
  }

  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
  }
}
