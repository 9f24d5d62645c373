/*
 * Opens PanelProductList for the tapped session, passing the session object as a serializable
 * extra together with type 0.
 */
package com.norririx.norririx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norririx.norririx.entity.session.CurrentSessionPoJo;
import com.norririx.norririx.panel.PanelProductList;

class CurrentSessionClickListener implements View.OnClickListener {
    final CurrentSessionPoJo item;
    final CurrentSessionAdapter adapter;

    CurrentSessionClickListener(CurrentSessionAdapter adapter, CurrentSessionPoJo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.getContext(), PanelProductList.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("currentSession", item);
        bundle.putInt("type", 0);
        // Both values go into one Bundle attached with putExtras, so they arrive as ordinary
        // intent extras under the keys "currentSession" and "type".
        intent.putExtras(bundle);
        adapter.getContext().startActivity(intent);
    }
}
