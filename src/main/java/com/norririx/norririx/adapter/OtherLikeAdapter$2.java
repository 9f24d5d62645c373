package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.panel.PanelSendDemand;
import com.norririx.norririx.util.Constant;

/**
 * Opens the send-demand screen for an "other like" item, but only when the user is logged in.
 */
class OtherLikeAdapter$2
  implements View.OnClickListener
{
  final OtherLikeAdapter adapter;
  final int position;

  OtherLikeAdapter$2(OtherLikeAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  public void onClick(View view)
  {
    // When the user is not logged in, the tap does nothing.
    if (Constant.isLoginState(OtherLikeAdapter.access$1000(this.adapter)))
    {
      Intent intent = new Intent(OtherLikeAdapter.access$1000(this.adapter), PanelSendDemand.class);
      // The item is read from the list at click time, so the list changing after binding can shift
      // the item or go out of range.
      intent.putExtra("otherLike", this.adapter.otherLiskes.get(this.position));
      intent.putExtra("type", 0);
      OtherLikeAdapter.access$1000(this.adapter).startActivity(intent);
    }
  }
}
