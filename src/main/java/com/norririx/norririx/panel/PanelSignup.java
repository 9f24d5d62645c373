/*
 * Serves both account registration and password reset on one form, choosing the mode from the
 * launching Intent's "signup" and "forget_password" extras. initView wires the buttons. initData
 * then restores saved draft values, registers an SMS observer that can fill the code field, and
 * picks the submit URL and send-code type. Tapping the code button validates the phone number,
 * starts a Handler countdown that ticks each second until the application-level timestamp allows
 * another request, and posts the send-code request. Submitting checks both passwords and posts the
 * digested password with the phone and code; success stores the returned user fields, clears saved
 * form and login data and closes the page.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.ActivityUtils;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.DigestUtils;
import com.norririx.norririx.util.SmsContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册账号和修改密码共用的页面
 *
 * @ClassName: PanelSignup
 */
public class PanelSignup extends BaseSimpleActivity implements View.OnClickListener {
    /**
     * what codes for mHandler: 0 ticks the retry countdown, 1 ends it and restores the button at
     * once.
     */
    private final int MSG_UPDATE_TIME = 0;//获取验证码定时器
    private final int REMOVE_INIT = 1;//重置定时器

    private EditText mEtPhone, mEtCode, mEtPw, mEtRePw;
    private TextView mTvAgreement;// 显示注册协议
    private String url;//跳转的链接 注册ORl重置密码连接
    private Button mBtnCode;//获取验证码

    /**
     * Sent as the "type" parameter of the send-code request: "0" for registration, "1" for reset.
     */
    private String sendCodeType;//0表示注册1是重置密码

    private String mobile;// 手机号
    private String securityCode;//验证码
    private String password;// 注册密码
    private String rePassword;// 注册重复密码

    /**
     * Set only in getMainView, so setTitleCenterTextViewText returns 0 until that has run.
     */
    private int titleRes;
    private String mUrlSendCode;//发送验证码url
    private SmsContent content;//短信读取监听者

    //计时器 0 更新验证码倒计时，1 重置定时器
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:

                    //判断是否可获取验证码
                    if (mApplication.isCanGetCode(System.currentTimeMillis())) {//时间到
                        mBtnCode.setClickable(true);//设置获取验证码可点击
                        mBtnCode.setTextColor(Color.BLACK);
                        mBtnCode.setText("获取验证码");
                        mBtnCode.setTextColor(getResources().getColor(R.color.white));
                        mApplication.reSetTimeGetCode();
                        removeTimeMsg();
                    } else {//时间没到
                        mBtnCode.setClickable(false);
                        mBtnCode.setTextColor(Color.GRAY);
                        //获取当前的时间
                        int time = (int) ((System.currentTimeMillis() - mApplication.getTimeGetCode()) / 1000);
                        time = 60 - time;//减去运行的间隔时间
                        mBtnCode.setText("重试（" + time + "）");
                        // The next tick comes one second later, until the window ends.
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                    }
                    break;

                // Unlike a tick, this restores the button without asking whether the window has
                // passed.
                case REMOVE_INIT://重置定时器
                    removeTimeMsg();
                    mBtnCode.setClickable(true);//设置获取验证码可点击
                    mBtnCode.setTextColor(Color.BLACK);
                    mBtnCode.setText("获取验证码");
                    mBtnCode.setTextColor(getResources().getColor(R.color.white));

                    mApplication.reSetTimeGetCode();
                    break;
            }
        }

        ;
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // The SMS observer registered in initData goes with the page.
        mContext.getContentResolver().unregisterContentObserver(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initView();

        initData();

    }


    //初始化数据
    private void initData() {

        // Saved draft values repopulate the form; a null value becomes an empty field.
        String signupMobile = DataStorageManager.getInstance().getSignupMobile();
        String signupSecurityCode = DataStorageManager.getInstance().getSignupSecurityCode();
        String signupPassword = DataStorageManager.getInstance().getSignupPassword();
        String signupRepassword = DataStorageManager.getInstance().getSignupRepassword();

        mEtPhone.setText(signupMobile != null ? signupMobile : "");
        mEtCode.setText(signupSecurityCode != null ? signupSecurityCode : "");
        mEtPw.setText(signupPassword != null ? signupPassword : "");
        mEtRePw.setText(signupRepassword != null ? signupRepassword : "");

        //短信读取用的Handler
        @SuppressWarnings("deprecation")
        Handler handler = new Handler();
        //创建短信读取监听者
        content = new SmsContent(this, handler, mEtCode);
        //注册短信变化监听
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                content);


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();


        //根据bundle 判断应执行什么操作 0 重置密码 1注册
        if (bundle.getInt("forget_password") == 0) {
            mTvAgreement.setVisibility(View.GONE);
            url = GlobalParams.RESET_PASSWORD_URL;
            sendCodeType = "1";//重置1注册0
        }

        if (bundle.getInt("signup") == 1) {
            mTvAgreement.setVisibility(View.VISIBLE);
            url = GlobalParams.SIGNUP_URL;
            sendCodeType = "0";
        }


        mUrlSendCode = GlobalParams.SIGNUP_URL;//发送注册验证码连接

    }


    //初始化View
    private void initView() {
        mEtPhone = (EditText) findViewById(R.id.signup_et_phone);
        mEtCode = (EditText) findViewById(R.id.signup_et_code);
        mEtPw = (EditText) findViewById(R.id.signup_et_password);
        mEtRePw = (EditText) findViewById(R.id.signup_et_repassword);
        mBtnCode = (Button) findViewById(R.id.signup_btn_code);
        mBtnCode.setOnClickListener(this);
        findViewById(R.id.signup_btn_commit).setOnClickListener(this);
        mTvAgreement = (TextView) findViewById(R.id.signup_tv_agreement);
        mTvAgreement.setOnClickListener(this);

    }

    /**
     * Runs at the start of every click, so the fields hold the form as it was at the tap; the code
     * is the one value not trimmed.
     */
    public void init() {

        mobile = mEtPhone.getText().toString().trim();// 手机号
        securityCode = mEtCode.getText().toString();// 验证码
        password = mEtPw.getText().toString().trim();// 密码
        rePassword = mEtRePw.getText().toString().trim();// 再次输入密码

    }

    @Override
    public void onClick(View v) {
        init();//初始化数据
        switch (v.getId()) {
            case R.id.signup_btn_code://获取验证码
                // The countdown starts before the request goes out, so the button is locked while
                // the request is pending.
                if (isPhoneNumInput()) {//验证手机号
                    sendSetTimeMsg();//修改Button显示时间
                    sendCode();//发送验证码
                }
                break;
            case R.id.signup_btn_commit://重置密码或注册
                // Submission goes ahead only when Constant.isRePWSuccess accepts the two password
                // entries.
                if (Constant.isRePWSuccess(mContext, password, rePassword)) {//判断密码是否正确
                    networkRequest(password);//发送网络请求
                }
                break;
            case R.id.signup_tv_agreement://点击注册协议
                Intent intent = new Intent(mContext, PanelSignupAgreement.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //提交注册或重置密码请求
    private void networkRequest(String pw) {
        // The dialog is not cancelable and is dismissed on every exit path: a failed phone check,
        // any response and a network error.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "请等待", false);
        // Only the digest is sent as the password parameter; the raw value passed in is replaced.
        pw = DigestUtils.passwordDigest(pw);// 对输入的密码做摘要
        // The phone is checked again here because the commit button does not go through the code
        // button's validation.
        if (!isPhoneNumInput()) {//验证手机号
            progressDialog.dismiss();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("auth_code", securityCode);
        params.put("password", pw);


        //发送网络请求联网
        NetReqManager request = new NetReqManager(mContext, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        if (response != null) {

                            try {
                                // The response is copied through its string form before fields are
                                // read; a missing code, errdesc or result field throws
                                // JSONException, which is only logged after the dialog is already
                                // gone.
                                JSONObject result = new JSONObject(response.toString());
                                int code = result.getInt("code");
                                String errdesc = result.getString("errdesc");

                                if (code == 0) {

                                    // 获取result对象
                                    JSONObject obj = result.getJSONObject("result");

                                    // 取出对象的各个字段
                                    String uid = obj.getString("uid");
                                    String mobile = obj.getString("mobile");
                                    String nickname = obj.getString("nickname");
                                    String token = obj.getString("token");
                                    String chat_username = obj.getString("chat_username");
                                    String chat_password = obj.getString("chat_password");
                                    obj.getString("login_type");

                                    // The application user info is initialised before the setters
                                    // run, and the login state is set last.
                                    mApplication.initUserInfo();
                                    // 将各个字段添加到对应的类中
                                    mApplication.getSettingService().setUserID(uid);
                                    mApplication.getSettingService().setMobile(mobile);
                                    mApplication.getSettingService().setNickName(nickname);
                                    mApplication.getSettingService().setToken(token);
                                    mApplication.getSettingService().setChatUsername(chat_username);
                                    mApplication.getSettingService().setChatPassword(chat_password);
                                    mApplication.getSettingService().setLoginState(true);

                                    // Draft and saved login values are cleared so a later visit
                                    // starts with an empty form.
                                    DataStorageManager.initInstance();
                                    DataStorageManager.getInstance().setSignupMobile(null);
                                    DataStorageManager.getInstance().setSignupSecurityCode(null);
                                    DataStorageManager.getInstance().setSignupPassword(null);
                                    DataStorageManager.getInstance().setSignupRePassword(null);
                                    DataStorageManager.getInstance().setLoginMobile(null);
                                    DataStorageManager.getInstance().setLoginPw(null);

                                    // 根据请求的链接判断是注册还是重置密码
                                    if (url.equals(GlobalParams.SIGNUP_URL)) {
                                        Intent intent = new Intent(mContext, PanelUserPerfectInformation.class);
                                        startActivity(intent);
                                        showDialog("注册成功", true);
                                    } else {
                                        String avatar = obj.getString("avatar");
                                        mApplication.getSettingService().setAvatar(avatar);
                                        showDialog("重置密码成功", true);
                                    }

                                    // close runs right after the success dialog is requested, in
                                    // both branches.
                                    close();
                                } else {
                                    Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
            }
        }, params);

        //将联网方法添加到队列中
        queue.add(request);
    }

    /**
     * 发送获取验证码的请求
     */
    private void sendCode() {

        // The local url and mobile shadow the fields; this request always goes to the send-code
        // URL with the type chosen in initData.
        String url = GlobalParams.SEND_CODE_URL;// 获取验证码的URL
        String mobile = mEtPhone.getText().toString().trim();
        if (!isPhoneNumInput()) {//验证手机号
            return;
        }

        //参数
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", sendCodeType);

        // 准备网络请求队列
        NetReqManager request = new NetReqManager(mContext, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONObject result = new JSONObject(response.toString());
                                int code = result.getInt("code");
                                String errdesc = result.getString("errdesc");

                                // On success the page stays for the code to be entered; the
                                // countdown runs on.
                                if (code == 0) {
                                    mEtCode.requestFocus();
                                }
                                // 20060 shows the server text and restarts the countdown tick when
                                // acknowledged; every other non-zero code ends the countdown at
                                // once and shows the error.
                                if (code == 20060) {//错误代码
                                    Constant.showDiaLog(mContext, null, errdesc)
                                            .setNegativeButton("好的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            sendSetTimeMsg();
                                            dialog.dismiss();
                                        }
                                    }).show();
                                } else if (code != 0) {
                                    mHandler.sendEmptyMessage(REMOVE_INIT);//重置定时器
                                    showDialog(errdesc, false);//提示
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure does not unlock the button; it sends a fresh tick, so the
                // countdown keeps running from the stored start time.
                sendSetTimeMsg();//修改Button显示时间
            }
        }, params);
        // 将联网方法添加到队列中
        queue.add(request);

    }

    /**
     * 发送updateTime任务
     */
    private void sendSetTimeMsg() {
        // Clearing pending ticks first keeps a single tick chain alive; otherwise each tap or
        // callback would add a chain and the label would update several times a second.
        removeTimeMsg();
        mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
    }

    /**
     * 移除发送updateTime任务
     */
    private void removeTimeMsg() {
        // Loops until no tick remains queued.
        while (mHandler.hasMessages(MSG_UPDATE_TIME)) {
            mHandler.removeMessages(MSG_UPDATE_TIME);
        }
    }

    /**
     * 判断手机号是否输入正确
     */
    private boolean isPhoneNumInput() {
        String phoneNum;
        boolean resultIsInput = true;
        phoneNum = mEtPhone.getText().toString().trim();
        // Fewer than 11 characters fails before Constant.isMobileNO is tried; each failure shows
        // its own message and returns false.
        if (phoneNum.trim().length() < 11) {
            resultIsInput = false;
            showDialog("请填写正确的手机号", false);
        } else if (!Constant.isMobileNO(phoneNum)) {
            resultIsInput = false;
            showDialog("手机号输入有误", false);

        }
        return resultIsInput;
    }


    // 判断是哪个页面点击过来的,从中获得
    private int getFunctionType() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // 2 marks an unknown launch. With the same missing-key rule as in initData, an absent
        // forget_password gives 0 and signup=1 lifts it to 1, so 2 occurs only when
        // forget_password is non-zero and signup is not 1.
        int type = 2;
        if (bundle.getInt("forget_password") == 0) {
            type = 0;// 去重置密码
        }
        if (bundle.getInt("signup") == 1) {
            type = 1;// 去注册
        }
        if (type == 2) {//类型未知
            showDialog("使用异常！", false);
            finish();
        }
        return type;
    }

    @Override
    public View getMainView() {
        // The launch mode picks the title string; an unknown mode leaves titleRes at 0 after
        // getFunctionType has already started finishing the page.
        int type = getFunctionType();
        // 判断是哪个页面点击过来的,从中获得
        switch (type) {
            case 0:// 去重置密码
                titleRes = R.string.login_forget_password;
                break;

            case 1:// 去注册
                titleRes = R.string.signup;
                break;
            default:
                break;
        }

        return View.inflate(this, R.layout.panel_signup, null);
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
        return titleRes;
    }

    @Override
    public android.view.View.OnClickListener setLeftOnClickListener() {
        // The back arrow finishes with the slide transition, while the right-hand close icon goes
        // through close and ActivityUtils.closeActivity.
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);//弹出效果
            }
        };
    }

    @Override
    public android.view.View.OnClickListener setRightOnClickListener() {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();// 关闭Activity
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void close() {
        ActivityUtils.closeActivity(mContext);
    }
}
