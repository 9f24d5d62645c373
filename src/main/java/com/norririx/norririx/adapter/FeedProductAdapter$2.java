package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelProductDetail;

/**
 * Opens product detail in recommend mode for the captured product.
 */
class FeedProductAdapter$2 implements View.OnClickListener {
    final FeedProductAdapter this$0;
    final ProductPojo val$item;
    final int val$position;

    FeedProductAdapter$2(FeedProductAdapter adapter, ProductPojo item, int position) {
        this.this$0 = adapter;
        this.val$item = item;
        this.val$position = position;
    }

    public void onClick(View view) {
        Intent intent = new Intent(FeedProductAdapter.access$800(this.this$0), PanelProductDetail.class);
        intent.putExtra("recommendProduct", this.val$item);
        // "RECOMMEND" selects the detail state, and the position is passed with it.
        intent.putExtra("detailState", "RECOMMEND");
        intent.putExtra("position", this.val$position);
        FeedProductAdapter.access$800(this.this$0).startActivity(intent);
    }
}
