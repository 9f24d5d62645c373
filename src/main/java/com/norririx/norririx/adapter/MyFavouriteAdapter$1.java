package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelProductDetail;

/**
 * Opens product detail for a favourite product.
 */
class MyFavouriteAdapter$1
  implements View.OnClickListener
{
  final MyFavouriteAdapter adapter;
  final ProductPojo product;

  MyFavouriteAdapter$1(MyFavouriteAdapter adapter, ProductPojo product)
  {
    this.adapter = adapter;
    this.product = product;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(MyFavouriteAdapter.access$400(this.adapter), PanelProductDetail.class);
    // The detail screen's state and key for a recommended product.
    intent.putExtra("detailState", "RECOMMEND");
    intent.putExtra("recommendProduct", this.product);
    MyFavouriteAdapter.access$400(this.adapter).startActivity(intent);
  }
}
