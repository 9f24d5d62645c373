/*
 * Screen for writing and sending a purchase request for an item that arrives in the intent, either
 * as a shown cover image or as a feed entry. initData fills the form from the intent extras and
 * from the material, sub and tag name maps held by DataStorageManager. Full-screen dialogs then
 * let the user pick a material and sub, a tag, a gender and a seller scope, and each pick writes
 * to shared fields such as materialId, tagId, specKey, sex and seller. The send button reads those
 * fields into a parameter map and posts it through the Volley queue to one of two URLs, chosen by
 * type. A Handler closes dialogs 300 ms after a pick and finishes the screen 1 s after a
 * successful send.
 */
package com.norririx.norririx.panel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.DemandAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.material.MaterialResultPojo;
import com.norririx.norririx.entity.material.MaterialsPoJo;
import com.norririx.norririx.entity.material.SubPoJo;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.LogHelper;
import com.norririx.norririx.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelSendDemand extends BaseSimpleActivity implements OnClickListener {
	/**
	 * The three input fields whose soft keyboard hidSoftInputAll hides before every click is
	 * handled.
	 */
	private List<EditText> mEdittextViews;
	/**
	 * Both lists sit inside the material dialog; the sub list is filled only after a material that
	 * has subs is chosen.
	 */
	private ListView mLvMaterial;
	private ListView mLvSub;
	/** 材质列表 */
	private DemandAdapter materialAdapter;
	/** 材质对话框 */
	private Dialog materialDiaLog;

	/** 材质选择对话框 */
	private RelativeLayout mBtnMaterial;
	/** 相似标签选择对话框 */
	private RelativeLayout mBtnTag;
	/** 单位名称 */
	private RelativeLayout mBtnTagType;
	/** 标签对话框 */
	private Dialog tagDialog;
	/** 提交内容 */
	private Button mBtnSend;
	/** 描述 */
	private EditText mEtDescribe;
	/** 图片类型 */
	private LinearLayout mLlType;
	/** 价格 */
	private EditText mEtPrice;

	/** 单位 */
	private EditText mEtUnit;
	/** 图片 */
	private ImageView mIvImage;
	/** 类别 */
	private TextView mTvMaterials;
	/** 相似标签 */
	private TextView mTvTag;
	/** 内容类型 */
	private TextView mTvContentType;
	/** 性别 */
	private TextView mTvSex;
	/** 单位名称 */
	private TextView mTvTagType;
	/** 性别类别 */
	private TextView mTvAny;
	/** 性别女 */
	private TextView mTvGirl;
	/** 性别男 */
	private TextView mTvMan;
	/** 单位类别 */
	private TextView mTvUnit;
	/** 性别dialog */
	private Dialog sexDiaLog;
	/** 标签布局 */
	private FlowLayout mFlowLayout;
	/** 只发给最佳商家 */
	private LinearLayout mLlBestSeller;
	/** 发给所有商家 */
	private LinearLayout mLlAllSellers;
	/** 单选样式 */
	private ImageView mIvBestSeller;
	/** 单选样式 */
	private ImageView mIvAllSellers;
	/** 0时走发现页求购, 否则走展示页求购 */
	private int type;
	/**
	 * The material last tapped in the list; initTag reads its tags whenever no sub has been
	 * picked.
	 */
	private MaterialsPoJo materialsPoJo;
	/** type为展示时传showId type为求购广场时传的feedId */
	private String showId, feedId;
	/** 图片Id */
	private String imageId;
	/** 数量或者长度 */
	private String specKey;
	/** 提示价格 */
	private String hintPrice;
	/** 让别人看到的材质 */
	private String material;

	/**
	 * Gender codes sent as the gender parameter: ANY (0) is the default, MAN is 1 and GIRL is 2.
	 */
	private static final int MAN = 1;
	private static final int ANY = 0;
	private static final int GIRL = 2;
	private static final int NOT = 3;
	private int sex;
	/** 404为不传all_seller */
	private int seller;
	/** 为null时表示没有选择子列表材质 */
	private SubPoJo subPoJo;
	/**
	 * The sub name, stored with a leading "-" after a material pick; netWorkForFind overwrites it
	 * with the tag label text.
	 */
	private String sub;
	/**
	 * Name of the tag last drawn or tapped; it becomes "请选择" after a tap on the selected tag
	 * clears it.
	 */
	private String tagValue;
	private DemandAdapter subAdapter;
	/** 材质ID */
	private String materialId;
	/** 标签ID */
	private String tagId, selectedTagId;
	/**
	 * What 0 dismisses all three picker dialogs and what 1 finishes the screen; pending what-0
	 * messages are dropped first, so a quick second pick cannot queue a second dismiss.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mHandler.removeMessages(0);
 			switch (msg.what) {
			case 0:
				sexDiaLog.dismiss();
				materialDiaLog.dismiss();
				tagDialog.dismiss();
				break;
			case 1:
				finish();
				break;
			}
		}
	};


	/**
	 * Starts a material fetch only when the in-memory map is empty and the network is up. initView
	 * must run before initData, because initData writes into the views that initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DataStorageManager.getInstance().getMaterial() == null) {
			// 如果材质为空 就去网络拿数据
			if (Constant.isNet(mContext)) {
 				DataStorageManager.getInstance().setMaterialList(queue, mContext);
			}
		}
		initView();
		initData();
		// The material list is read from the "MATERIAL" cache file again for the picker, or taken
		// from memory while the file is not written yet. With neither, the picker stays empty.
		MaterialResultPojo materialResultPojo = (MaterialResultPojo) Constant
				.antiSerializableClass(Constant.getDataPath(
						mContext.getApplicationContext(), "MATERIAL"));
		if (materialResultPojo == null) {
			materialResultPojo = DataStorageManager.getInstance().getMaterialList();
		}
		if (materialResultPojo != null) {
			initDemandType(materialResultPojo);
		}

	}

	/**
	 * Inflates the material, tag and gender dialogs, looks up the form controls and wires the
	 * click handlers; each dialog's "blank" view closes only its own dialog.
	 */
	private void initView() {
		View materialView = View.inflate(mContext, R.layout.demand_list, null);
		mLvMaterial = (ListView) materialView.findViewById(R.id.material);
		mLvSub = (ListView) materialView.findViewById(R.id.sub);
		materialDiaLog = new Dialog(mContext, R.style.dialog_fullscreen);
		materialDiaLog.setContentView(materialView);

		View tagView = View.inflate(mContext, R.layout.tag_list, null);
		mFlowLayout = (FlowLayout) tagView.findViewById(R.id.flowlayout);
		tagDialog = new Dialog(mContext, R.style.dialog_fullscreen);
		tagDialog.setContentView(tagView);

		// The gender row opens sexDiaLog; the row's label is looked up here and again further
		// down.
		mTvSex = (TextView) findViewById(R.id.demand_tv_sex);
		View sexButton = findViewById(R.id.demand_btn_sex);
		sexButton.setOnClickListener(this);
		View sexView = View.inflate(mContext, R.layout.sex, null);
		final LinearLayout sexLayout = (LinearLayout) sexView
				.findViewById(R.id.sex_layout);
		mTvAny = (TextView) sexView.findViewById(R.id.sex_tv_gay);
		sexDiaLog = new Dialog(mContext, R.style.dialog_fullscreen);
		sexDiaLog.setContentView(sexView);

		mEtPrice = (EditText) findViewById(R.id.demand_et_price);
		mEtDescribe = (EditText) findViewById(R.id.demand_et_describe);
		mEtUnit = (EditText) findViewById(R.id.demand_et_unit);

		mTvMaterials = (TextView) findViewById(R.id.demand_tv_material);
		mTvTag = (TextView) findViewById(R.id.demand_tv_tag);
		mTvSex = (TextView) findViewById(R.id.demand_tv_sex);

		findViewById(R.id.demand_btn_price).setOnClickListener(this);
		findViewById(R.id.demand_btn_tagtype).setOnClickListener(this);
		findViewById(R.id.demand_btn_describe).setOnClickListener(this);

		mLlType = (LinearLayout) findViewById(R.id.demand_ll_type);
		mIvImage = (ImageView) findViewById(R.id.demand_image);
		mTvContentType = (TextView) findViewById(R.id.demand_tv_contenttype);
		mBtnTagType = (RelativeLayout) findViewById(R.id.demand_btn_tagtype);
		mTvTagType = (TextView) findViewById(R.id.demand_tv_tagtype);
		mTvUnit = (TextView) findViewById(R.id.demand_tv_unit);

		mBtnMaterial = (RelativeLayout) findViewById(R.id.demand_btn_material);
		mBtnTag = (RelativeLayout) findViewById(R.id.demand_btn_tag);
		mBtnSend = (Button) findViewById(R.id.send_demand);

		mBtnSend.setOnClickListener(this);
		mBtnMaterial.setOnClickListener(this);
		mBtnTag.setOnClickListener(this);

		mLlBestSeller = (LinearLayout) findViewById(R.id.demand);
		mLlAllSellers = (LinearLayout) findViewById(R.id.demand1);
		mIvBestSeller = (ImageView) findViewById(R.id.demand_iv);
		mIvAllSellers = (ImageView) findViewById(R.id.demand_iv1);
		mLlBestSeller.setOnClickListener(this);
		mLlAllSellers.setOnClickListener(this);

		View blank = materialView.findViewById(R.id.blank);
		blank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				materialDiaLog.dismiss();
			}
		});
		View tagBlank = tagView.findViewById(R.id.blank);
		tagBlank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				tagDialog.dismiss();
			}
		});
		View sexBlank = sexView.findViewById(R.id.blank);
		sexBlank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sexDiaLog.dismiss();
			}
		});
		// Each gender option sets sex, resets every option through upColor, highlights itself,
		// copies its text into the form label and closes the dialog after 300 ms.
		mTvAny.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sex = ANY;
				upColor(sexLayout);
				mTvAny.setBackgroundResource(R.drawable.shape_sex_black);
				mTvAny.setTextColor(getResources().getColor(R.color.black));
				mTvSex.setText(mTvAny.getText().toString());
				sendDelayedMessage(0);
			}
		});
		mTvMan = (TextView) sexView.findViewById(R.id.sex_tv_man);
		mTvMan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sex = MAN;
				upColor(sexLayout);
				mTvMan.setBackgroundResource(R.drawable.shape_sex_black);
				mTvMan.setTextColor(getResources().getColor(R.color.black));
				mTvSex.setText(mTvMan.getText().toString());
				sendDelayedMessage(0);
			}
		});
		mTvGirl = (TextView) sexView.findViewById(R.id.sex_tv_girl);
		mTvGirl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sex = GIRL;
				upColor(sexLayout);
				mTvGirl.setBackgroundResource(R.drawable.shape_sex_black);
				mTvGirl.setTextColor(getResources().getColor(R.color.black));
				mTvSex.setText(mTvGirl.getText().toString());
				sendDelayedMessage(0);
			}
		});
	}

	/**
	 * Resets every TextView child of the gender layout to a white background and gray text, so
	 * that only the option tapped next is highlighted.
	 */
	private void upColor(LinearLayout sexView) {
		for (int i = 0; i < sexView.getChildCount(); i++) {
			if (sexView.getChildAt(i) instanceof TextView) {
				sexView.getChildAt(i).setBackgroundResource(R.color.white);
				((TextView) sexView.getChildAt(i)).setTextColor(getResources()
						.getColor(R.color.gray));
			}
		}
	}

	/**
	 * Loads the cached material map into DataStorageManager so that the name lookups below can
	 * resolve ids. It then fills the form from whichever intent extras are present.
	 */
	private void initData() {
		// 拿到所有材质
		MaterialResultPojo materialResultPojo = (MaterialResultPojo) Constant
				.antiSerializableClass(Constant.getDataPath(
						mContext.getApplicationContext(), "MATERIAL"));
		if (materialResultPojo != null) {
			DataStorageManager.getInstance().setMaterial(materialResultPojo);
		}
		// These names stay null when no cover or feed extra is given.
		String nameMaterial = null;
		String nameSub = null;
		String nameTag = null;

		mEdittextViews = new ArrayList<EditText>();
		mEdittextViews.add(mEtPrice);
		mEdittextViews.add(mEtDescribe);
		mEdittextViews.add(mEtUnit);

		materialAdapter = new DemandAdapter(mContext, true);
		subAdapter = new DemandAdapter(mContext, false);

		// Gender starts as ANY (0) until the user picks in the sex dialog.
		sex = ANY;
		Selection selection = (Selection) getIntent().getSerializableExtra(
				"selection");
		CoverImagePoJo cover = (CoverImagePoJo) getIntent()
				.getSerializableExtra("caverImage");
		OtherLikePojo otherLike = (OtherLikePojo) getIntent()
				.getSerializableExtra("otherLike");
		// A missing type gives 404, which matches no branch here, so the type row keeps its layout
		// visibility and seller keeps its default of 0.
		type = getIntent().getIntExtra("type", 404);
		if (type == 2 || type == 0) {
			if (type == 0) {
				mTvContentType.setText("您可以选择");
			}
			// 展示页求购或者发现页求购
			mLlType.setVisibility(View.VISIBLE);
			// Seller 0 is sent as all_seller; 404 makes both send methods leave all_seller out.
			seller = 0;
		} else if (type == 1) {
			// 不传all_seller
			mLlType.setVisibility(View.GONE);
			seller = 404;
		}
		// showId is read only by netWorkForShow.
		if (selection != null) {
			showId = selection.getId();
		}
		if (cover != null) {
			// 展示页
			imageId = cover.getId();
			String photoImage = cover.getThumb_image();
			LogHelper.d(mContext, String.valueOf(type), PanelSendDemand.class);
			// A null or empty path is replaced by a fixed non-empty string so load never gets an
			// empty path; when the image cannot be fetched, the error drawable shows.
			if (photoImage == null) {
				photoImage = "123";
			} else if (photoImage.equals("")) {
				photoImage = "123";
			}
			Picasso.with(mContext).load(photoImage).placeholder(R.drawable.product_image_small).error(R.drawable.product_image_small).into(mIvImage);
			// 标签图片
			tagId = cover.getShape_id();
			// 材质图片
			materialId = cover.getMaterial_id();
			// name取值
			try {
				MaterialsPoJo materialName = DataStorageManager.getInstance()
						.materialNameSubId(materialId);
				if (materialName == null) {
					nameMaterial = DataStorageManager.getInstance().getMaterial()
							.get(materialId);
				} else {
					nameMaterial = DataStorageManager.getInstance()
							.materialNameSubId(materialId).getName();
				}
				nameTag = DataStorageManager.getInstance().getMaterialTags()
						.get(tagId);
				nameSub = DataStorageManager.getInstance().getMaterialSub()
						.get(materialId);
			} catch (Exception e) {
			}
			// The label joins material and sub with a dash, for example "Gold" and "18K" give
			// "Gold-18K"; a known sub alone is not shown.
			String materialData = nameMaterial;
			if (materialData != null && nameSub != null) {
				materialData = materialData + "-" + nameSub;
			}
			if (materialData != null) {
				mTvMaterials.setText(materialData);
			} else {
				mTvMaterials.setText("请选择");
			}
			// A tag name is not shown when the material is unknown.
			if (materialData == null) {
				nameTag = null;
			}
			if (nameTag == null) {
				mTvTag.setText("请选择");
			} else {
				mTvTag.setText(nameTag);
			}
			// hintPrice keeps the raw value, which is sent unchanged when the user types no price.
			hintPrice = cover.getPrice();

			// 如果价格为0 不显示提示
			if (cover.getPrice().equals("0")) {
				mEtPrice.setHint("");
			} else {
				mEtPrice.setHint(Constant.formatPrice(cover.getPrice()));
			}
		}
		// The feed path stores feedId, which only netWorkForFind sends.
		if (otherLike != null) {
			// 求购广场 或者分享
			feedId = otherLike.getId();
			// 材质图片
			materialId = otherLike.getMaterial_id();
			tagId = otherLike.getTags();
			// 展示图片
			String coverImage = otherLike.getCover_image();
			if (coverImage == null) {
				coverImage = "123";
			} else if (coverImage.equals("")) {
				coverImage = "123";
			}
			Picasso.with(mContext).load(coverImage).placeholder(R.drawable.product_image_small).error(R.drawable.product_image_small).into(mIvImage);
			// name取值
			try {
				// As for a show's picture, a material id with no sub is looked up in the plain
				// material map.
				MaterialsPoJo materialName = DataStorageManager.getInstance()
						.materialNameSubId(materialId);
				nameMaterial = materialName == null ? DataStorageManager.getInstance().getMaterial()
						.get(materialId) : materialName.getName();
				nameSub = DataStorageManager.getInstance().getMaterialSub()
						.get(materialId);
				nameTag = DataStorageManager.getInstance().getMaterialTags()
						.get(tagId);
			} catch (Exception e) {
			}
			String materialData = nameMaterial;
			if (materialData != null && nameSub != null) {
				materialData = materialData + "-" + nameSub;
			}
			if (materialData != null) {
				mTvMaterials.setText(materialData);
			} else {
				mTvMaterials.setText("请选择");
			}
			if (materialData == null) {
				nameTag = null;
			}
			if (nameTag == null) {
				mTvTag.setText("请选择");
			} else {
				mTvTag.setText(nameTag);
			}
	 		// Unlike the cover path, the hint is set here even when the price is "0".
	 		hintPrice = otherLike.getDemand_price();
			mEtPrice.setHint(Constant.formatPrice(otherLike.getDemand_price()));
		}
		// tagId may list several comma-separated ids; only the first one, parsed as an integer,
		// picks the unit field, for example "12,34" gives 12. specKey is the form key under which
		// the unit text is sent.
		String[] tags = tagId.split(",");
		specKey = Constant.setTagType(mBtnTagType, mEtUnit, mTvTagType, mTvUnit,
				Integer.valueOf(tags[0]));
	}

	/**
	 * Fills the material list and wires the two list clicks; the material and sub labels and
	 * materialId are set here.
	 */
	private void initDemandType(final MaterialResultPojo materialList) {
		mLvMaterial.setAdapter(materialAdapter);
		mLvSub.setAdapter(subAdapter);

		materialAdapter.addMaterialItem(materialList.getMaterials());
		materialAdapter.notifyDataSetChanged();

		mLvMaterial.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A material with subs defaults materialId to its first sub's id and keeps the
				// dialog open for a sub pick; a material without subs empties the sub list and
				// closes the dialog.
				materialsPoJo = materialList.getMaterials().get(position);
				material = materialsPoJo.getName();
				materialId = materialsPoJo.getId();

				List<SubPoJo> subs = materialList.getMaterials().get(position)
						.getSub();
				if (subs != null) {
					subAdapter.addSubItem(subs);
					sub = subs.get(0).getName();
					materialId = subs.get(0).getId();
				} else {
					sub = "";
					// 清空设配器
					subAdapter.clear();
				}
				subAdapter.notifyDataSetChanged();
				// The dash is added only when a sub name exists, so a material without subs shows
				// just its name.
				if (sub != null && !sub.equals("")) {
					sub = "-" + sub;
				}
				mTvMaterials.setText(material + sub);
				// Resetting subPoJo makes initTag take its tags from the material until a sub is
				// tapped.
				subPoJo = null;
				if (subs == null) {
					// 没有sub直接关闭对话框
					sendDelayedMessage(0);
				}
			}
		});
		mLvSub.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A sub pick replaces materialId with the sub's id and makes initTag use the sub's
				// tags.
				subPoJo = (SubPoJo) subAdapter.getItem(position);
				sub = subPoJo.getName();
				materialId = subPoJo.getId();
				mTvMaterials.setText(material + "-" + sub);
				sendDelayedMessage(0);
			}
		});
	}

	/**
	 * Rebuilds the tag chips from the picked sub, or from the material when no sub is picked, and
	 * then shows the tag dialog. Needs materialsPoJo set by an earlier material pick.
	 */
	private void initTag() {
		// Clearing first makes each opening rebuild the chips instead of adding to them.
		mFlowLayout.removeAllViews();
		if (subPoJo == null) {
			for (int i = 0; i < materialsPoJo.getTags().size(); i++) {
				final String tagId = materialsPoJo.getTags().get(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(20, 20, 20, 20);
				final TextView textView = (TextView) View.inflate(mContext,
						R.layout.tag_item, null);
				// Only the tag equal to selectedTagId is drawn red. With nothing selected, all
				// tags are white.
				if (selectedTagId == null) {
					textView.setBackgroundResource(R.drawable.shape_edittext_white);
					textView.setTextColor(getResources().getColor(R.color.black));
	 			} else {
					if (selectedTagId.equals(tagId)) {
						textView.setBackgroundResource(R.drawable.shape_edittext_red);
						textView.setTextColor(getResources().getColor(R.color.white));
 					} else {
						textView.setBackgroundResource(R.drawable.shape_edittext_white);
						textView.setTextColor(getResources().getColor(R.color.black));
					}
				}
				// The name is looked up per chip, so after the loop tagValue holds the last chip's
				// name until a chip is tapped.
				tagValue = DataStorageManager.getInstance().getMaterialTags()
						.get(tagId);
				textView.setText(tagValue);
				final int index = i;
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is read again by index when tapped and stored as the tag to send.
						final String tagId = materialsPoJo.getTags().get(index);
						PanelSendDemand.this.tagId = tagId;
						tagValue = DataStorageManager.getInstance()
								.getMaterialTags().get(tagId);
						// 清除TAG 其他颜色设置为白色
						upTagColor(mFlowLayout);
						if (selectedTagId == null) {
							textView.setBackgroundResource(R.drawable.shape_edittext_red);
							textView.setTextColor(getResources().getColor(
									R.color.white));
							selectedTagId = tagId;
						} else {
							// Tapping the selected tag a second time clears the selection and
							// resets the label to "请选择"; no tag is sent then.
							if (selectedTagId.equals(tagId)) {
								textView.setBackgroundResource(R.drawable.shape_edittext_white);
								textView.setTextColor(getResources().getColor(
										R.color.black));
								// 第一次点击第二次点击都变为白色
								selectedTagId = PanelSendDemand.this.tagId = null;
								tagValue = "请选择";
 							} else {
								textView.setBackgroundResource(R.drawable.shape_edittext_red);
								textView.setTextColor(getResources().getColor(
										R.color.white));
								selectedTagId = tagId;
							}
						}
						// 根据标签更新单位类型
						specKey = Constant.setTagType(mBtnTagType, mEtUnit,
								mTvTagType, mTvUnit, Integer.valueOf(tagId));
						mTvTag.setText(tagValue);
						sendDelayedMessage(0);
					}
				});
				textView.setLayoutParams(layoutParams);
				mFlowLayout.addView(textView);
			}
		} else {
			// Same chip logic as above, built from the picked sub's tags.
			for (int i = 0; i < subPoJo.getTags().size(); i++) {
				final String tagId = subPoJo.getTags().get(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 10, 20, 10);
				final TextView textView = (TextView) View.inflate(mContext,
						R.layout.tag_item, null);
				if (selectedTagId == null) {
					textView.setBackgroundResource(R.drawable.shape_edittext_white);
					textView.setTextColor(getResources().getColor(R.color.black));
				} else {
					if (selectedTagId.equals(tagId)) {
						textView.setBackgroundResource(R.drawable.shape_edittext_red);
						textView.setTextColor(getResources().getColor(R.color.white));
 					} else {
						textView.setBackgroundResource(R.drawable.shape_edittext_white);
						textView.setTextColor(getResources().getColor(R.color.black));
					}
				}
				tagValue = DataStorageManager.getInstance().getMaterialTags()
						.get(tagId);
				textView.setText(tagValue);
				textView.setLayoutParams(layoutParams);
				final int index = i;
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final String tagId = subPoJo.getTags().get(index);
						PanelSendDemand.this.tagId = tagId;
						tagValue = DataStorageManager.getInstance()
								.getMaterialTags().get(tagId);
						// 清除TAG 其他颜色设置为白色
						upTagColor(mFlowLayout);
						if (selectedTagId == null) {
							textView.setBackgroundResource(R.drawable.shape_edittext_red);
							textView.setTextColor(getResources().getColor(
									R.color.white));
							selectedTagId = tagId;
						} else {
							// Tapping the selected tag a second time clears the selection; no
							// tag is sent then.
							if (selectedTagId.equals(tagId)) {
								textView.setBackgroundResource(R.drawable.shape_edittext_white);
								textView.setTextColor(getResources().getColor(
										R.color.black));
								// 第一次点击第二次点击都变为白色
								selectedTagId = PanelSendDemand.this.tagId = null;
								tagValue = "请选择";
							} else {
								textView.setBackgroundResource(R.drawable.shape_edittext_red);
								textView.setTextColor(getResources().getColor(
										R.color.white));
								selectedTagId = tagId;
							}
						}
						specKey = Constant.setTagType(mBtnTagType, mEtUnit, mTvTagType,
								mTvUnit, Integer.valueOf(tagId));
						mTvTag.setText(tagValue);
						sendDelayedMessage(0);
					}
				});
				mFlowLayout.addView(textView);
			}
		}
		// The dialog is shown only after every chip has been added.
		tagDialog.show();
	}

	/**
	 * Gives every TextView chip in the layout a white background and black text.
	 */
	private void upTagColor(FlowLayout flowLayout) {
		for (int i = 0; i < flowLayout.getChildCount(); i++) {
			if (flowLayout.getChildAt(i) instanceof TextView) {
				flowLayout.getChildAt(i).setBackgroundResource(
						R.drawable.shape_edittext_white);
				((TextView) flowLayout.getChildAt(i)).setTextColor(getResources()
						.getColor(R.color.black));
			}
		}
	}

	/**
	 * Returns a fresh inflation of the panel_send_demand layout on each call.
	 */
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_send_demand, null);
	}

	/**
	 * Title bar hooks: back arrow on the left, no right image (0), and the send_demand string as
	 * the title.
	 */
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_back;
	}

	public int setTitleRightImageButtonImageSource() {
		return 0;
	}

	public int setTitleCenterTextViewText() {
		return R.string.send_demand;
	}

	/**
	 * Back closes the screen with the right-slide animation.
	 */
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	public OnClickListener setRightOnClickListener() {
		return null;
	}

	/**
	 * Shown at the start of each send; every early return and both response listeners dismiss it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Builds and posts the request used when type is 0. It checks the material, then the price,
	 * and stops with a dialog at the first one that is missing.
	 */
	private void netWorkForFind() {
		progressDialog = ProgressDialog.show(mContext, null, "请等待", false);
		String url = GlobalParams.SEEK_DISCOVERY_FEED_URL;
		String unit = mEtUnit.getText().toString().trim();
		String priceHint = mEtPrice.getHint().toString().trim();
		String price = mEtPrice.getText().toString().trim();
		String des = mEtDescribe.getText().toString();
		// The label texts are written back into material and sub, which the tag button checks
		// later.
		material = mTvMaterials.getText().toString();
		sub = mTvTag.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("feed_id", feedId);
		if (materialId == null || materialId.trim().equals("")) {
			((BaseSimpleActivity) mContext).showDialog("请选择类别", false);
			progressDialog.dismiss();
			return;
		} else {
			params.put("material", materialId);
		}
		// A typed price is multiplied by 100, so "25" is sent as "2500". With no typed price but a
		// non-empty hint, hintPrice is sent unchanged. With neither, sending stops.
		if (!(price == null || price.trim().equals(""))) {
			params.put("price", String.valueOf(Long.valueOf(price) * 100));
		} else if (!(priceHint == null || priceHint.trim().equals(""))) {
			params.put("price",
					String.valueOf(Long.valueOf(hintPrice)));
		} else {
			((BaseSimpleActivity) mContext).showDialog("请输入预算价格", false);
			progressDialog.dismiss();
			return;
		}
		if (!(tagId == null || tagId.trim().equals(""))) {
			params.put("tags", tagId);
		}
		// The comment is sent here even when blank; netWorkForShow leaves a blank comment out.
		if (des != null) {
			params.put("comment", des);
		}
		if (!(unit == null || unit.trim().equals(""))) {
			params.put(specKey, unit);
		}
		params.put("gender", String.valueOf(sex));
		if (seller != 404) {
			params.put("all_seller", String.valueOf(seller));
		}
		// Only code 0 shows the success dialog and finishes the screen after 1 s; other codes just
		// close the progress dialog. A missing errdesc or result field throws JSONException and
		// shows the network error dialog.
		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progressDialog.dismiss();
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						int code = jsonObject.getInt("code");
						jsonObject.getString("errdesc");
						if (code == 0) {
							jsonObject.getJSONObject("result");
							((BaseSimpleActivity) mContext).showDialog(
									"已将您的求购发送至该商家\n如商家向您荐宝, 可在消息中查看", true);
							sendDelayedMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						((BaseSimpleActivity) mContext).showDialog("网络错误, 请重试", false);
					}
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				((BaseSimpleActivity) mContext).showDialog("网络错误, 请重试", false);
				progressDialog.dismiss();
			}
		};
		NetReqManager netReqManager = new NetReqManager(mContext, url, listener,
				errorListener, params);
		queue.add(netReqManager);
	}

	/**
	 * Builds and posts the request for the other types. It sends type, show_id and image_id in
	 * place of feed_id, and uses the same material and price checks as netWorkForFind.
	 */
	private void netWorkForShow() {
		progressDialog = ProgressDialog.show(mContext, null, "请等待", false);
		String url = GlobalParams.SEEK_SHOW_FEED_URL;
		Map<String, String> params = new HashMap<String, String>();
		String priceHint = mEtPrice.getHint().toString().trim();
		String price = mEtPrice.getText().toString().trim();
		String des = mEtDescribe.getText().toString();
		String unit = mEtUnit.getText().toString().trim();

		params.put("type", String.valueOf(type));
		params.put("show_id", showId);
		params.put("image_id", imageId);
		if (materialId == null || materialId.trim().equals("")) {
			((BaseSimpleActivity) mContext).showDialog("请选择类别", false);
			progressDialog.dismiss();
			return;
		} else {
			params.put("material", materialId);
		}
		if (!(price == null || price.trim().equals(""))) {
			params.put("price", String.valueOf(Long.valueOf(price) * 100));
		} else if (!(priceHint == null || priceHint.trim().equals(""))) {
			params.put("price", String.valueOf(Long.valueOf(hintPrice)));
		} else {
			((BaseSimpleActivity) mContext).showDialog("请输入预算价格", false);
			progressDialog.dismiss();
			return;
		}
		// The tag is left out after its selection has been cleared or when it is blank.
		if (!(tagId == null || tagId.trim().equals(""))) {
			params.put("tags", tagId);
		}
		if (!(des == null || des.trim().equals(""))) {
			params.put("comment", des);
		}
		if (seller != 404) {
			params.put("all_seller", String.valueOf(seller));
		}
		if (!(unit == null || unit.trim().equals(""))) {
			params.put(specKey, unit);
		}
		params.put("gender", String.valueOf(sex));
		// The response is handled the same way as in netWorkForFind.
		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progressDialog.dismiss();
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						int code = jsonObject.getInt("code");
						jsonObject.getString("errdesc");
						if (code == 0) {
							jsonObject.getJSONObject("result");
							((BaseSimpleActivity) mContext).showDialog(
									"已将您的求购发送至该商家\n如商家向您荐宝, 可在消息中查看", true);
							sendDelayedMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						((BaseSimpleActivity) mContext).showDialog("网络错误, 请重试", false);
					}
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				((BaseSimpleActivity) mContext).showDialog("网络错误, 请重试", false);
				progressDialog.dismiss();
			}
		};
		NetReqManager netReqManager = new NetReqManager(mContext, url, listener,
				errorListener, params);
		queue.add(netReqManager);
	}

	/**
	 * Every click first hides the keyboard of all three fields.
	 */
	public void onClick(View view) {
		hidSoftInputAll();
		switch (view.getId()) {
		case R.id.demand_btn_sex:
			sexDiaLog.show();
			break;
		// The two seller rows act as a radio pair: the best-seller row sets seller to 0 and the
		// all-sellers row sets it to 1.
		case R.id.demand:
			mIvBestSeller.setImageResource(R.drawable.checked_green);
			mIvAllSellers.setImageResource(R.drawable.checked_gray);
			seller = 0;
			break;
		case R.id.demand1:
			mIvAllSellers.setImageResource(R.drawable.checked_green);
			mIvBestSeller.setImageResource(R.drawable.checked_gray);
			seller = 1;
			break;
		case R.id.demand_btn_material:
			// 类别
			if (type == 0) {
				((BaseSimpleActivity) mContext).showDialog("无需更改类别", false);
				break;
			}
			// Reopening the material picker resets the tag, its label and the spec field, because
			// the tag list depends on the material.
			mTvTag.setText("请选择");
			tagId = selectedTagId = null;
			specKey = Constant.setTagType(mBtnTagType, mEtUnit, mTvTagType, mTvUnit, 0);
			materialDiaLog.show();
			break;
		case R.id.demand_btn_tag:
			// 标签
			if (type == 0) {
				((BaseSimpleActivity) mContext).showDialog("无需更改器型", false);
				break;
			}
			// The tag picker opens only after a material is chosen; the toast shows when material
			// and sub are both null or both empty.
			if ((material == null && sub == null) || (material.equals("")
					&& sub.equals(""))) {
				Toast.makeText(mContext, "请先选择类别", Toast.LENGTH_SHORT).show();
				break;
			}
			initTag();
			break;
		case R.id.send_demand:
			// 提交
			if (type == 0) {
				netWorkForFind();
			} else {
				netWorkForShow();
			}
			break;
		case R.id.demand_btn_price:
			Constant.showSoftInput(mEtPrice);
			break;
		case R.id.demand_btn_describe:
			Constant.showSoftInput(mEtDescribe);
			break;
		case R.id.demand_btn_tagtype:
			Constant.showSoftInput(mEtUnit);
			break;
		}
	}

	/**
	 * Hides the soft keyboard for each field in mEdittextViews.
	 */
	private void hidSoftInputAll() {
		for (int i = 0; i < mEdittextViews.size(); i++) {
			Constant.hidSoftInput(mEdittextViews.get(i));
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending dismiss and finish messages so that none of them runs after the screen
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Finish (1) waits 1000 ms so the success dialog stays visible for a moment; dismiss (0) waits
	 * 300 ms after a pick.
	 */
	private void sendDelayedMessage(int what) {
		long delayMillis=0;
		if (what==1) {
			delayMillis=1000;
		}else{
			delayMillis=300;
		}
		mHandler.sendEmptyMessageDelayed(what, delayMillis);
	}
}
