/*
 * Shows one material demand. It takes either a serialized DemandPojo or a bare id from the intent,
 * fetches the demand from the server by that id, and fills the budget, description, label tags and
 * type tag from the reply. Tag ids and the material id in the reply become display text through
 * lookup maps kept in DataStorageManager.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.DemandPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;
import com.norririx.norririx.view.TagViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelMaterialDemandDetail extends BaseSimpleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // A passed DemandPojo wins over the "demandId" extra, but only its id is used, since the
        // shown data always comes from the fetch; with neither extra, a null id goes into the
        // request map.
        DemandPojo demand = (DemandPojo) intent.getSerializableExtra("demand");
        String demandId = intent.getStringExtra("demandId");
        if (demand != null) {
            demandId = demand.getId();
        }
        netWork(demandId);
    }

    private void netWork(String demandId) {
        String url = GlobalParams.GET_DEMAND_URL;
        Map<String, String> map = new HashMap<>();
        map.put("demand_id", demandId);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        JSONObject jsonObjectTemp = new JSONObject(jsonObject.toString());
                        int code = jsonObjectTemp.getInt("code");
                        String errdesc = jsonObjectTemp.getString("errdesc");
                        // A non-zero code or a network error leaves the view unfilled, with no
                        // message to the user; a reply that cannot be read says so.
                        if (code == 0) {
                            JSONObject temp = jsonObjectTemp.getJSONObject("result");
                            // Gson turns the result object into a DemandPojo, and the view is
                            // filled only after this succeeds.
                            DemandPojo item = GsonUtils.getInstance().jsonToObject(temp.toString(), DemandPojo.class);
                            initView(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((BaseSimpleActivity) mContext).showDialog("网络错误, 请重试", false);
                    }
                }
            }
        };
        // Network errors are ignored, leaving the screen unfilled.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };
        Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, map);
        queue.add(request);
    }

    private TextView mTvBudget;
    private TextView mTvDescription;
    private TagViewGroup mTagLabel;
    private TagViewGroup mTagType;


    /**
     * Looks up the views on each reply, so it needs the layout from getMainView to be in place.
     */
    private void initView(DemandPojo item) {
        DataStorageManager mDataStorageManager = DataStorageManager.getInstance();
        mTvBudget = (TextView) findViewById(R.id.demand_tv_budget);
        mTvDescription = (TextView) findViewById(R.id.demand_tv_description);
        mTagLabel = (TagViewGroup) findViewById(R.id.demand_tag_label);
        mTagType = (TagViewGroup) findViewById(R.id.demand_tag_type);
        // The price goes through Constant.formatPrice, gets a yuan sign in front and the word for
        // "about" after it.
        mTvBudget.setText("￥" + Constant.formatPrice(item.getPrice()) + "左右");
        mTvDescription.setText(item.getComment());
        // Tag ids arrive comma-separated and map to labels through getMaterialTags(). Example:
        // "3,7" gives two tag views. An empty string splits to one empty element, so one empty
        // view is added and the group is then made invisible, which keeps its space in the layout.
        String[] tag = item.getTags().split(",");
        mTagLabel.removeAllViews();
        for (int i = 0; i < tag.length; i++) {
            View view = View.inflate(mContext, R.layout.material_tag_item, null);
            TextView mTvLabel = (TextView) view.findViewById(R.id.tag_item);
            mTvLabel.setText(mDataStorageManager.getMaterialTags().get(tag[i]));
            mTagLabel.addView(view);
        }
        if (tag.length == 1 && tag[0].length() == 0) {
            mTagLabel.setVisibility(View.INVISIBLE);
        }
        // The type is a single tag styled as checked, labelled by looking up the material id in
        // getMaterialSub().
        View subView = View.inflate(mContext, R.layout.material_tag_item, null);
        String type = mDataStorageManager.getMaterialSub().get(item.getMaterial_id());
        TextView mTvType = (TextView) subView.findViewById(R.id.tag_item);
        mTvType.setTextColor(getResources().getColor(R.color.white));
        mTvType.setBackgroundResource(R.drawable.shape_tag_checked);
        mTvType.setText(type);
        mTagType.addView(subView);

    }

    @Override
    public View getMainView() {
        return View.inflate(mContext, R.layout.panel_material_demand, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return R.drawable.nav_back;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        return 0;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return R.string.material_demand_detail;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition is overridden right after finish() so this exit plays the
                // right-in/right-out animation.
                PanelMaterialDemandDetail.this.finish();
                overridePendingTransition(
                        R.anim.right_in, R.anim.right_out);
            }
        };
    }

    @Override
    public View.OnClickListener setRightOnClickListener() {
        return null;
    }
}
