package com.norririx.norririx.adapter;

import android.view.View;

import com.norririx.norririx.entity.product.ProductPojo;

/**
 * Tapping the button locks a flash product to an order, handled by the adapter.
 */
class ProductAdapter$3
  implements View.OnClickListener
{
  final ProductAdapter adapter;
  final ProductPojo item;
  final int position;

  ProductAdapter$3(ProductAdapter adapter, ProductPojo item, int position)
  {
    this.adapter = adapter;
    this.item = item;
    this.position = position;
  }

  public void onClick(View view)
  {
    // The position is passed along, presumably so the matching row can be updated.
    this.adapter.orderLockFlashProduct(this.item, this.position);
  }
}
