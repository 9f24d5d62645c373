package com.norririx.norririx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norririx.norririx.entity.session.CurrentSessionPoJo;
import com.norririx.norririx.panel.PanelProductList;

/**
 * Opens the product list for the tapped session.
 */
class CurrentSessionClickListener implements View.OnClickListener {
    final CurrentSessionPoJo item;
    final CurrentSessionAdapter adapter;

    CurrentSessionClickListener(CurrentSessionAdapter currentSessionAdpter, CurrentSessionPoJo item) {
        this.adapter = currentSessionAdpter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent(adapter.getContext(), PanelProductList.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("currentSession", item);
        // Type 0 tells PanelProductList that the list was opened from a session.
        mBundle.putInt("type", 0);
        mIntent.putExtras(mBundle);
        adapter.getContext().startActivity(mIntent);
    }
}
