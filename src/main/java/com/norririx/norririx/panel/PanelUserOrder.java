/*
 * Shows the user's orders as six pager pages behind a row of six tabs, and puts a red dot on tabs
 * that have pending orders. A tab click moves the pager with setCurrentItem, and the pager's
 * onPageSelected callback then restyles the tabs through imageGone, so the highlight follows both
 * taps and swipes. At start the activity also asks the server for order counts per state, stores
 * them in the application's setting service and shows or hides the dots from them. Tab index,
 * pager page and switch case share one numbering: 0 all, 1 nopay, 2 nogoods, 3 receiptgoods, 4
 * refund, 5 success.
 */
package com.norririx.norririx.panel;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.OrderAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelUserOrder extends BaseSimpleActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	
	public ViewPager viewpager;
	
	private RelativeLayout mRlAll;
	private RelativeLayout mRlNoPay;
	private RelativeLayout mRlNoGoods;
	private RelativeLayout mRlReceiptGoods;
	private RelativeLayout mRlRefund;
	private RelativeLayout mRlSuccess;
	
	private View mIvAll;
	private View mIvNoPay;
	private View mIvNoGoods;
	private View mIvReceiptGoods;
	private View mIvRefund;
	private View mIvSuccess;
	
	private TextView mTvAll;
	private TextView mTvNopay;
	private TextView mTvNogoods;
	private TextView mTvReceiptgoods;
	private TextView mTvRefund;
	private TextView mTvSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// initView must run first because it assigns viewpager, which initData dereferences when
		// it sets the adapter.
		initView();
		initData();
	}
	
	private void initData() {
		// The count request is only queued here and its reply arrives later; that reply touches
		// the dot views and settings, not the pager.
		orderToDoNetWork();
		viewpager.setAdapter(new OrderAdapter(getSupportFragmentManager(),mContext));
		// This replaces the limit of 1 set in initView, so all six pages stay alive: from any page
		// the farthest other page is at most five away.
		viewpager.setOffscreenPageLimit(5);
	}
	private void orderToDoNetWork(){
		String url=GlobalParams.ORDER_TODOS;
		// The map is sent empty, so the request carries no values of its own.
		Map<String,String> params = new HashMap<String, String>();
		NetReqManager request = new NetReqManager(mContext, url,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						JSONObject json =new JSONObject(jsonObject.toString());
						int code = json.getInt("code");
						if (0 == code) {
							JSONObject result=json.getJSONObject("result");
							// All four counts are read before any is stored, so a reply missing
							// one key throws JSONException into the catch and nothing is saved or
							// shown.
							int refund=result.getInt("refund");
							int not_payed=result.getInt("not_payed");
							int not_shipped=result.getInt("not_shipped");
							int shipped=result.getInt("shipped");					
							mApplication.getSettingService().setOrderRefund(refund);
							mApplication.getSettingService().setOrderNoPay(not_payed);
							mApplication.getSettingService().setOrderNogoods(not_shipped);
							mApplication.getSettingService().setOrderReceiptGoods(shipped);
							
							//是否有红点
							findViewById(R.id.order_dot_nopay).setVisibility(not_payed==0?View.GONE:View.VISIBLE);
							// Each dot is hidden only for a count of exactly zero: not_shipped 3
							// shows the nogoods dot and 0 hides it, and the nopay dot above
							// follows not_payed the same way. The success tab has no count and no
							// dot.
							findViewById(R.id.order_dot_nogoods).setVisibility(not_shipped==0?View.GONE:View.VISIBLE);
							findViewById(R.id.order_dot_receiptgoods).setVisibility(shipped==0?View.GONE:View.VISIBLE);
							findViewById(R.id.order_dot_refund).setVisibility(refund==0?View.GONE:View.VISIBLE);
							
							// Called only after the four new counts are stored, so it runs after
							// this reply's values are saved.
							Constant.getNoTreatmentOrderSize(mApplication);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}			
			}
		}, new Response.ErrorListener() {		
			@Override
			public void onErrorResponse(VolleyError error) {			
				
			}
		}, params);
		queue.add(request);
	}
	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// This value is overridden later by the limit of 5 in initData.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setOnPageChangeListener(this);
		mRlAll = (RelativeLayout) findViewById(R.id.order_rl_all);
		mRlNoPay = (RelativeLayout) findViewById(R.id.order_rl_nopay);
		mRlNoGoods = (RelativeLayout) findViewById(R.id.order_rl_nogoods);
		mRlReceiptGoods = (RelativeLayout) findViewById(R.id.order_rl_receiptgoods);
		mRlRefund = (RelativeLayout) findViewById(R.id.order_rl_refund);
		mRlSuccess = (RelativeLayout) findViewById(R.id.order_rl_success);
		
		mIvAll = findViewById(R.id.order_iv_all);
		mIvNoPay = findViewById(R.id.order_iv_nopay);
		mIvNoGoods = findViewById(R.id.order_iv_nogoods);
		mIvReceiptGoods = findViewById(R.id.order_iv_receiptgoods);
		mIvRefund = findViewById(R.id.order_iv_refund);
		mIvSuccess = findViewById(R.id.order_iv_success);		
		
		// All six tabs share this activity as their listener, and onClick tells them apart by view
		// id.
		mRlAll.setOnClickListener(this);
		mRlNoPay.setOnClickListener(this);
		mRlNoGoods.setOnClickListener(this);
		mRlReceiptGoods.setOnClickListener(this);
		mRlRefund.setOnClickListener(this);
		mRlSuccess.setOnClickListener(this);
		
		mTvAll=(TextView) findViewById(R.id.order_tv_all);
		mTvNopay=(TextView) findViewById(R.id.order_tv_nopay);
		mTvNogoods=(TextView) findViewById(R.id.order_tv_nogoods);
		mTvReceiptgoods=(TextView) findViewById(R.id.order_tv_receiptgoods);
		mTvRefund=(TextView) findViewById(R.id.order_tv_refund);
		mTvSuccess=(TextView) findViewById(R.id.order_tv_success);
		
		
		// Page 0 is styled by hand here so the "all" tab is marked before any page change is
		// reported.
		mTvAll.setTextColor(getResources().getColor(R.color.red ));
		mIvAll.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resets all six tabs to a hidden indicator and black text, then marks only the tab at point
	 * with its indicator and red text. A point outside 0 to 5 leaves every tab unmarked.
	 */
	private void imageGone(int point) {
		mIvAll.setVisibility(View.GONE);
		mIvNoPay.setVisibility(View.GONE);
		mIvNoGoods.setVisibility(View.GONE);
		mIvReceiptGoods.setVisibility(View.GONE);
		mIvRefund.setVisibility(View.GONE);
		mIvSuccess.setVisibility(View.GONE);
		
		mTvAll.setTextColor(getResources().getColor(R.color.black));
		mTvNopay.setTextColor(getResources().getColor(R.color.black));
		mTvNogoods.setTextColor(getResources().getColor(R.color.black));
		mTvReceiptgoods.setTextColor(getResources().getColor(R.color.black));
		mTvRefund.setTextColor(getResources().getColor(R.color.black));
		mTvSuccess.setTextColor(getResources().getColor(R.color.black));
		
		switch (point) {
		case 0:
			mIvAll.setVisibility(View.VISIBLE);
			mTvAll.setTextColor(getResources().getColor(R.color.red));
			break;
		case 1:
			mIvNoPay.setVisibility(View.VISIBLE);
			mTvNopay.setTextColor(getResources().getColor(R.color.red));
			break;
		case 2:
			mIvNoGoods.setVisibility(View.VISIBLE);
			mTvNogoods.setTextColor(getResources().getColor(R.color.red));
			break;
		case 3:
			mIvReceiptGoods.setVisibility(View.VISIBLE);
			mTvReceiptgoods.setTextColor(getResources().getColor(R.color.red));
			break;
		case 4:
			mIvRefund.setVisibility(View.VISIBLE);
			mTvRefund.setTextColor(getResources().getColor(R.color.red));
			break;
		case 5:
			mIvSuccess.setVisibility(View.VISIBLE);
			mTvSuccess.setTextColor(getResources().getColor(R.color.red));
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public View getMainView() {
		// The inflated panel_user_order layout must contain every id that initView and the count
		// reply look up.
		View view = View.inflate(mContext, R.layout.panel_user_order, null);
		return  view;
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
		return R.string.user_my_order;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity finishes first and then sets right_in and right_out as the
				// animation for leaving.
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public View.OnClickListener setRightOnClickListener() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Each case only maps a tab id to its page index. The tab styling is left to
		// onPageSelected, which the page change triggers.
		switch (v.getId()) {
		case R.id.order_rl_all:
			viewpager.setCurrentItem(0);
			break;
		case R.id.order_rl_nopay:
			viewpager.setCurrentItem(1);
			break;
		case R.id.order_rl_nogoods:
			viewpager.setCurrentItem(2);
			break;
		case R.id.order_rl_receiptgoods:
			viewpager.setCurrentItem(3);
			break;
		case R.id.order_rl_refund:
			viewpager.setCurrentItem(4);
			break;
		case R.id.order_rl_success:
			viewpager.setCurrentItem(5);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
	}

	@Override
	public void onPageSelected(int position) {
		// This is the one place where tabs are restyled, for swipes and tab clicks alike.
		imageGone(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
}
