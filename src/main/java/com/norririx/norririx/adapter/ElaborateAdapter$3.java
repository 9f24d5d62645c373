package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.panel.PanelCommentList;

/**
 * Opens the comment list for the selected item, with plaza type fixed to "2".
 */
class ElaborateAdapter$3 implements View.OnClickListener {
    final ElaborateAdapter this$0;
    final int val$position;

    ElaborateAdapter$3(ElaborateAdapter adapter, int position) {
        this.this$0 = adapter;
        this.val$position = position;
    }

    public void onClick(View view) {
        Intent intent = new Intent(ElaborateAdapter.access$2400(this.this$0), PanelCommentList.class);
        // The id is read from the list at click time using the position captured when the listener
        // was built.
        intent.putExtra("subject_id", ((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getId());
        intent.putExtra("plaza_type", "2");
        ElaborateAdapter.access$2400(this.this$0).startActivity(intent);
    }
}
