package com.norririx.norririx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norririx.norririx.R;
import com.norririx.norririx.entity.material.MaterialsPoJo;
import com.norririx.norririx.entity.material.SubPoJo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the material picker (demand_list): one name per row, either the materials (left list) or
 * the sub-materials of the picked material (right list).
 */
public class DemandAdapter extends BaseAdapter {
    private Context mContext;
    /** true: this adapter lists materials, false: sub-materials. */
    private boolean isMaterial;
    private List<MaterialsPoJo> materials = new ArrayList<MaterialsPoJo>();
    private List<SubPoJo> subs = new ArrayList<SubPoJo>();

    /**
     * The mode is fixed at construction, so the left and right lists each need their own instance.
     */
    public DemandAdapter(Context context, boolean isMaterial) {
        this.mContext = context;
        this.isMaterial = isMaterial;
    }

    /**
     * Replaces the material rows; the caller calls notifyDataSetChanged.
     */
    public void addMaterialItem(List<MaterialsPoJo> materialList) {
        // The old rows are cleared first, so a null list leaves the adapter empty before addAll
        // throws NullPointerException.
        materials.clear();
        materials.addAll(materialList);
    }

    /**
     * Replaces the sub-material rows with those of the newly picked material.
     */
    public void addSubItem(List<SubPoJo> subList) {
        subs.clear();
        subs.addAll(subList);
    }

    /**
     * Does not notify observers, so the caller calls notifyDataSetChanged.
     */
    public void clear() {
        materials.clear();
        subs.clear();
    }

    @Override
    public int getCount() {
        // Only the list for this adapter's mode counts. Rows held in the other list are ignored.
        return isMaterial ? materials.size() : subs.size();
    }

    /**
     * A MaterialsPoJo for the material list, a SubPoJo for the sub list.
     */
    @Override
    public Object getItem(int position) {
        return isMaterial ? materials.get(position) : subs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item_demand root must be a TextView, because both a recycled view and a newly
        // inflated one are cast to it.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) View.inflate(mContext, R.layout.item_demand, null);
        }
        textView.setText(isMaterial ? materials.get(position).getName() : subs.get(position).getName());
        return textView;
    }
}
