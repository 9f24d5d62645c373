package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Opens the circle detail screen for a favourite seller show post.
 */
class MyFavouriteAdapter$5
  implements View.OnClickListener
{
  final MyFavouriteAdapter adapter;
  final SellerShowListPojo sellerShowListPojo;

  MyFavouriteAdapter$5(MyFavouriteAdapter adapter, SellerShowListPojo sellerShowListPojo)
  {
    this.adapter = adapter;
    this.sellerShowListPojo = sellerShowListPojo;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(MyFavouriteAdapter.access$400(this.adapter), PanelHomeCircleDetail.class);
    // Unlike SellerShowAdapter, no "onlyTag" or "position" extras are sent here, so the detail
    // screen gets only the item.
    intent.putExtra("SellerShowListPoJoItem", this.sellerShowListPojo);
    MyFavouriteAdapter.access$400(this.adapter).startActivity(intent);
  }
}
