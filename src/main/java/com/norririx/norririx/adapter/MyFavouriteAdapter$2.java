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
    // The detail screen's state and key for a flash product.
    intent.putExtra("detailState", "FLASH");
    intent.putExtra("flashProduct", this.flash);
    MyFavouriteAdapter.access$400(this.adapter).startActivity(intent);
  }
}
