package com.norririx.norririx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norririx.norririx.R;
import com.norririx.norririx.entity.AddressPojo;
import com.norririx.norririx.entity.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the address list in PanelUserPersonalModify. Click type 0 (edit) opens a row in the
 * address editor, type 1 (select) hands the row back to the order screen; see
 * AddressItemClickListener. In select mode the address the order screen came with is ticked.
 */
public class AddressAdapter extends BaseAdapter {
    private Context mContext;
    private List<AddressPojo> addresses;
    /**
     * Stays 0 (edit) until setClickType is called. Only 1 (select) ever draws the tick.
     */
    private int clickType;
    private AddressPojo addressItem;

    public AddressAdapter(Context context) {
        this.mContext = context;
        this.addresses = new ArrayList<AddressPojo>();
    }

    public Context getContext() {
        return mContext;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public int getClickType() {
        return clickType;
    }

    /** The address the order screen passed in (null when opened from the user settings). */
    public void setAddressItem(AddressPojo addressPojo) {
        this.addressItem = addressPojo;
    }

    /**
     * The address to give back when the list is left without a pick: the passed-in one as the
     * list now holds it, or the first row when it is no longer in the list.
     */
    public AddressPojo getAddressItem() {
        // Rows are matched by id only. A row whose id is null never matches, and nothing matches
        // when the passed-in address has a null id. The instance returned is the list's own, so it
        // carries any edits made since the address was passed in.
        if (addressItem != null) {
            for (AddressPojo address : addresses) {
                if (address.getId() != null && address.getId().equals(addressItem.getId())) {
                    return address;
                }
            }
        }
        // Returns null for an empty list. Otherwise it returns the first row, also when no address
        // was passed in.
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /**
     * Neither addItem nor removeItem notifies observers, so the caller calls notifyDataSetChanged.
     */
    public void addItem(AddressPojo addressPojo) {
        addresses.add(addressPojo);
    }

    /**
     * A position outside 0..getCount()-1 throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        addresses.remove(position);
    }

    public void clearItem() {
        addresses.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    /**
     * The position serves as the id, so ids shift when a row above is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_address, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_address_name);
            holder.mobile = (TextView) convertView.findViewById(R.id.item_address_mobile);
            holder.address = (TextView) convertView.findViewById(R.id.item_address_address);
            holder.check = (ImageView) convertView.findViewById(R.id.item_address_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddressPojo item = addresses.get(position);
        holder.name.setText(item.getReceiver_name());
        holder.mobile.setText(item.getMobile());
        Location location = item.getLocation();
        // Region parts and street address are joined with no separator, and nulls are dropped. For
        // example, state "A", city "B", district null and address "D" show as "ABD".
        String region = "";
        if (location != null) {
            region = nonNull(location.getState()) + nonNull(location.getCity()) + nonNull(location.getDistrict());
        }
        holder.address.setText(region + nonNull(item.getAddress()));
        // Uses the same id rule as getAddressItem. In edit mode no row is ticked, even when an
        // address was passed in.
        boolean chosen = clickType == 1 && addressItem != null && item.getId() != null
                && item.getId().equals(addressItem.getId());
        // INVISIBLE, not GONE, keeps the tick's space in the row layout.
        holder.check.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on every bind, so a recycled row never keeps the position and item
        // of the row it showed before.
        convertView.setOnClickListener(new AddressItemClickListener(this, position, item));
        return convertView;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static class ViewHolder {
        TextView name;
        TextView mobile;
        TextView address;
        ImageView check;
    }
}
