/*
 * Runs one screen in three modes chosen from intent extras: editing the nickname, listing the
 * user's addresses, or changing the password. getFunctionType reads the extras on each call, and
 * getMainView, init and the commit button all switch on its result. The same layout is inflated in
 * every mode, and init makes only that mode's section visible. Each action sends a Volley request
 * through NetReqManager on the shared queue, and the JSON reply carries code, errdesc and result,
 * with code 0 meaning success. The address list reloads the whole list with a growing count, and
 * both back paths set the activity result from the adapter's address item or an empty-list marker.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.AddressAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.AddressPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.DigestUtils;
import com.norririx.norririx.util.GsonUtils;
import com.norririx.norririx.view.PullToRefreshBase;
import com.norririx.norririx.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelUserPersonalModify extends BaseSimpleActivity
{
    private EditText mEtNickName;
    private EditText mEtOldPW;
    private EditText mEtNewPW;
    private EditText mEtReNewPW;
    private Button mBtnCommit;
    private LinearLayout mLlNickName;
    private LinearLayout mLlPW;
    private PullToRefreshListView mLvAddress;

    private ScrollView mScrollView;

    private ProgressDialog progressDialog;
    private AddressAdapter addressAdapter;
    /**
     * Address passed in by the caller under "addressPojo". It is loaded as a side effect of
     * getFunctionType, and when it is non-null the list starts in selecting mode and the right
     * title button can toggle modes.
     */
    private AddressPojo addressPojo;

    private String mUrlUpdateProfile;
    /**
     * Nickname shown when the screen opened, or the last nickname saved successfully.
     * modifyNickName compares against it to reject an unchanged name.
     */
    private String oldNickName;
    private String newNickName;
    private String mUrlUpdatePW;

    private String mUrlAddress;
    private String mUrlAddAddress;
    private int lastAddress;
    /**
     * Total number of addresses requested as "count". It is only assigned by the refresh listener,
     * so before any pull it holds its default 0.
     */
    private int mCurIndex;
    /**
     * 1 while the last reply filled the requested count, 0 once it came back short. A pull-up
     * checks it to stop further loading.
     */
    private int hasMore;
    /**
     * True after a pull-down and false once a pull-up finds hasMore at 0. Each reply copies it
     * into both the pull-load switch and the has-more flag.
     */
    private boolean mIsStart;

    private final static int EDIT = 0;
    private final static int SELECTER = 1;
    /**
     * Either EDIT or SELECTER. The adapter receives it to decide how taps on an address behave,
     * and the right title button flips it.
     */
    private int clickType;

    /**
     * String resource id for the centre title, picked per mode.
     */
    private int titleRes;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created before initView and init because init binds it to the list in address mode.
        // onStart's fetch and both back handlers also use it in every mode, so it must exist even
        // when the list stays hidden.
        addressAdapter = new AddressAdapter(mContext);

        initView();
        init();
    }

    private void init()
    {
        mUrlUpdateProfile = GlobalParams.UPDATE_PROFILE_URL;
        mUrlUpdatePW = GlobalParams.CHANGE_PASSWORD_URL;
        mUrlAddress = GlobalParams.ADDRESSES_URL;
        mUrlAddAddress = GlobalParams.ADD_ADDRESS_URL;

        // Evaluating getFunctionType here also loads addressPojo from the intent, so case 1 below
        // already sees the caller's address.
        switch (getFunctionType())
        {
            case 0:

                mScrollView.setVisibility(View.VISIBLE);
                mLlNickName.setVisibility(View.VISIBLE);
                String nickName = mApplication.getUserInfo().getNickName();
                mEtNickName.setText(nickName);
                // Places the cursor after the existing text.
                mEtNickName.setSelection(nickName.length());

                // Read back from the field so later comparisons use exactly the text the user
                // starts from.
                oldNickName = mEtNickName.getText().toString();

                mBtnCommit.setText("提交");
                break;
            case 1:

                // An address from the caller means this screen was opened to pick one, so taps
                // select; otherwise taps edit.
                if (addressPojo != null)
                {
                    clickType = SELECTER;
                } else
                {
                    clickType = EDIT;
                }
                addressAdapter.setClickType(clickType);
                mLvAddress.setVisibility(View.VISIBLE);
                mLvAddress.setLastUpdatedLabel(Constant.getTime(mDateFormat));
                mLvAddress.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
                {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                    {
                        // A pull-down restarts at the first 7 entries instead of keeping the
                        // enlarged count.
                        mIsStart = true;
                        mCurIndex = 7;
                        addressList();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
                    {
                        // Each pull-up asks for 7 more in total, for example 7 becomes 14. When
                        // the previous reply was short, loading is switched off and a toast shown,
                        // but the fetch still runs.
                        mCurIndex += 7;
                        if (hasMore == 0)
                        {
                            mIsStart = false;
                            mLvAddress.setPullLoadEnabled(mIsStart);
                            Toast.makeText(mContext, "没有更多了！", Toast.LENGTH_SHORT).show();
                        }
                        addressList();
                    }
                });

                ListView listView = mLvAddress.getRefreshableView();
                listView.setAdapter(addressAdapter);
                addressAdapter.setAddressItem(addressPojo);

                mScrollView.setVisibility(View.GONE);
                mBtnCommit.setText("新建地址");

                mLvAddress.doPullRefreshing(true, 500L);
                break;
            case 2:
                mScrollView.setVisibility(View.VISIBLE);
                mLlPW.setVisibility(View.VISIBLE);

                mBtnCommit.setText("提交");
                break;
        }
    }

    private void addressList()
    {
        Map<String, String> parameterMap = new HashMap<>();

        // The count is a total, not an offset, because each reply replaces the whole adapter
        // contents.
        parameterMap.put("count", String.valueOf(mCurIndex));

        Request<JSONObject> request = new NetReqManager(mContext, mUrlAddress, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                if (jsonObject != null)
                {
                    // Assigned before the adapter is cleared.
                    lastAddress = addressAdapter.getCount();

                    JSONObject response = null;
                    try
                    {
                        response = new JSONObject(jsonObject.toString()) ;
                        int code = response.getInt("code");
                        String errormessage = response.getString("errdesc");

                        if (code == 0)
                        {
                            JSONArray jsonArray = response.getJSONArray("result");
                            List<AddressPojo> list = GsonUtils.getInstance().jsonToObjectList(jsonArray.toString(), AddressPojo.class);
                            // A reply shorter than the count means the end was reached. For
                            // example, count 14 with 10 addresses returned gives hasMore 0, while
                            // 14 returned gives 1.
                            hasMore = list.size() < mCurIndex ? 0 : 1;

                            // Cleared first because the reply holds the full list up to count, not
                            // just the new page.
                            addressAdapter.clearItem();

                            for (int i = 0; i < list.size(); i++)
                            {
                                addressAdapter.addItem(list.get(i));
                                addressAdapter.notifyDataSetChanged();
                            }
                        }

                        // Runs for any code, not only 0, so the refresh indicators stop even when
                        // the server reports an error.
                        mLvAddress.onPullDownRefreshComplete();
                        mLvAddress.onPullUpRefreshComplete();
                        mLvAddress.setPullLoadEnabled(mIsStart);
                        mLvAddress.setHasMoreData(mIsStart);
                        mLvAddress.setLastUpdatedLabel(Constant.getTime(mDateFormat));

                        if (progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // The error path also ends both pull indicators so the list does not stay in a
                // loading state.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }

                mLvAddress.onPullDownRefreshComplete();
                mLvAddress.onPullUpRefreshComplete();
            }
        }, parameterMap);
        queue.add(request);
    }

    private void initView()
    {
        mLlNickName = (LinearLayout) findViewById(R.id.modify_ll_nickname);
        mLlPW = (LinearLayout) findViewById(R.id.modify_ll_modify_pw);
        mLvAddress = (PullToRefreshListView) findViewById(R.id.modify_lv_address);

        mEtNickName = (EditText) findViewById(R.id.modify_et_nickname);
        mBtnCommit = (Button) findViewById(R.id.modify_btn_commit);
        mEtOldPW = (EditText) findViewById(R.id.modify_et_oldpw);
        mEtNewPW = (EditText) findViewById(R.id.modify_et_newpw);
        mEtReNewPW = (EditText) findViewById(R.id.modify_et_renewpw);
        mScrollView = (ScrollView) findViewById(R.id.modify_scrollview);

        mBtnCommit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = null;
                // The same button starts a different action per mode, and its label was set to
                // match in init.
                switch (getFunctionType())
                {
                    case 0:
                        modifyNickName();
                        break;
                    case 1:
                        // Opens the new-address screen. Returning from it triggers onStart, which
                        // reloads the list.
                        intent = new Intent();
                        intent.setClass(mContext, PanelUserPersonalAddress.class);
                        break;
                    case 2:
                        modifyPw();
                        break;
                }
                if (intent != null)
                {
                    startActivity(intent);
                }
            }
        });
    }

    private void modifyPw()
    {
        String oldPw = mEtOldPW.getText().toString().trim();
        String newPw = mEtNewPW.getText().toString().trim();
        String reNewPw = mEtReNewPW.getText().toString().trim();

        // Both Constant checks must return true. They validate the old password and the new one
        // against its re-entry, passing the context.
        if (Constant.isPWSuccess(mContext, oldPw) && Constant.isRePWSuccess(mContext, newPw, reNewPw))
        {
            // The old password is compared with the confirmation. After the check above, the
            // confirmation matches the new entry.
            if (oldPw.equals(reNewPw))
            {
                Toast.makeText(mContext, "新密码不可与老密码一致!", Toast.LENGTH_SHORT).show();
            } else
            {
                Map<String, String> parameterMap = new HashMap<>();

                // Both passwords are passed through DigestUtils.passwordDigest, so only digests go
                // into the request parameters.
                parameterMap.put("old_password", DigestUtils.passwordDigest(oldPw));
                parameterMap.put("password", DigestUtils.passwordDigest(reNewPw));

                Request<JSONObject> request = new NetReqManager(mContext, mUrlUpdatePW, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject jsonObject)
                    {
                        if (jsonObject != null)
                        {
                            JSONObject response = null;
                            try
                            {
                                response = new JSONObject(jsonObject.toString());
                                int code = response.getInt("code");
                                String errormessage = response.getString("errdesc");

                                // A successful change returns a full profile, including a new
                                // token. Each value is saved to the setting service, and then
                                // initUserInfo runs so the application's user info reflects the
                                // stored values.
                                if (code == 0)
                                {
                                    // Only the two new-password fields are cleared; the
                                    // old-password field keeps its text.
                                    mEtNewPW.setText("");
                                    mEtReNewPW.setText("");

                                    JSONObject result = response.getJSONObject("result");
                                    String nickName = result.getString("nickname");
                                    String token = result.getString("token");
                                    String uid = result.getString("uid");
                                    String mobile = result.getString("mobile");
                                    String chatUsername = result.getString("chat_username");
                                    String chatPassword = result.getString("chat_password");
                                    String avatar = result.getString("avatar");

                                    mApplication.getSettingService().setNickName(nickName);
                                    mApplication.getSettingService().setToken(token);
                                    mApplication.getSettingService().setUserID(uid);
                                    mApplication.getSettingService().setMobile(mobile);
                                    mApplication.getSettingService().setChatUsername(chatUsername);
                                    mApplication.getSettingService().setChatPassword(chatPassword);
                                    mApplication.getSettingService().setAvatar(avatar);
                                    mApplication.initUserInfo();

                                    finish();

                                    Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                                }else
                                {
                                    // Every nonzero code is reported as a wrong old password,
                                    // regardless of errdesc.
                                    Toast.makeText(mContext, "原密码错误", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    // Network failures give no feedback, and the entered passwords stay in place.
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                    }
                }, parameterMap);
                queue.add(request);
            }
        }
    }

    private void modifyNickName()
    {
        // Kept untrimmed, so adding spaces counts as a change, while the emptiness test below
        // trims.
        newNickName = mEtNickName.getText().toString();

        // The unchanged check comes first, so an untouched field asks for a new name rather than
        // reporting it empty.
        if (newNickName.equals(oldNickName))
        {
            showDialog("请输入新的昵称", false);
        } else if (newNickName.trim().equals(""))
        {
            showDialog("昵称不能为空", false);
        } else
        {
            Map<String, String> parameterMap = new HashMap<>();

            parameterMap.put("nickname", newNickName);

            Request<JSONObject> request = new NetReqManager(mContext, mUrlUpdateProfile, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject jsonObject)
                {
                    if (jsonObject != null)
                    {
                        JSONObject response = null;
                        try
                        {
                            response = new JSONObject(jsonObject.toString());
                            int code = response.getInt("code");
                            String errormessage = response.getString("errdesc");

                            if (code == 0)
                            {
                                // Updating oldNickName keeps later comparisons current, and the
                                // setting service stores the new name.
                                oldNickName = newNickName;
                                mApplication.getSettingService().setNickName(newNickName);
                                finish();
                                showDialog("操作成功", true);
                            } else
                            {
                                showDialog("操作失败", false);
                            }
                            // The server's errdesc is shown as a toast after either dialog,
                            // whether the update succeeded or not.
                            Toast.makeText(mContext, errormessage, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                }
            }, parameterMap);
            queue.add(request);

        }
    }

    private int getFunctionType()
    {
        // Called from getMainView, init and the commit button, so its side effects on addressPojo
        // and the title repeat on each call.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Starts at ERROR and is overwritten by each matching check. A later match wins, so
        // password beats address, which beats nickname.
        int result = 3;
        final int NICKNAME = 0;
        final int ADDRESS = 1;
        final int REVISE_PASSWORD = 2;
        final int ERROR = 3;

        // Bundle.getInt returns 0 for a missing key, so this passes whenever no "nickname" extra
        // is given. Any intent carrying neither of the other markers lands in nickname mode.
        if (bundle.getInt("nickname") == 0)
        {
            result = NICKNAME;
        }

        if (bundle.getInt("address") == 1)
        {
            result = ADDRESS;
            // Loaded here rather than in init so that every caller of this method refreshes the
            // field.
            addressPojo = (AddressPojo) getIntent().getSerializableExtra("addressPojo");
            if (addressPojo != null)
            {
                // Labels the right title button for switching the pre-selected list into edit
                // mode.
                title_right_textView.setText("编辑");
            }
        }
        if (bundle.getInt("revisepassword") == 2)
        {
            result = REVISE_PASSWORD;
        }

        // Only reached when "nickname" holds a nonzero value and neither other marker matches. The
        // activity finishes, but 3 is still returned, and each switch on it simply matches no
        // case.
        if (result == ERROR)
        {
            Toast.makeText(mContext, "使用异常！", Toast.LENGTH_SHORT).show();
            finish();
        }

        return result;
    }

    /**
     * titleRes is only assigned here. setTitleCenterTextViewText returns 0 unless this ran
     * first.
     */
    @Override
    public View getMainView()
    {
        // Every branch inflates the same layout; only the title differs, and init later hides or
        // shows the sections.
        int function = getFunctionType();
        switch (function)
        {
            case 0:
                titleRes = R.string.user_setting_nickname;
                return View.inflate(this, R.layout.panel_user_personal_modify, null);
            case 1:
                titleRes = R.string.user_setting_address_list;
                return View.inflate(this, R.layout.panel_user_personal_modify, null);
            case 2:
                titleRes = R.string.user_setting_modifypw;
                return View.inflate(this, R.layout.panel_user_personal_modify, null);
        }
        return View.inflate(this, R.layout.panel_user_personal_modify, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource()
    {
        return R.drawable.nav_back;
    }

    @Override
    public int setTitleRightImageButtonImageSource()
    {
        // Returned as given to the base class.
        return 2;
    }

    @Override
    public int setTitleCenterTextViewText()
    {
        return titleRes;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty adapter is reported with result code 0x5a and "addressSize" 0.
                // Otherwise the adapter's address item goes back under "backAddress" with code
                // 0x50. The back key repeats this.
                if (addressAdapter.getCount() == 0)
                {
                    Intent intent = new Intent();
                    intent.putExtra("addressSize", 0);
                    setResult(0x5a, intent);
                } else
                {
                    Intent intent = new Intent();
                    intent.putExtra("backAddress", addressAdapter.getAddressItem());
                    setResult(0x50, intent);
                }
                finish();
                // Plays the right-side slide animations as the screen closes.
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press sets the result, and a held key does not repeat it. Closing is left
        // to the superclass handling that follows.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            if (addressAdapter.getCount() == 0)
            {
                Intent intent = new Intent();
                intent.putExtra("addressSize", 0);
                setResult(0x5a, intent);
            } else
            {
                Intent intent = new Intent();
                intent.putExtra("backAddress", addressAdapter.getAddressItem());
                setResult(0x50, intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View.OnClickListener setRightOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggling only happens when a caller's address was passed in. Without one,
                // clickType stays EDIT and is simply re-applied.
                if (addressPojo != null)
                {
                    if (clickType == SELECTER)
                    {
                        clickType = EDIT;
                        // While in edit mode the label offers to finish; back in selecting mode it
                        // offers to edit again.
                        title_right_textView.setText("完成");
                    } else
                    {
                        clickType = SELECTER;
                        title_right_textView.setText("编辑");
                    }
                }
                if (addressAdapter != null)
                {
                    // Pushing the type and notifying redraws every row with the new tap behaviour.
                    addressAdapter.setClickType(clickType);
                    addressAdapter.notifyDataSetChanged();
                } else
                {
                    Constant.showDiaLog(mContext, "提示", "正在加载中, 请稍后").setNegativeButton("好的", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        };
    }

    /**
     * Request code 3 carries the index of a deleted address in "delete"; an edit returns only
     * "Refresh", which is read but not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result without data is left entirely to the superclass.
        if (data == null)
        {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 3)
        {
            Bundle bundle = data.getExtras();
            boolean flag = bundle.getBoolean("Refresh");
            int backDelete = bundle.getInt("delete");

            // The key is checked because getInt yields 0 for a missing key, which would otherwise
            // remove the first address after an edit.
            if (bundle.containsKey("delete")) addressAdapter.removeItem(backDelete);
            addressAdapter.notifyDataSetChanged();

        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on every start, in every mode and after returning from the address screens. A
        // progress dialog is shown and the address list reloaded with the current count; the
        // dialog closes when the reply or error arrives.
        progressDialog = ProgressDialog.show(mContext, null, "请等待", false);
        addressList();
    }
}
