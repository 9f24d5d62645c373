/*
 * Lets the user add, edit or delete a delivery address. initData() picks the mode from the
 * launching intent: an "address" extra means edit mode (guiType 1); without one it is add mode
 * (guiType 0), and the title's right (delete) button is hidden. The region comes from a
 * full-screen dialog with three lists filled from the local SQLite tables fs_province, fs_city and
 * fs_district. Each pick is written to the shared state, city and district fields, and
 * assignment() joins them into the location text. The save button sends the form through Volley to
 * the add or update endpoint, and the right title button deletes; each success sets an activity
 * result and finishes.
 */
package com.norririx.norririx.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.SpinnerAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.db.DBManager;
import com.norririx.norririx.entity.AddressPojo;
import com.norririx.norririx.entity.Location;
import com.norririx.norririx.entity.SpinnerItem;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both the location field and the save button; onClick() tells
 * them apart by view id.
 */
public class PanelUserPersonalAddress extends BaseSimpleActivity implements OnClickListener{

	private List<SpinnerItem> districts;
	private SpinnerAdapter mCityAdapter;
	private ListView mCityList;
	private List<SpinnerItem> citys;
	private List<SpinnerItem> provinces;
	private Dialog dialog;
	private LinearLayout mLlBlank;
	private ListView mProvinceList;
	private SpinnerAdapter mDistrictAdapter;
	private ListView mDistrictList;
	private SpinnerAdapter mProvinceAdapter;
	private String city;
	private SQLiteDatabase db;
	private String state;
	private String district;
	/**
	 * Holds the joined region text from assignment(). updateAddress() treats null as "no new
	 * region picked" and falls back to the stored address.
	 */
	private String location;
	private DBManager dbm;
	private EditText mEtLocation;
	private EditText mEtWithAddress;
	private EditText mEtPostCode;
	private EditText mEtMobile;
	private EditText mEtName;
	private Button mBtnAdd;
	private ProgressDialog progressDialog;
	private String userId;
	private String token;
	private boolean isNewOrder;//是否为新订单
	private List<EditText> mEditTexts;
	/**
	 * 0 means add mode and 1 means edit mode. It selects both the endpoint in url() and the branch
	 * in onClick().
	 */
	private int guiType;
	private AddressPojo address;
	/**
	 * Index sent back to the caller under "delete" after a successful delete.
	 */
	private int removeItem;
	private String addressId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView() has to run first, because initData() writes into the EditTexts and relabels
		// mBtnAdd.
		initView();
		initData();
	}

	private void initData() {
		userId = mApplication.getUserInfo().getuId();
		token = mApplication.getUserInfo().getToken();
		Intent intent = getIntent();
		mEditTexts = new ArrayList<EditText>();
		// When "neworderadd" is true, a successful add returns result code 2 with the created
		// address instead of result 3.
		isNewOrder = intent.getBooleanExtra("neworderadd", false);
		if (isNewOrder) {
			//判断跳过来的页面，来实现相关的按钮的显示
			mBtnAdd.setText("保存并使用");
			guiType = 0;
		}
		
		// Add mode is detected by exception. With no extras, or with no "address" extra,
		// getExtras() or address.getLocation() throws a NullPointerException and the catch block
		// runs. When the key is absent but extras exist, getInt() yields 0.
		try {
			//判断是否为修改地址的页面
			removeItem = intent.getExtras().getInt("removeItem");
			//获得通过intent传进来的地址对象
			address = (AddressPojo) intent.getSerializableExtra("address");
			//获得地址对象中的市区镇的值
			Location location = address.getLocation();
			mEtName.setText(address.getReceiver_name());
			mEtMobile.setText(address.getMobile());
			mEtPostCode.setText(address.getPostcode());
			mEtLocation.setText(location.getState() + location.getCity() + location.getDistrict());
			mEtWithAddress.setText(address.getAddress());
			// mEditTexts is filled only in edit mode, so in add mode hidSoftInputs() loops over
			// nothing.
			mEditTexts.add(mEtName);
			mEditTexts.add(mEtMobile);
			mEditTexts.add(mEtPostCode);
			mEditTexts.add(mEtLocation);
			mEditTexts.add(mEtWithAddress);
			// Sent as "id" by both updateAddress() and deleteAddress().
			addressId = address.getId();
			guiType = 1;
		} catch (NullPointerException e) {
			location = mApplication.getUserInfo().getMobile();
			// Hides the delete button, since add mode has no stored address to delete.
			title_right_relativelayout.setVisibility(View.INVISIBLE);
			guiType = 0;
		}
	}
	
	/**
	 * Any guiType other than 0 gives the update endpoint.
	 */
	private String url(){
		String url = GlobalParams.UPDATE_ADDRESS_URL;
		if (guiType == 0) {
			url = GlobalParams.ADD_ADDRESS_URL;
		}
		return url;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mEtName = (EditText) findViewById(R.id.address_et_receiver_name);
		mEtMobile = (EditText) findViewById(R.id.address_et_mobile);
		mEtPostCode = (EditText) findViewById(R.id.address_et_postcode);
		mEtLocation = (EditText) findViewById(R.id.address_et_location);
		mEtWithAddress = (EditText) findViewById(R.id.address_et_withaddress);
		mBtnAdd = (Button) findViewById(R.id.address_btn_add);

		mEtLocation.setOnClickListener(this);
		// A first tap on an unfocused field gives it focus rather than firing a click. This focus
		// listener covers that tap, and onClick() covers later taps.
		mEtLocation.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					location();
				}
			}
		});
		mBtnAdd.setOnClickListener(this);
	}

	/**
	 * Builds a full-screen dialog with three lists. The layout ids do not match what they show:
	 * R.id.cityl lists provinces, R.id.district cities and R.id.province districts. Tapping the blank
	 * area cancels without changing the selection.
	 */
	private void location() {
		
		// The view, dialog and all three adapters are rebuilt on every call, so earlier lists are
		// discarded. The state, city and district fields keep their last values.
		View diagView = View.inflate(mContext, R.layout.panel_user_personal_address_selection, null);
		mProvinceList = (ListView) diagView.findViewById(R.id.cityl);
		mCityList = (ListView) diagView.findViewById(R.id.district);
		mDistrictList = (ListView) diagView.findViewById(R.id.province);
		mLlBlank = (LinearLayout) diagView.findViewById(R.id.blank);
		mLlBlank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog = new Dialog(this, R.style.dialog_fullscreen);
		dialog.setContentView(diagView);

		mProvinceAdapter = new SpinnerAdapter(mContext);
		mProvinceList.setAdapter(mProvinceAdapter);

		mCityAdapter = new SpinnerAdapter(mContext);
		mCityList.setAdapter(mCityAdapter);

		mDistrictAdapter = new SpinnerAdapter(mContext);
		mDistrictList.setAdapter(mDistrictAdapter);

		dialog.show();

		// Only the province list is filled now. The city and district lists stay empty until a row
		// in the level above is tapped.
		initProvince();
	}

	// 初始化省级列表
	private void initProvince() {
		mProvinceAdapter.clear();
		// Each init* method makes its own DBManager and overwrites the shared dbm and db fields.
		// It closes them before returning, so no connection stays open between taps.
		dbm = new DBManager(mContext);
		dbm.openDatabase();
		db = dbm.getDatabase();
		provinces = new ArrayList<SpinnerItem>();
		try {
			String sqlqc = "select * from fs_province";
			Cursor cursor = db.rawQuery(sqlqc, null);
			// 通过Cursor类的moveToFirst()方法将结果集中的游标移动到第一行
			cursor.moveToFirst();

			// Walks getCount() rows one at a time. An empty table gives no iterations and an empty
			// list.
			for (int i = 0; i < cursor.getCount(); i++) {
				String code = cursor.getString(cursor.getColumnIndex("ProvinceID"));
				String name = cursor.getString(cursor.getColumnIndex("ProvinceName"));
				SpinnerItem myListItem = new SpinnerItem();
				myListItem.setName(name);
				myListItem.setPcode(code);
				provinces.add(myListItem);
				// 移动游标至下一行
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbm != null) {
				dbm.closeDatabase();
			}
			if (dbm != null) {
				db.close();
			}
		}
		// Items go into the adapter in the same order as the provinces list, so a tapped position
		// also indexes provinces to find its ProvinceID.
		for (int i = 0; i < provinces.size(); i++) {
			mProvinceAdapter.addItem(provinces.get(i).getName());
			mProvinceAdapter.notifyDataSetChanged();
		}

		mProvinceList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				state = parent.getItemAtPosition(position).toString();
				String pcode = provinces.get(position).getPcode();
				// Clears the districts of a previously picked city so they don't show next to the
				// new province's cities.
				mDistrictAdapter.clear();
				initCity(pcode);
			}
		});
	}

	// 初始化市级列表
	private void initCity(final String pcode) {
		dbm = new DBManager(mContext);
		dbm.openDatabase();
		db = dbm.getDatabase();
		citys = new ArrayList<SpinnerItem>();
		try {
			String sqlsnc = "select * from fs_city where ProvinceID=?";
			Cursor cursor2 = db.rawQuery(sqlsnc, new String[] { pcode });
			cursor2.moveToFirst();

			for (int i = 0; i < cursor2.getCount(); i++) {
				String code = cursor2.getString(cursor2.getColumnIndex("CityID"));
				String name = cursor2.getString(cursor2.getColumnIndex("CityName"));

				SpinnerItem myListItem = new SpinnerItem();
				myListItem.setName(name);
				myListItem.setPcode(code);
				citys.add(myListItem);
				cursor2.moveToNext();
			}
			cursor2.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbm.closeDatabase();
		db.close();
		mCityAdapter.clear();

		for (int i = 0; i < citys.size(); i++) {
			mCityAdapter.addItem(citys.get(i).getName());
			mCityAdapter.notifyDataSetChanged();
		}

		// Tapping a city stores its name in city and loads its districts, keyed by CityID.
		mCityList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String pcode = citys.get(position).getPcode();
				city = parent.getItemAtPosition(position).toString();

				// initDistrict() fills the district list and returns whether the city has any
				// districts. When it has none, the pick ends at city level.
				boolean hasDistricts = initDistrict(pcode);

				if (!hasDistricts) {
					// A null district makes assignment() leave it out, and the save methods then
					// send "" for it.
					district = null;
					dialog.cancel();
					mEtLocation.setText(assignment());
				}
			}
		});
	}

	// 初始化区镇一级列表
	private boolean initDistrict(String pcode) {
		boolean flag = false;
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		districts = new ArrayList<SpinnerItem>();
		try {
			String sqltc = "select * from fs_district where CityID=?";
			Cursor cursor3 = db.rawQuery(sqltc, new String[] { pcode });
			cursor3.moveToFirst();

			// flag becomes true only if the query returned at least one row. Its value is returned
			// after the list and click listener are set.
			if (cursor3.getCount() != 0) {
				flag = true;
			}

			for (int i = 0; i < cursor3.getCount(); i++) {
				String code = cursor3.getString(cursor3.getColumnIndex("DistrictID"));
				String name = cursor3.getString(cursor3.getColumnIndex("DistrictName"));
				SpinnerItem myListItem = new SpinnerItem();
				myListItem.setName(name);
				myListItem.setPcode(code);
				districts.add(myListItem);
				cursor3.moveToNext();
			}
			cursor3.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbm.closeDatabase();
		db.close();
		mDistrictAdapter.clear();

		for (int i = 0; i < districts.size(); i++) {
			mDistrictAdapter.addItem(districts.get(i).getName());
			mDistrictAdapter.notifyDataSetChanged();
		}

		mDistrictList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				district = parent.getItemAtPosition(position).toString();
				dialog.cancel();
				mEtLocation.setText(assignment());
			}
		});
		return flag;
	}

	/**
	 * 拼接所选的省、市、区并保存到 location
	 */
	public String assignment() {
		// Drops the province when it equals the city name. For example, state "X", city "X",
		// district "D" gives "XD", while state "P", city "C", no district gives "PC". The
		// state.equals() call requires that a province was picked.
		if (district != null) {
			if (state.equals(city)) {
				location = city + district;
			} else {
				location = state + city + district;
			}
		} else {
			if (state.equals(city)) {
				location = city;
			} else {
				location = state + city;
			}
		}
		return location;
	}

	/**
	 * 新增地址
	 */
	private void addAddress() {
		// 等待提示
		progressDialog = ProgressDialog.show(mContext, null, "请等待", false);
		final String receiver_name = mEtName.getText().toString();
		final String mobile = mEtMobile.getText().toString();
		final String postcode = mEtPostCode.getText().toString();
		String location = mEtLocation.getText().toString();
		final String address = mEtWithAddress.getText().toString();
		// All five fields must be non-empty. Otherwise the method shows a toast and dismisses the
		// waiting dialog opened above, since that dialog is shown before validation.
		if (!location.equals("") && !receiver_name.equals("") && !mobile.equals("") && !postcode.equals("") && !address.equals("")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("address", address);
			// city, district and state come from the last picker selection, not from the text in
			// the location field.
			params.put("city", city);
			params.put("district", district == null ? "" : district);
			params.put("mobile", mobile);
			params.put("postcode", postcode);
			params.put("receiver_name", receiver_name);
			params.put("state", state);
			NetReqManager requestData = new NetReqManager(mContext, url(), new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						try {
							// Re-parses the response into a new JSONObject. Both "code" and
							// "errdesc" must be present, or getInt()/getString() throws a
							// JSONException.
							JSONObject json = new JSONObject(response.toString());
							int code = json.getInt("code");
							String errdesc = json.getString("errdesc");
							// Code 0 means success. Any other code shows the server's errdesc as a
							// toast.
							if (code == 0) {
								hidSoftInputs();
								JSONObject redata = json.getJSONObject("result");
								// The "result" object is mapped onto an AddressPojo so a caller
								// placing a new order gets the created address.
								AddressPojo pojo = GsonUtils.getInstance().jsonToObject(redata.toString(), AddressPojo.class);
								Intent intent = new Intent();
								// The new-order caller receives result 2 with "addressPojo". Other
								// callers receive result 3 with "Refresh" set to true.
								if (isNewOrder) {
									intent.putExtra("addressPojo", pojo);
									((BaseSimpleActivity) mContext).setResult(2, intent);
									((BaseSimpleActivity) mContext).finish();
								} else {
									intent.putExtra("Refresh", true);
									setResult(3, intent);
								}
								finish();
								Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
							}
							progressDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// A network failure only closes the waiting dialog and shows no message.
					progressDialog.dismiss();
				}
			}, params);
			queue.add(requestData);
		} else {
			Toast.makeText(mContext, "请填写完整!", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}

	/**
	 * 修改地址
	 */
	private void updateAddress() {
		// 等待提示
		progressDialog = ProgressDialog.show(mContext, null, "请等待", false);

		final String receiver_name = mEtName.getText().toString();
		final String mobile = mEtMobile.getText().toString();
		final String postcode = mEtPostCode.getText().toString();
		String location = mEtLocation.getText().toString();
		final String address = mEtWithAddress.getText().toString();
		if (!location.equals("") && !receiver_name.equals("") && !mobile.equals("") && !postcode.equals("") && !address.equals("")) {
			// Without a completed new pick, the region sent is the one of the address passed in.
			if (this.location == null) {
				city = this.address.getLocation().getCity();
				state = this.address.getLocation().getState();
				district = this.address.getLocation().getDistrict();
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("address", address);
			params.put("city", city);
			params.put("district", district == null ? "" : district);
			params.put("mobile", mobile);
			params.put("id", addressId);
			params.put("postcode", postcode);
			params.put("receiver_name", receiver_name);
			// From onClick() this method runs only when guiType is not 0, so url() returns the
			// update endpoint and "version" is always added on that path.
			if (url().equals(GlobalParams.UPDATE_ADDRESS_URL)) {
				params.put("version", "2");
			}
			params.put("state", state);
			NetReqManager requestData = new NetReqManager(mContext, url(), new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						try {
							JSONObject json = new JSONObject(response.toString());
							int code = json.getInt("code");
							String errdesc = json.getString("errdesc");
							if (code == 0) {
								progressDialog.dismiss();
								hidSoftInputs();
								Intent intent = new Intent();
								intent.putExtra("Refresh", true);
								// Result 3 with "Refresh" tells the caller to reload its address
								// list.
								setResult(3, intent);
								finish();
								Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
							} else {
								progressDialog.dismiss();
								Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					progressDialog.dismiss();
				}
			}, params);
			queue.add(requestData);
		} else {
			Toast.makeText(mContext, "请填写完整!", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}

	/**
	 * 删除地址
	 */
	private void deleteAddress() {

		String url = GlobalParams.DELETE_ADDRESS_URL;
		Map<String, String> params = new HashMap<String, String>();
		// addressId is set only in edit mode. The delete button is hidden otherwise.
		params.put("id", addressId);
		NetReqManager requestData = new NetReqManager(mContext, url, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						JSONObject json = new JSONObject(response.toString());
						int code = json.getInt("code");
						String errdesc = json.getString("errdesc");
						if (code == 0) {
							//返回的删除值
							Intent intent = new Intent();
							// Returns the list index passed in as "removeItem" so the caller can
							// drop that entry.
							intent.putExtra("delete", removeItem);
							setResult(3, intent);
							finish();
							Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {
			// Delete failures are ignored: no toast and no dialog to dismiss.
			@Override
			public void onErrorResponse(VolleyError arg0) {}
		}, params);
		queue.add(requestData);
	}

	/**
	 * 隐藏掉输入框中的软键盘
	 */
	private void hidSoftInputs(){
		// Calls Constant.hidSoftInput() on each field collected in edit mode.
		for (int i = 0; i < mEditTexts.size(); i++) {
			Constant.hidSoftInput(mEditTexts.get(i));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_et_location:
			location();
			break;
		case R.id.address_btn_add:
			// Hides the keyboard before the request is sent, whatever the mode.
			Constant.hideKeyboard(mContext);
			// guiType chooses between creating and updating, so it must be set by initData()
			// before any click.
			if (guiType == 0) {
				addAddress();
			}else{
				updateAddress();
			}
			break;
		}
	}

	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_user_personal_add_address, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_back;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return R.string.delete;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.user_setting_modify_address;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The transition is overridden right after finish() so the page slides out using
				// the right_in/right_out animations.
				overridePendingTransition(R.anim.right_in,R.anim.right_out);
			}
		};
	}

	@Override
	public OnClickListener setRightOnClickListener() {
		// Opens a confirmation dialog instead of deleting right away.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				// The labels are swapped against the button roles: the positive button says "否"
				// and only closes the dialog, while the negative button says "是" and calls
				// deleteAddress().
				dialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAddress();
						dialog.cancel();
					}
				}).setTitle("提示").setMessage("是否删除该地址?").show();
			}
		};

	}

}
