package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.panel.PanelCommentList;

/**
 * Opens the comment list for a captured experience item, with plaza type "2".
 */
class ExperienceAdapter$2 implements View.OnClickListener {
    final ExperienceAdapter this$0;
    final ExperienceListPoJo val$item;

    ExperienceAdapter$2(ExperienceAdapter adapter, ExperienceListPoJo item) {
        this.this$0 = adapter;
        this.val$item = item;
    }

    public void onClick(View view) {
        Intent intent = new Intent(ExperienceAdapter.access$1200(this.this$0), PanelCommentList.class);
        intent.putExtra("subject_id", this.val$item.getId());
        intent.putExtra("plaza_type", "2");
        ExperienceAdapter.access$1200(this.this$0).startActivity(intent);
    }
}
