package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.panel.PanelSendDemand;

import java.io.Serializable;

/**
 * Opens the demand panel for the selected item, carrying the cover image data and its position.
 */
class ElaborateAdapter$8 implements View.OnClickListener {
    final ElaborateAdapter this$0;
    final int val$position;

    ElaborateAdapter$8(ElaborateAdapter adapter, int position) {
        this.this$0 = adapter;
        this.val$position = position;
    }

    public void onClick(View view) {
        // Does nothing when no cover image data is present.
        if (ElaborateAdapter.access$2500(this.this$0).getData() != null) {
            Intent intent = new Intent(ElaborateAdapter.access$2400(this.this$0), PanelSendDemand.class);
            intent.putExtra("caverImage", ElaborateAdapter.access$2500(this.this$0).getData());
            intent.putExtra("selection", (Serializable) ElaborateAdapter.access$2200(this.this$0).get(this.val$position));
            intent.putExtra("imageId", ElaborateAdapter.access$2500(this.this$0).getPosition());
            // "type" is 2 when the selection already has an order and 1 otherwise.
            intent.putExtra("type", ((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).isHas_order() ? 2 : 1);
            ElaborateAdapter.access$2400(this.this$0).startActivity(intent);
        }
    }
}
