package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelProductDetail;

/**
 * Opens product detail for a favourite flash product.
 */
class MyFavouriteAdapter$2
  implements View.OnClickListener
{
  final MyFavouriteAdapter adapter;
  final ProductPojo flash;

  MyFavouriteAdapter$2(MyFavouriteAdapter adapter, ProductPojo flash)
  {
    this.adapter = adapter;
    this.flash = flash;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(MyFavouriteAdapter.access$400(this.adapter), PanelProductDetail.class);
    // Uses the "product" key, which is kept apart from the other favourite kinds so the detail
    // screen can tell them apart.
    intent.putExtra("product", this.flash);
    MyFavouriteAdapter.access$400(this.adapter).startActivity(intent);
  }
}
