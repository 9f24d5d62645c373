package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.panel.PanelCommentList;

/**
 * Opens the comment list for a show post.
 */
class ShowAdapter$2
  implements View.OnClickListener
{
  final ShowAdapter adapter;
  final ShowListPoJo item;

  ShowAdapter$2(ShowAdapter adapter, ShowListPoJo item)
  {
    this.adapter = adapter;
    this.item = item;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(ShowAdapter.access$1300(this.adapter), PanelCommentList.class);
    intent.putExtra("subject_id", this.item.getId());
    // The plaza type is sent as a string; this is "1" here and "3" for seller show posts.
    intent.putExtra("plaza_type", "1");
    ShowAdapter.access$1300(this.adapter).startActivity(intent);
  }
}
