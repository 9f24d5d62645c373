/*
 * Handles a click on one address row. Depending on the adapter's click type, it either opens the
 * address editor for that row or returns the address to the calling screen and closes the host
 * activity.
 */
package com.norririx.norririx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.AddressPojo;
import com.norririx.norririx.panel.PanelUserPersonalAddress;

class AddressItemClickListener implements View.OnClickListener {
    final AddressPojo item;
    final int position;
    final AddressAdapter adapter;

    AddressItemClickListener(AddressAdapter addressAdapter, int position, AddressPojo item) {
        this.adapter = addressAdapter;
        this.position = position;
        this.item = item;
    }

    /**
     * Type 0 starts PanelUserPersonalAddress with request code 3, passing the row index as
     * "removeItem" and the address under "address". Type 1 sets result 2 with the address under
     * "addressPojo" and finishes. Any other type does nothing.
     */
    @Override
    public void onClick(View v) {
        //判断是用户地址列表Adapter还是订单中所选地址Adapter。
        if (adapter.getClickType() == 0) {
            Intent mIntent = new Intent(adapter.getContext(), PanelUserPersonalAddress.class);
            mIntent.putExtra("removeItem", position);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("address", item);
            mIntent.putExtras(mBundle);
            ((BaseSimpleActivity) adapter.getContext()).startActivityForResult(mIntent, 3);
        } else if (adapter.getClickType() == 1) {
            Intent mIntent = new Intent();
            mIntent.putExtra("addressPojo", item);
            ((BaseSimpleActivity) adapter.getContext()).setResult(2, mIntent);
            ((BaseSimpleActivity) adapter.getContext()).finish();
        }
    }
}
