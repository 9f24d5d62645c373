package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.panel.PanelProductDetail;

/**
 * Opens product detail for a favourite "other like" entry.
 */
class MyFavouriteAdapter$3
  implements View.OnClickListener
{
  final MyFavouriteAdapter adapter;
  final OtherLikePojo otherLike;

  MyFavouriteAdapter$3(MyFavouriteAdapter adapter, OtherLikePojo otherLike)
  {
    this.adapter = adapter;
    this.otherLike = otherLike;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(MyFavouriteAdapter.access$400(this.adapter), PanelProductDetail.class);
    // The detail screen's state and key for a find item.
    intent.putExtra("detailState", "FIND");
    intent.putExtra("findEntity", this.otherLike);
    MyFavouriteAdapter.access$400(this.adapter).startActivity(intent);
  }
}
