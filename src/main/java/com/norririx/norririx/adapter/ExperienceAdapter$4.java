package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Opens the detail panel for a captured experience item without expecting a result.
 */
class ExperienceAdapter$4 implements View.OnClickListener {
    final ExperienceAdapter this$0;
    final ExperienceListPoJo val$item;
    final int val$position;

    ExperienceAdapter$4(ExperienceAdapter adapter, ExperienceListPoJo item, int position) {
        this.this$0 = adapter;
        this.val$item = item;
        this.val$position = position;
    }

    public void onClick(View view) {
        Intent intent = new Intent(ExperienceAdapter.access$1200(this.this$0), PanelHomeCircleDetail.class);
        intent.putExtra("ExperienceListItem", this.val$item);
        // "onlyTag" 2 here differs from the 0 sent by the selection list paths.
        intent.putExtra("onlyTag", 2);
        intent.putExtra("position", this.val$position);
        ExperienceAdapter.access$1200(this.this$0).startActivity(intent);
    }
}
