package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Opens the circle detail screen for a show post, along with its list position.
 */
class ShowAdapter$3
  implements View.OnClickListener
{
  final ShowAdapter adapter;
  final ShowListPoJo item;
  final int position;

  ShowAdapter$3(ShowAdapter adapter, ShowListPoJo item, int position)
  {
    this.adapter = adapter;
    this.item = item;
    this.position = position;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(ShowAdapter.access$1300(this.adapter), PanelHomeCircleDetail.class);
    intent.putExtra("ShowListPoJoItem", this.item);
    // Sends onlyTag 1, which matches plaza_type "1"; it is an int here but a string in the comment
    // list extra.
    intent.putExtra("onlyTag", 1);
    intent.putExtra("position", this.position);
    ShowAdapter.access$1300(this.adapter).startActivity(intent);
  }
}
