package com.norririx.norririx.adapter;

import android.view.View;

import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelProductDetail;

/**
 * Opens product detail in "FLASH" mode and expects a result back under request code 2.
 */
class ProductAdapter$4
  implements View.OnClickListener
{
  final ProductAdapter adapter;
  final ProductPojo item;
  final int position;

  ProductAdapter$4(ProductAdapter adapter, ProductPojo item, int position)
  {
    this.adapter = adapter;
    this.item = item;
    this.position = position;
  }

  public void onClick(View view)
  {
    // The Intent and Bundle are shared by the adapter and reused across clicks, so extras set by
    // earlier clicks carry over.
    ProductAdapter.access$1000(this.adapter).setClass(ProductAdapter.access$900(this.adapter), PanelProductDetail.class);
    ProductAdapter.access$1100(this.adapter).putSerializable("flashProduct", this.item);
    ProductAdapter.access$1000(this.adapter).putExtra("position", this.position);
    ProductAdapter.access$1000(this.adapter).putExtra("detailState", "FLASH");
    // The extras are added after the serializable entry so it is included; the request code 2 must
    // match the activity's result handling.
    ProductAdapter.access$1000(this.adapter).putExtras(ProductAdapter.access$1100(this.adapter));
    ((BaseSimpleActivity)ProductAdapter.access$900(this.adapter)).startActivityForResult(ProductAdapter.access$1000(this.adapter), 2);
  }
}
