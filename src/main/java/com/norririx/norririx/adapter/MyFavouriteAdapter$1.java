package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelProductDetail;

/**
 * Opens product detail for a favourite product, under the "push_product_detail" key.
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
    // The receiving screen tells the entry types apart by this key, so it must not be shared with
    // the other favourite kinds.
    intent.putExtra("push_product_detail", this.product);
    MyFavouriteAdapter.access$400(this.adapter).startActivity(intent);
  }
}
