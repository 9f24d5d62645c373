/*
 * Runs a two-step screen for posting a demand: step one lays out material chips from the stored
 * material list and its hot list, and step two shows the chosen material, its tags, and price and
 * comment fields, then posts them. Chip clicks write the chosen ids into demandItem, and Next is
 * enabled only once a choice is complete. Pressing Next reads demandItem to fill step two and
 * resets materialTagIds, which tag clicks then toggle. Sending checks the price, builds a request
 * map and queues it; the reply either closes the screen or restores the Send button. The back key,
 * back button and close button move between the steps or leave the screen.
 */
package com.norririx.norririx.panel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.material.MaterialResultPojo;
import com.norririx.norririx.entity.material.MaterialsPoJo;
import com.norririx.norririx.entity.material.SubPoJo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, queue, title_center_textView and title_left_imageButton are not declared here, so they
 * are inherited from the superclass chain.
 */
public class PanelMaterialList extends BaseSimpleActivity {

	/**
	 * Leads from step one to step two; it stays disabled until demandItem holds a complete choice,
	 * and switchButton swaps it with mBtnSend.
	 */
	private Button mBtnNext;
	private LinearLayout mLlHotMaterial;
	private LinearLayout mLlMaterialAll;
	private LinearLayout mLlOne;// 选择材质
	private LinearLayout mLlTwo;// 发布需求
	/**
	 * Index 0 holds the chosen material or hot-list id and index 1, when present, the chosen
	 * sub-material id; the click handlers keep the size at most two.
	 */
	private List<String> demandItem; // 发布需求，提交父级材质id和 子集材质id
	private Button mBtnSend;// 确认发布按钮
	private EditText mEtPrice;
	private EditText mEtComment;
	/**
	 * Sent unchanged as the request's type field.
	 */
	private String demandType = "0";
	/**
	 * Null until Next is first pressed, then replaced with an empty map on each press;
	 * isThereTagId toggles entries whose key and value are both the tag id.
	 */
	private Map<String, String> materialTagIds;// 存放选中的标签id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first: it creates demandItem and finds the views that initData and the
		// listeners use.
		initView();
		mBtnNext.setEnabled(false);
		// The chip rows wrap at the screen width.
		DataStorageManager.getInstance().setMeasuredWidth(DataStorageManager.getInstance().getScreenWidth(mContext));
		// The width must be stored before this call, because initData wraps chip rows against it.
		initData(DataStorageManager.getInstance().getMaterialList());
		operation();
	}

	/**
	 * Installs the Next handler, which rebuilds step two from demandItem on each press.
	 */
	private void operation() {
		if (mBtnNext.getLinksClickable()) {
			mBtnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLlTwo.setVisibility(View.VISIBLE);
					mLlOne.setVisibility(View.GONE);
					// A fresh map drops tag choices from any earlier visit to step two.
					materialTagIds = new HashMap<String, String>();
					switchButton();
					title_center_textView.setText("第二步：发布需求");
					// Showing the back button marks step two; isBack reads this visibility to tell
					// the steps apart.
					title_left_imageButton.setVisibility(View.VISIBLE);
					DataStorageManager dataStorageManager = DataStorageManager
							.getInstance();
					FlowLayout mTagType = ((FlowLayout) findViewById(R.id.two_ll_type)); // 需求选中显示
					mTagType.removeAllViews();
					TextView mTvType = textView();// 材质名
					unchecked(mTvType);
					final String  demandMaterialId;
					String material = null;
					String sub = null;
					//更新标签
					SubPoJo materSubItem;
					// One id means a material without subs, or a hot-list id with no material
					// entry; the name comes from the material map, or from the sub map when that
					// lookup gives null.
					if(demandItem .size() == 1){
						material = demandItem.get(0);
						material = dataStorageManager.getMaterial().get(material);
						 // A non-null sub item supplies the tags; otherwise addTag falls back to
						 // the tags of the material found by this id.
						 materSubItem = dataStorageManager
								.getMaterSubItem(demandItem.get(0));
						addTag(dataStorageManager, materSubItem,demandItem.get(0));
						
						 String materialSub = dataStorageManager.getMaterialSub().get(
								 demandItem.get(0));

						if (dataStorageManager.getMaterial().get(demandItem.get(0)) == null)
							material = materialSub;
					
						demandMaterialId = demandItem.get(0);
					}else {
						// With two ids, the sub item's tags are shown, and the sub id is the one
						// posted.
						material = demandItem.get(0);
						sub = demandItem.get(1);
						
						materSubItem = dataStorageManager
								.getMaterSubItem(demandItem.get(1));
						addTag(dataStorageManager, materSubItem,demandItem.get(0));
						
						 material = dataStorageManager.getMaterial().get(
								demandItem.get(0));
						 sub = dataStorageManager.getMaterialSub().get(
								demandItem.get(1));
				
						demandMaterialId = demandItem.get(1);
						
					}
				
					//添加材质
					if (sub != null)
						material = material + "-" + sub;
					// With a sub, the chip joins parent and sub names with a dash, so names A and
					// B give A-B.
					mTvType.setText(material);
					mTagType.addView(mTvType);
				
					// Both fields are cleared on each visit, so going back to step one and
					// returning discards earlier input.
					mEtPrice = (EditText) findViewById(R.id.two_et_price);
					mEtPrice.setText("");
					mEtComment = (EditText) findViewById(R.id.two_et_comment);
					mEtComment.setText("");
				
					 
					// Each Next press replaces this listener, so Send always posts the id captured
					// by the latest press.
					mBtnSend.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Send is disabled and relabelled while the request is pending;
							// sendDemand restores it on a bad price, an error code or a network
							// error.
							mBtnSend.setText("发布需求中..");
							mBtnSend.setBackgroundResource(R.drawable.circle_pink);
							mBtnSend.setClickable(false);
							if (mLlTwo.getVisibility() == View.VISIBLE) {
								sendDemand(demandMaterialId,mEtPrice,mEtComment);
							}
						}

					});

				}
			});
		}
	}

	/**
	 * Lays out one chip per material in width-limited rows, then does the same for hot materials.
	 * Each row is an inflated adapter_material_item whose llitem holds the chips and whose
	 * material_tag FlowLayout holds the sub chips opened from that row.
	 */
	private void initData(MaterialResultPojo materialResultPojo) {
		final DataStorageManager dataStorageManager = DataStorageManager
				.getInstance();
		final List<MaterialsPoJo> materials = materialResultPojo.getMaterials();
		View materialView = View.inflate(mContext, R.layout.adapter_material_item,
				null);
		LinearLayout mLlItem = ((LinearLayout) materialView
				.findViewById(R.id.llitem));
		mLlMaterialAll.addView(materialView);
		 // Running width of the current row; it resets when a new row starts.
		 int childAllWidth = 0;
		for (int i = 0; i < materials.size(); i++) {
			final MaterialsPoJo material = materials.get(i);

			final TextView mTvMaterial = textView();
			mTvMaterial.setText(material.getName());
			// measure(0,0) passes unspecified specs, so the chip reports the natural width of its
			// text.
			mTvMaterial.measure(0,0);
		 	childAllWidth  +=mTvMaterial.getPaddingLeft() + mTvMaterial.getPaddingRight();
			childAllWidth  +=mTvMaterial.getMeasuredWidth();
			// 当前行的视图，子材质显示在这一行的标签区
			final View replicaMaterialView = materialView;
			
			mTvMaterial.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
					// Every click starts a fresh choice: Next is disabled, the ids are cleared,
					// and all chips are reset with sub rows hidden before this chip is marked.
					mBtnNext.setEnabled(false);
					demandItem.clear();
					goneView();
					
					// unchecked disables the chip, and a disabled View delivers no clicks, so the
					// chosen chip ignores taps until goneView re-enables it.
					unchecked(mTvMaterial);
					// The sub row sits in the same row view as this chip, so its subs open
					// directly under that row.
					final FlowLayout  subRow = ((FlowLayout) replicaMaterialView
							.findViewById(R.id.material_tag));
					demandItem.add(material.getId());
					
				// A material with no subs is a complete choice by itself.
				if (material.getSub() == null) {
						mBtnNext.setBackgroundResource(R.drawable.circle_red);
						mBtnNext.setEnabled(true);
						subRow.setVisibility(View.GONE);
				}else{
					subRow.removeAllViews();
						
					if(subRow.getVisibility()  == View.GONE){
						for (int j = 0; j < material.getSub().size(); j++) {
							final SubPoJo sub = material.getSub().get(j);
							final TextView mTvMaterialSub = textView();
							mTvMaterialSub.setText(sub.getName());
							mTvMaterialSub
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Resets only the sub chips, so the parent chip stays
											// marked.
											goneTextView();
											// Drops any earlier sub, so index 1 always holds the
											// latest sub id.
											if (demandItem.size() == 2) {
												demandItem.remove(1);
											}
											unchecked(mTvMaterialSub);
											demandItem.add(sub.getId());
											mBtnNext.setEnabled(true);
											mBtnNext.setBackgroundResource(R.drawable.circle_red);
										}
									});

							subRow.addView(mTvMaterialSub);
						}
						subRow.setVisibility(View.VISIBLE);
					}else{
						tagSelected(mTvMaterial);
						subRow.setVisibility(View.GONE);
					}
				}
				}
			});
			 	mLlItem.addView(mTvMaterial);
				// The row breaks after the chip is added, once the running width plus 100 passes
				// the stored width. With a width of 1080, a total of 1000 gives 1100, so the chip
				// just added stays and the next one starts a new row.
				if (childAllWidth + 100  > DataStorageManager.getInstance()
						.getMeasuredWidth()) {
					childAllWidth  = 0;
					materialView = View.inflate(mContext, R.layout.adapter_material_item,
							null);
					 mLlItem = ((LinearLayout) materialView
							.findViewById(R.id.llitem));
					mLlMaterialAll.addView(materialView);
				}
		
		}

		/**
		 * 热门材质
		 */
		List<String> hotMaterials = materialResultPojo.getHot_materials();
	 // Hot materials arrive as ids; they get the same row layout, built inside mLlHotMaterial.
	 View replicaHotMaterialView
			 = View.inflate(mContext, R.layout.adapter_material_item,
				null);
		LinearLayout mLlHotItem = ((LinearLayout) replicaHotMaterialView
				.findViewById(R.id.llitem));
		mLlHotMaterial.addView(replicaHotMaterialView);
		int childHotWidth = 0;
		for (int i = 0; i < hotMaterials.size(); i++) {
			final String materialId = hotMaterials.get(i);

			final TextView mTvMaterial = textView();
			// A hot id with no material entry is treated as a sub id: its name comes from the sub
			// map, and a click completes the choice with that single id.
			final MaterialsPoJo materialItem = dataStorageManager.getMaterialItem(materialId);
			String hotMaterialValue;
			 
			if(materialItem == null ){
				hotMaterialValue = dataStorageManager.getMaterialSub().get(materialId);
				
				mTvMaterial.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						demandItem.clear();
						goneView();
						unchecked(mTvMaterial);
						demandItem.add(materialId);
						mBtnNext.setEnabled(true);
						mBtnNext.setBackgroundResource(R.drawable.circle_red);
					}
				});
			}else{
				// 当前行的视图，子材质显示在这一行的标签区
				final View hotItemView = replicaHotMaterialView;
				hotMaterialValue = materialItem.getName();

    				// Otherwise the chip acts like one in the full list, opening its subs in this
    				// hot row.
    				mTvMaterial.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(View v) {
    						mBtnNext.setEnabled(false);
    						demandItem.clear();
							goneView();
							demandItem.add(materialItem.getId());
    						final FlowLayout  subRow = ((FlowLayout) hotItemView
    								.findViewById(R.id.material_tag));
    						unchecked(mTvMaterial);
    						
    						if (materialItem.getSub() == null) {
    							mBtnNext.setEnabled(true);
    							mBtnNext.setBackgroundResource(R.drawable.circle_red);
    							subRow.setVisibility(View.GONE);
    					}else{
    						subRow.removeAllViews();
    							
    						if(subRow.getVisibility()  == View.GONE){
    							for (int j = 0; j < materialItem.getSub().size(); j++) {
    								final SubPoJo sub = materialItem.getSub().get(j);
    								final TextView mTvMaterialSub = textView();
    								mTvMaterialSub.setText(sub.getName());
    								mTvMaterialSub
    										.setOnClickListener(new View.OnClickListener() {

    											@Override
    											public void onClick(View v) {
    												goneTextView();
    												if (demandItem.size() == 2) {
    													demandItem.remove(1);
    												}
    												unchecked(mTvMaterialSub);
    												demandItem.add(sub.getId());
    												mBtnNext.setEnabled(true);
    												mBtnNext.setBackgroundResource(R.drawable.circle_red);
    											}
    										});

    								subRow.addView(mTvMaterialSub);
    							}
    							subRow.setVisibility(View.VISIBLE);
    						}else{
    							tagSelected(mTvMaterial);
    							subRow.setVisibility(View.GONE);
    						}
    					}
    					}
    				});
			}

				 // Text is set here, after either branch has chosen the label, so measuring sees
				 // the final text.
				 mTvMaterial.setText(hotMaterialValue);
				mTvMaterial.measure(0,0);
				childHotWidth  +=mTvMaterial.getMeasuredWidth();
				
				childHotWidth  +=mTvMaterial.getPaddingLeft() + mTvMaterial.getPaddingRight();
				
				mLlHotItem.addView(mTvMaterial);
				
				if (childHotWidth + 100  > DataStorageManager.getInstance()
						.getMeasuredWidth()) {
					childHotWidth  = 0;
					replicaHotMaterialView = View.inflate(mContext, R.layout.adapter_material_item,
							null);
					 mLlHotItem = ((LinearLayout) replicaHotMaterialView
							.findViewById(R.id.llitem));
					mLlHotMaterial.addView(replicaHotMaterialView);
				}
			}

    	}

	/**
	 * Returns a chip to its enabled state with black text; the reset helpers call it on every chip
	 * they clear.
	 */
	public void tagSelected(TextView textView) {
		textView.setEnabled(true);
		textView.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Marks the chosen chip by disabling it and turning its text white.
	 */
	public void unchecked(TextView textView) {
		textView.setEnabled(false);
		textView.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Resets the sub chips in every visible sub row of both lists, leaving parent chips and row
	 * visibility unchanged.
	 */
	private void goneTextView() {
		
		for (int j = 0; j < mLlMaterialAll.getChildCount(); j++) {
			LinearLayout view = (LinearLayout) mLlMaterialAll
					.getChildAt(j);
			// Each child of the two containers is an inflated adapter_material_item, which these
			// casts rely on.
			FlowLayout views = ((FlowLayout) view.findViewById(R.id.material_tag));
			if (views.getVisibility() ==  View.VISIBLE) {
				for (int i = 0; i < views.getChildCount(); i++) {
					tagSelected((TextView)views.getChildAt(i));
				}
			}
		}
		
		for (int j = 0; j < mLlHotMaterial.getChildCount(); j++) {
			LinearLayout view = (LinearLayout) mLlHotMaterial
					.getChildAt(j);
			FlowLayout views = ((FlowLayout) view.findViewById(R.id.material_tag));
			if (views.getVisibility() ==  View.VISIBLE) {
				for (int i = 0; i < views.getChildCount(); i++) {
					tagSelected((TextView)views.getChildAt(i));
				}
			}
		}
	}

	/**
	 * Clears every selection in both lists: Next turns pink, parent chips and visible sub chips
	 * are reset, and all sub rows are hidden.
	 */
	private void goneView() {
		mBtnNext.setBackgroundResource(R.drawable.circle_pink);
		for (int j = 0; j < mLlMaterialAll.getChildCount(); j++) {
			LinearLayout view = (LinearLayout) mLlMaterialAll
					.getChildAt(j);
			LinearLayout mLlAll  = ((LinearLayout) view.findViewById(R.id.llitem));
		
			
			for (int k = 0; k < mLlAll.getChildCount(); k++) {
				tagSelected((TextView)mLlAll.getChildAt(k));
			}

			FlowLayout views = ((FlowLayout) view.findViewById(R.id.material_tag));
			if (views.getVisibility() ==  View.VISIBLE) {
				for (int i = 0; i < views.getChildCount(); i++) {
					tagSelected((TextView)views.getChildAt(i));
				}
			}

			// Hidden only after the reset, so the visibility check above still finds rows that
			// were open.
			view.findViewById(R.id.material_tag).setVisibility(View.GONE);
		}
		
		for (int j = 0; j < mLlHotMaterial.getChildCount(); j++) {
			LinearLayout view = (LinearLayout) mLlHotMaterial
					.getChildAt(j);
			LinearLayout mLlAll  = ((LinearLayout) view.findViewById(R.id.llitem));
		
			
			for (int k = 0; k < mLlAll.getChildCount(); k++) {
				tagSelected((TextView)mLlAll.getChildAt(k));
			}

			FlowLayout views = ((FlowLayout) view.findViewById(R.id.material_tag));
			if (views.getVisibility() ==  View.VISIBLE) {
				for (int i = 0; i < views.getChildCount(); i++) {
					tagSelected((TextView)views.getChildAt(i));
				}
			}

			view.findViewById(R.id.material_tag).setVisibility(View.GONE);
		}
		
			
		}
	

	/**
	 * Inflates a fresh tag_item chip with wrap-content size and pixel margins of 10 above and
	 * below and 20 on the right; every chip in both steps comes from here.
	 */
	private TextView textView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 10, 20, 10);
		TextView textView = (TextView) View.inflate(mContext,
				R.layout.tag_item, null);
		textView.setLayoutParams(lp);
		return textView;
	}

	/**
	 * Puts the screen in step one: step two is hidden and the back button is invisible, which is
	 * the state isBack checks.
	 */
	private void initView() {
		demandItem = new ArrayList<String>();
		mBtnNext = (Button) findViewById(R.id.material_btn_next);
		mBtnSend = (Button) findViewById(R.id.material_btn_send);
		mLlMaterialAll = (LinearLayout) findViewById(R.id.material_ll_all);
		mLlHotMaterial = (LinearLayout) findViewById(R.id.material_ll_hot);
		mLlOne = (LinearLayout) findViewById(R.id.material_ll_one);
		mLlTwo = (LinearLayout) findViewById(R.id.material_ll_two);
		mLlTwo.setVisibility(View.GONE);
		title_left_imageButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 切换按钮
	 */
	private void switchButton() {
		// Swaps which of Next and Send is visible; if neither is visible, nothing changes.
		if (mBtnNext.getVisibility() == View.VISIBLE) {
			mBtnSend.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.GONE);
		} else if (mBtnSend.getVisibility() == View.VISIBLE) {
			mBtnSend.setVisibility(View.GONE);
			mBtnNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发布需求
	 */
	private void sendDemand(String materialId ,EditText mEtPrice ,EditText mEtComment) {
		// Called only from the Send button, after a Next press has created materialTagIds.
		String priceStr = mEtPrice.getText().toString();
		String comment = mEtComment.getText().toString();
		// Blank or whitespace-only input, and text that is not a number (such as a lone "."), is
		// rejected before parsing.
		if (priceStr.trim().equals("") || !priceStr.trim().matches("\\d+\\.?\\d*|\\.\\d+") || Float.valueOf(priceStr) <= 0) {
			// The checks short-circuit, so Float.valueOf only sees text that matched the pattern,
			// and it then rejects zero values such as 0 or 0.00. Any rejection restores Send's
			// label, clickability and background for a retry.
			Toast.makeText(mContext, "您输入的价格有误", Toast.LENGTH_SHORT).show();
			mBtnSend.setText("发布需求");
			mBtnSend.setClickable(true);
			mBtnSend.setBackgroundResource(R.drawable.btn_red_bright_selecter);
			return;
		}

		String url = GlobalParams.PRODUCT_NEW_DEMAND;
		// 装标签ID
		String tagIds = "";
		// Joins the selected tag ids with commas in the map's iteration order, so ids 3 and 7 give
		// "3,7"; with no tags the field is an empty string.
		int point = 0;
		for (String key : materialTagIds.keySet()) {
			if (point > 0) {
				tagIds += ",";
			}
			tagIds += key;
			point++;
		}

		// The entered price is sent in whole cents: "12.5" becomes "1250", and "19.99" becomes
		// "1999".
		String price = String.valueOf(Math.round(Double.valueOf(priceStr) * 100));
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("tags", tagIds);
		map.put("material", materialId);
		
		map.put("price", price);
		map.put("comment", comment);
		map.put("type", demandType);
		

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				if (arg0 != null) {
					JSONObject dataJSONObject;
					try {
						dataJSONObject = new JSONObject(arg0.toString());
						// Code 0 flags the home list for refresh and closes the screen; any other
						// code restores Send. The reply's errdesc is shown either way.
						int code = dataJSONObject.getInt("code");
						String errdesc = dataJSONObject.getString("errdesc");
						if (code == 0) {
							DataStorageManager.getInstance()
									.setHomeDemantCount(1);// 发布需求成功 需求列表刷新
							DataStorageManager.getInstance()
									.setRefreshHome(true);
							finish();
							overridePendingTransition(R.anim.bottom_in,
									R.anim.bottom_out);
							dataJSONObject.getJSONArray("result");//返回需求详细
							
						}else{
							mBtnSend.setText("发布需求");
							mBtnSend.setClickable(true);
							mBtnSend.setBackgroundResource(R.drawable.btn_red_bright_selecter);
						}
						Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				}
			}

		};

		// A network failure restores Send so the post can be retried.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
				
				mBtnSend.setText("发布需求");
				mBtnSend.setClickable(true);
				mBtnSend.setBackgroundResource(R.drawable.btn_red_bright_selecter);
			}
		};

		// The request goes on the inherited queue, and the listeners above run when it completes.
		NetReqManager manager = new NetReqManager(mContext, url, listener,
				errorListener, map);
		queue.add(manager);
	}

	/**
	 * 标签被选中和取消
	 * 
	 * @param tagId
	 */
	public boolean isThereTagId(String tagId) {
		// Toggles a tag id: returns false when the id was absent and is now added, and true when
		// it was present and is now removed.
		boolean b;
		if (materialTagIds.get(tagId) == null) {
			materialTagIds.put(tagId, tagId);
			b = false;
		} else {
			materialTagIds.remove(tagId);
			b = true;
		}
		return b;

	}

	/**
	 * 显示材质对应的标签
	 * 
	 * @param dataStorageManager
	 * @param materSubItem
	 */
	public void addTag(DataStorageManager dataStorageManager,
			SubPoJo materSubItem,String materialId) {
		// Fills step two's tag row with one chip per tag id. The ids come from the sub item when
		// one is given, otherwise from the material found by materialId, and each label is the tag
		// name looked up by id.
		List<String> tags = null;
		if (materSubItem != null)
			tags = materSubItem.getTags();
		else {
			MaterialsPoJo materialItem = dataStorageManager.getMaterialItem(materialId);
			tags = materialItem.getTags();// 标签ID
		}

		FlowLayout tagView = ((FlowLayout) findViewById(R.id.two_ll_tag));
		tagView.removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			final TextView textView = textView();
			textView.setText(dataStorageManager.getMaterialTags()
					.get(tags.get(i)));// 通过ID获取标签名
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Maps the shown name back to an id and toggles it: a newly added id turns the
					// chip red with white text, and a removed one turns it white with black text.
					String tagId = DataStorageManager.getInstance()
							.getMaterTagId(textView.getText().toString());
					if (!isThereTagId(tagId)) {
						textView.setBackgroundResource(R.drawable.shape_edittext_red);
						textView.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						textView.setBackgroundResource(R.drawable.shape_edittext_white);
						textView.setTextColor(getResources().getColor(
								R.color.black));
					}
				}
			});
			tagView.addView(textView);
		}
	}

	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_material, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_back;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return R.drawable.nav_close;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.material_one;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constant.hidSoftInput(mEtPrice);
				Constant.hidSoftInput(mEtComment);
				isBack();
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // Handles only the first back press: at step one the screen closes with the slide
    	 // animation, and at step two isBack returns to step one instead. False is returned on
    	 // every path.
    	 if (keyCode == KeyEvent.KEYCODE_BACK &&
                 event.getRepeatCount() == 0) {
        	 if(isBack()){
        		 finish();
    				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        	 }else{
        		 return false;
        	 }
        	 
         }
		return false;
	}
	/**
	 * Step one is detected by the back button being invisible, read before any change. A call from
	 * step two therefore returns false even though it switches to step one and hides the button.
	 */
	private boolean isBack(){
		boolean isBack = false;
		if(title_left_imageButton.getVisibility() == View.INVISIBLE)
			isBack = true;
    	if(mLlOne.getVisibility() != View.VISIBLE ){
    		switchButton();
			mLlTwo.setVisibility(View.GONE);
			mLlOne.setVisibility(View.VISIBLE);
			title_center_textView.setText(R.string.material_one);
			title_left_imageButton.setVisibility(View.INVISIBLE);
    	 }
		return isBack;
	}
	@Override
	public View.OnClickListener setRightOnClickListener() {
		// The close button leaves from either step without passing back through step one.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		};
	}

	@Override
	protected int startAnimation() {
		return 0;
	}

}
