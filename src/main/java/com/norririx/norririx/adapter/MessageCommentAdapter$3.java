package com.norririx.norririx.adapter;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.norririx.norririx.util.LogHelper;
import com.norririx.norririx.view.ResizeLayout;

/**
 * Reacts to the comment layout being resized, which happens when the soft keyboard opens or
 * closes.
 */
class MessageCommentAdapter$3
  implements ResizeLayout.OnResizeListener
{
  final MessageCommentAdapter adapter;

  MessageCommentAdapter$3(MessageCommentAdapter adapter)
  {
    this.adapter = adapter;
  }

  public void OnResize(int width, int height, int oldWidth, int oldHeight)
  {
    // The InputMethodManager is looked up once and then kept on the adapter for later resizes.
    if (MessageCommentAdapter.access$1100(this.adapter) == null)
    {
      Context context = MessageCommentAdapter.access$800(this.adapter);
      // This call's result is discarded, so the line has no effect.
      MessageCommentAdapter.access$800(this.adapter);
      MessageCommentAdapter.access$1102(this.adapter, (InputMethodManager)context.getSystemService("input_method"));
    }
    // hideSoftInputFromWindow reports whether the keyboard was showing; if so, show it again
    if (MessageCommentAdapter.access$1100(this.adapter).hideSoftInputFromWindow(MessageCommentAdapter.access$900(this.adapter).getWindowToken(), 0))
    {
      // The keyboard was hidden by the check above, so it is shown again to leave its visible
      // state as it was.
      MessageCommentAdapter.access$1100(this.adapter).showSoftInput(MessageCommentAdapter.access$900(this.adapter), 0);
      Context shownContext = MessageCommentAdapter.access$800(this.adapter);
      Object[] shownArgs = new Object[1];
      shownArgs[0] = MessageCommentAdapter.class;
      LogHelper.d(shownContext, "软键盘已弹出", shownArgs);
      return;
    }
    // 8 is View.GONE and 0 is View.VISIBLE: with no keyboard showing, the first view is made
    // visible and the second is hidden.
    if (MessageCommentAdapter.access$1200(this.adapter).getVisibility() == 8)
    {
      MessageCommentAdapter.access$1300(this.adapter).setVisibility(8);
      MessageCommentAdapter.access$1200(this.adapter).setVisibility(0);
    }
    Context hiddenContext = MessageCommentAdapter.access$800(this.adapter);
    Object[] hiddenArgs = new Object[1];
    hiddenArgs[0] = MessageCommentAdapter.class;
    LogHelper.d(hiddenContext, "软键盘未弹出", hiddenArgs);
  }
}
