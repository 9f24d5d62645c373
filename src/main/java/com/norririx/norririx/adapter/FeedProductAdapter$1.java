package com.norririx.norririx.adapter;

import android.view.View;

import com.norririx.norririx.entity.product.ProductPojo;

/**
 * Toggles the captured product's favourite flag locally.
 */
class FeedProductAdapter$1 implements View.OnClickListener {
    final FeedProductAdapter this$0;
    final ProductPojo val$item;

    FeedProductAdapter$1(FeedProductAdapter adapter, ProductPojo item) {
        this.this$0 = adapter;
        this.val$item = item;
    }

    public void onClick(View view) {
        // Toggle the favourite flag between 0 and 1
        if (this.val$item.getIs_favourite() == 0) {
            this.val$item.setIs_favourite(1);
            return;
        }
        this.val$item.setIs_favourite(0);
    }
}
