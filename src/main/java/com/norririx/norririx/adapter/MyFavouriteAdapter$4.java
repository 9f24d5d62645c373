package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Opens the circle detail screen for a favourite show post.
 */
class MyFavouriteAdapter$4
  implements View.OnClickListener
{
  final MyFavouriteAdapter adapter;
  final ShowListPoJo showList;

  MyFavouriteAdapter$4(MyFavouriteAdapter adapter, ShowListPoJo showList)
  {
    this.adapter = adapter;
    this.showList = showList;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(MyFavouriteAdapter.access$400(this.adapter), PanelHomeCircleDetail.class);
    // The key selects how the detail screen reads its data; seller show posts use a different key.
    intent.putExtra("ShowListPoJoItem", this.showList);
    MyFavouriteAdapter.access$400(this.adapter).startActivity(intent);
  }
}
