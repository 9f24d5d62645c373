package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Opens the detail panel for a captured favourite experience, sending only the item.
 */
class FavouriteExpAdapter$1 implements View.OnClickListener {
    final FavouriteExpAdapter this$0;
    final ExperienceListPoJo val$item;

    FavouriteExpAdapter$1(FavouriteExpAdapter adapter, ExperienceListPoJo item) {
        this.this$0 = adapter;
        this.val$item = item;
    }

    public void onClick(View view) {
        Intent intent = new Intent(FavouriteExpAdapter.access$400(this.this$0), PanelHomeCircleDetail.class);
        intent.putExtra("ExperienceListItem", this.val$item);
        FavouriteExpAdapter.access$400(this.this$0).startActivity(intent);
    }
}
