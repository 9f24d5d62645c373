package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.panel.PanelCommentList;

/**
 * Opens the comment list with a plaza type chosen by the caller, unlike the fixed "2" used
 * elsewhere.
 */
class ElaborateAdapter$7 implements View.OnClickListener {
    final ElaborateAdapter this$0;
    final int val$position;
    /**
     * Captured when the listener is built, so later changes to the type do not affect an existing
     * listener.
     */
    final String val$plazaType;

    ElaborateAdapter$7(ElaborateAdapter adapter, int position, String plazaType) {
        this.this$0 = adapter;
        this.val$position = position;
        this.val$plazaType = plazaType;
    }

    public void onClick(View view) {
        Intent intent = new Intent(ElaborateAdapter.access$2400(this.this$0), PanelCommentList.class);
        intent.putExtra("subject_id", ((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getId());
        intent.putExtra("plaza_type", this.val$plazaType);
        ElaborateAdapter.access$2400(this.this$0).startActivity(intent);
    }
}
