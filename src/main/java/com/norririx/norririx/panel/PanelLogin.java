/*
 * Shows the login screen: it reads a mobile number and password, checks them, sends the digested
 * password to the login URL through the shared request queue, and on a zero code stores the
 * returned user fields in the setting service and closes. Weibo sign-in goes through an SSO
 * handler whose result comes back in onActivityResult and reaches AuthListener, which posts the
 * Weibo uid and token to the third-party login URL and stores the same fields. The QQ button hands
 * off to a helper. Typed input outlives the screen: loginInput keeps the mobile in
 * DataStorageManager and the raw password in a static field, and onStart writes both back into the
 * inputs.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.Tencent;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.ActivityUtils;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.DigestUtils;
import com.norririx.norririx.util.TencentQQHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelLogin extends BaseSimpleActivity implements View.OnClickListener {

    /**
     * Trimmed text of the two inputs, refreshed by init() before each use; login() overwrites
     * password with its digest before sending it.
     */
    private String mobile;
    private String password;
    /**
     * Static, so the typed password outlives this activity instance and onStart can show it again;
     * both successful login paths set it to empty.
     */
    private static String sInputPassword;
    /**
     * Filled from GlobalParams in initView and used as the target URL of login().
     */
    private String mLoginUrl = "";
    private String mSignup = "";
    private EditText mEtPhone;
    private EditText mEtPassword;
    private Button mBtnCommit;
    private ProgressDialog progressDialog;

    /**
     * Read from the "backHome" extra; close() uses it to choose between
     * ActivityUtils.closeActivity and a plain finish().
     */
    private boolean isBackHome;
    private String APP_ID; //QQ登录


    /**
     * Receives every activity result in onActivityResult, so the QQ flow started by
     * TencentQQHelper can get its answer.
     */
    private Tencent mTencent;
    /**
     * Built in onCreate from mAuthInfo; the Weibo button starts authorization with it and
     * onActivityResult passes results back to it.
     */
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isBackHome = intent.getBooleanExtra("backHome", false);
        // Runs in onCreate, and onStart comes after onCreate, so the input fields exist before
        // onStart fills them.
        initView();
        APP_ID = "YOUR_QQ_APP_ID";
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext());

        String APP_KEY = GlobalParams.WEIBO.getAPP_ID();
        String REDIRECT_URL = "https://api.service.example/thirdparty/weibo_login";
        String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
        // mAuthInfo is declared further down; the SSO handler on the next line is built from it,
        // so both exist before any button can be pressed.
        this.mAuthInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
        this.mSsoHandler = new SsoHandler(this, this.mAuthInfo);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The mobile falls back from the last typed value to the logged-in user's mobile, then to
        // empty; the password comes only from the static copy. Example: nothing typed before and a
        // user mobile of null leaves both inputs empty.
        String mMobile = DataStorageManager.getInstance().getLoginMobile();
        String mPassword = sInputPassword;
        String userMobile = mApplication.getUserInfo().getMobile();
        if (mMobile == null) {
            if (userMobile != null) {
                mMobile = userMobile;
            } else {
                mMobile = "";
            }
        }
        if (mPassword == null) {
            mPassword = "";
        }
        mEtPhone.setText(mMobile);
        mEtPassword.setText(mPassword);
    }

    private void initView() {
        mLoginUrl = GlobalParams.LOGIN_URL;
        mSignup = GlobalParams.SIGNUP_URL;
        mEtPhone = (EditText) findViewById(R.id.login_et_userphone);
        mEtPassword = (EditText) findViewById(R.id.login_et_password);
        findViewById(R.id.login_btn_signup).setOnClickListener(this);
        mBtnCommit = (Button) findViewById(R.id.login_btn_login);
        mBtnCommit.setOnClickListener(this);
        findViewById(R.id.login_btn_forget_password).setOnClickListener(this);
        findViewById(R.id.login_btn_qq).setOnClickListener(this);
        findViewById(R.id.login_btn_weibo).setOnClickListener(this);
    }

    /**
     * Every path that saves or sends input calls this first, so mobile and password never hold
     * text from an earlier click.
     */
    private void init() {
        mobile = mEtPhone.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();

    }

    @Override
    public void onClick(View v) {
        // Input is read and saved before the switch, so sign-up, forget-password and the social
        // buttons also record what was typed.
        init();
        loginInput();
        Intent intent = null;
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.login_btn_login:
                // The button is disabled and relabelled before the request; each failure path in
                // login() restores its label, colour and clickability.
                mBtnCommit.setClickable(false);
                mBtnCommit.setText("正在登录");
                mBtnCommit.setTextColor(getResources().getColor(R.color.app_grey_text));
                login();
                break;
            case R.id.login_btn_signup:
                intent = new Intent();
                bundle = new Bundle();
                // The two PanelSignup launches differ only in the extra: key "signup" with 1 here,
                // key "forget_password" with 0 below.
                bundle.putInt("signup", 1);
                intent.setClass(mContext, PanelSignup.class);
                break;
            case R.id.login_btn_forget_password:
                intent = new Intent();
                bundle = new Bundle();
                bundle.putInt("forget_password", 0);
                intent.setClass(mContext, PanelSignup.class);
                break;
            case R.id.login_btn_weibo:
                // The SDK result comes back through onActivityResult, which hands it to
                // mSsoHandler.authorizeCallBack and so to this AuthListener.
                mSsoHandler.authorizeClientSso(new AuthListener());
                break;
            case R.id.login_btn_qq:
                // QQ login is handled by TencentQQHelper; this activity only forwards activity
                // results to mTencent.
                TencentQQHelper tencentQQHelper = new TencentQQHelper(mContext);
                tencentQQHelper.login();
                break;
            default:
                break;
        }
        // Only the sign-up and forget-password cases create an intent, so the login and social
        // buttons start no activity here.
        if (intent != null) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
    }

    /**
     * Returns true when the input passes and false after showing a toast for the first rule
     * broken: empty mobile, mobile under 11 characters, empty password, password under 6
     * characters.
     */
    private boolean isInputValid() {
        boolean valid = true;
        if (Constant.isStringNull(mobile)) {
            Toast.makeText(mContext, "手机号输入有误", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (mobile.length() < 11) {
            Toast.makeText(mContext, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (Constant.isStringNull(password)) {
            Toast.makeText(mContext, "密码输入有误", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (password.length() < 6) {
            Toast.makeText(mContext, "请输入正确的密码", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    private void login() {
        // Validation happens here after onClick has already disabled the button, so a failed check
        // must give the button back before returning.
        if (!isInputValid()) {
            mBtnCommit.setClickable(true);
            mBtnCommit.setText("登录");
            mBtnCommit.setTextColor(getResources().getColor(R.color.white));
            return;
        }

        // From here the field holds the digest; sInputPassword still has the typed text because
        // loginInput ran first in onClick.
        password = DigestUtils.passwordDigest(password);

        Map<String, String> map = new HashMap<String, String>();

        map.put("mobile", mobile);
        map.put("password", password);

        // A null response is ignored and leaves the button disabled with its in-progress label.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (null != jsonObject) {
                    try {
                        // The response is re-parsed from its string form, and any missing key
                        // ("code", "errdesc", "result" or a user field) throws JSONException; that
                        // path prints the trace and gives the button back.
                        JSONObject jsonObjectTemp = new JSONObject(
                                jsonObject.toString());
                        int code = jsonObjectTemp.getInt("code");
                        String errdesc = jsonObjectTemp.getString("errdesc");
                        if (0 == code) {
                            JSONObject json = jsonObjectTemp.getJSONObject("result");
                            String token = json.getString("token");
                            String uId = json.getString("uid");
                            String nickName = json.getString("nickname");
                            String mobile = json.getString("mobile");
                            String chatUsername = json.getString("chat_username");
                            String chatPassword = json.getString("chat_password");
                            String avatar = json.getString("avatar");
                            // The saved password and the static copy are cleared first, then
                            // clearData() runs before the new user fields are written, and
                            // initUserInfo() is called last so it reads the values just stored.
                            DataStorageManager.getInstance().setLoginPw("");
                            sInputPassword = "";
                            mApplication.getSettingService().clearData();
                            mApplication.getSettingService().setLoginState(true);
                            mApplication.getSettingService().setNickName(nickName);
                            mApplication.getSettingService().setMobile(mobile);
                            mApplication.getSettingService().setChatUsername(chatUsername);
                            mApplication.getSettingService().setChatPassword(chatPassword);
                            mApplication.getSettingService().setUserID(uId);
                            mApplication.getSettingService().setToken(token);
                            mApplication.getSettingService().setAvatar(avatar);
                            mApplication.initUserInfo();
                            close();
                            Toast.makeText(mContext, "登录成功",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mBtnCommit.setClickable(true);
                            mBtnCommit.setText("登录");
                            mBtnCommit.setTextColor(getResources().getColor(R.color.white));
                            Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mBtnCommit.setClickable(true);
                        mBtnCommit.setText("登录");
                        mBtnCommit.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        };

        // Any network or server error only restores the button; no message is shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mBtnCommit.setClickable(true);
                mBtnCommit.setText("登录");
                mBtnCommit.setTextColor(getResources().getColor(R.color.white));
            }
        };

        // NetReqManager combines the URL, both listeners and the form map into one request; queue
        // comes from the base activity.
        Request<JSONObject> request = new NetReqManager(mContext, mLoginUrl, listener, errorListener, map);

        queue.add(request);
    }


    /**
     * Saves the current mobile in DataStorageManager and the current password in the static field,
     * so onStart can restore both the next time the screen starts; it is called on every button
     * click and on both close paths.
     */
    public void loginInput() {

        if (null != mobile || mobile.length() > 0) {
            DataStorageManager.getInstance().setLoginMobile(mobile);
        }
        if (null != password || password.length() > 0) {
            sInputPassword = password;
        }
    }

    @Override
    public View getMainView() {
        return View.inflate(this, R.layout.panel_login, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return 0;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        // Only a right-hand close icon is shown; the left button has no image and no listener.
        return R.drawable.nav_close;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return R.string.wlogin;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener setRightOnClickListener() {
        // Closing from the title bar saves the input first, as the back key does.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
                loginInput();
                close();
            }
        };
    }

    @Override
    //拦截返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, so a held key does not save and close
        // repeatedly; the event still goes to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            init();
            loginInput();
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used after a successful password login and by both close paths; with backHome set it closes
     * through ActivityUtils instead of finishing only this activity.
     */
    private void close() {
        if (isBackHome) {
            ActivityUtils.closeActivity(mContext);
        } else {
            this.finish();
        }
    }

    @Override
    protected int startAnimation() {
        return 0;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to both SDKs, so the QQ and Weibo flows each receive their
        // callback here.
        mTencent.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Used only in onCreate to build mSsoHandler.
     */
    private AuthInfo mAuthInfo;

    /**
     * 微博认证授权回调类。
     */
    private class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // The dialog is dismissed on every branch that follows, and each failure says so.
            progressDialog = ProgressDialog.show(mContext, null, "正在登陆, 请稍后", false);
            // A token that fails to parse or whose session is invalid takes the else branch, which
            // shows the failure toast and dismisses the dialog.
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                Map<String, String> map = new HashMap<>();
                // The form sends the constant type "2" with the Weibo uid as openid and the Weibo
                // access token.
                map.put("type", "2");
                map.put("openid", mAccessToken.getUid());
                map.put("access_token", mAccessToken.getToken());
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.dismiss();
                        if (null != jsonObject) {
                            try {
                                // Same reply shape as the password login: a "code", an "errdesc",
                                // and on zero a "result" with the user fields; any missing key
                                // lands in the catch.
                                JSONObject jsonObjectTemp = new JSONObject(jsonObject.toString());
                                int code = jsonObjectTemp.getInt("code");
                                String errdesc = jsonObjectTemp.getString("errdesc");
                                if (0 == code) {
                                    JSONObject json = jsonObjectTemp.getJSONObject("result");
                                    String token = json.getString("token");
                                    String uId = json.getString("uid");
                                    String nickName = json.getString("nickname");
                                    String mobile = json.getString("mobile");
                                    String chatUsername = json.getString("chat_username");
                                    String chatPassword = json.getString("chat_password");
                                    String avatar = json.getString("avatar");
                                    // Unlike login(), this path clears the settings before
                                    // resetting the saved password, goes through
                                    // SettingService.getInstance instead of mApplication, and does
                                    // not call initUserInfo().
                                    SettingService.getInstance(mContext.getApplicationContext()).clearData();
                                    DataStorageManager.getInstance().setLoginPw("");
                                    sInputPassword = "";
                                    SettingService.getInstance(mContext.getApplicationContext()).setLoginState(true);
                                    SettingService.getInstance(mContext.getApplicationContext()).setNickName(nickName);
                                    SettingService.getInstance(mContext.getApplicationContext()).setMobile(mobile);
                                    SettingService.getInstance(mContext.getApplicationContext()).setChatUsername(chatUsername);
                                    SettingService.getInstance(mContext.getApplicationContext()).setChatPassword(chatPassword);
                                    SettingService.getInstance(mContext.getApplicationContext()).setUserID(uId);
                                    SettingService.getInstance(mContext.getApplicationContext()).setToken(token);
                                    SettingService.getInstance(mContext.getApplicationContext()).setAvatar(avatar);
                                    Toast.makeText(mContext, "登陆成功", Toast.LENGTH_SHORT).show();
                                    // finish() is called directly here, so isBackHome has no
                                    // effect after a Weibo login.
                                    finish();
                                } else {
                                    // A non-zero code shows a fixed failure message rather than
                                    // the server's errdesc.
                                    Toast.makeText(mContext, "登陆失败, 请重试", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "登陆失败, 请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(mContext, "登陆失败, 请重试", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                };
                Request<JSONObject> request = new NetReqManager(mContext, GlobalParams.THIRD_LOGIN, listener, errorListener, map);
                queue.add(request);
            } else {
                Toast.makeText(mContext, "登陆失败, 请重试", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }

        /**
         * An SDK error or cancel does nothing; no dialog needs dismissing because it is shown only
         * in onComplete.
         */
        @Override
        public void onWeiboException(WeiboException e) {

        }

        @Override
        public void onCancel() {

        }
    }
}
