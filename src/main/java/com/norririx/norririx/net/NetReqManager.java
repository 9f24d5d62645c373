/*
 * Volley POST request that sends a string map as form data, adds the signed-in user's uid and
 * token, and parses the reply as a JSONObject. The constructor fills and logs the parameters,
 * getParams hands them to Volley, and parseNetworkResponse turns the raw bytes into JSON or a
 * ParseError. On delivery, deliverResponse checks the reply for code 30001, which logs the user
 * out and may open the login screen, before passing it to the listener. The caller's Context is
 * held weakly; if it is gone at delivery, an error is delivered instead.
 */
package com.norririx.norririx.net;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.easemob.EMCallBack;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.base.BaseApplication;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.panel.PanelLogin;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetReqManager网络请求
 */
public class NetReqManager extends Request<JSONObject> {

  private Response.Listener<JSONObject> mListener;//成功回调函数
  private Map<String, String> mMap;//请求参数
  /**
   * Held weakly so a pending request does not keep an Activity alive; get() returns null once the
   * Context is collected, which deliverResponse checks.
   */
  private WeakReference<Context> contextWeakReference;

  public NetReqManager(Context context, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> map) {
    super(Method.POST, url, errorListener);
    this.mListener = listener;
    this.mMap = map;
    contextWeakReference = new WeakReference<Context>(context);
    // When SettingService reports a login, uid and token are written into the caller's map itself,
    // which then becomes the request body.
    if (SettingService.getInstance(contextWeakReference.get().getApplicationContext()).getLoginState()) {
      mMap.put("uid", SettingService.getInstance(contextWeakReference.get().getApplicationContext()).getUserID());
      mMap.put("token", SettingService.getInstance(contextWeakReference.get().getApplicationContext()).getToken());
    }
    // Builds a log line such as "  a=1, uid=7, token=***, " that starts with two spaces and ends
    // with a separator.
    String str = "  ";
    if (mMap != null) {
      for (String k : mMap.keySet()) {
        try {
          // the token is masked so it does not end up in the log
          str = str + k + "=" + ("token".equals(k) ? "***" : map.get(k)) + ", ";
        } catch (ClassCastException e) {
        }
      }
      // Passes the index of the final ", " separator, str.length()-2, to Constant.replaceIndex
      // along with an empty replacement.
      str = Constant.replaceIndex(str.length() - 2, str, "");
    }
    LogHelper.d(contextWeakReference.get(), str, NetReqManager.class);
  }

  @Override
  protected Map<String, String> getParams() throws AuthFailureError {
    // Volley encodes this map as the form body; when logged in it already holds uid and token.
    return mMap;
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    Response<JSONObject> responses;
    try {
      // Decodes the bytes with the charset named in the response headers, then parses them as
      // JSON. Either failure becomes a ParseError, which goes to the error listener.
      String jsonString = new String(response.data,
              HttpHeaderParser.parseCharset(response.headers));
      // Cache entries are derived from the response headers, so Volley's cache follows the
      // server's caching headers.
      responses = Response.success(new JSONObject(jsonString),
              HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      responses = Response.error(new ParseError(e));
    } catch (JSONException je) {
      responses = Response.error(new ParseError(je));
    }
    return responses;
  }

  @Override
  protected void deliverResponse(JSONObject response) {
    // The Context may have been collected by now; in that case the success listener is skipped and
    // an error is delivered.
    final Context mContext = contextWeakReference.get();

    LogHelper.json(mContext, response.toString());
    if (mContext != null) {
      try {
        LogHelper.i(mContext, response.toString(), NetReqManager.class);
        JSONObject jo = new JSONObject(response.toString());
        String activityPath = Constant.getAbsolutePath(mContext);
        // A reply code of 30001 forces a sign-out: a logout through BaseApplication, the stored
        // login state cleared, and, outside the main and home screens, a move to PanelLogin.
        if (jo.getInt("code") == 30001) {
          BaseApplication.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
              LogHelper.d(mContext, "退出环信登录");
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
          });
          SettingService.getInstance(contextWeakReference.get().getApplicationContext()).setLoginState(false);
          // Screens whose class path contains MainActivity or PanelHome stay as they are. Order
          // and product-detail screens are closed first, through a cast of the Context to
          // BaseSimpleActivity.
          if (!activityPath.contains("MainActivity") && !activityPath.contains("PanelHome")) {
            if (activityPath.contains("PanelNewOrder") || activityPath.contains("PanelProductDetails")) {
              ((BaseSimpleActivity) mContext).finish();
            }
            // The login screen opens and the errdesc text is shown only when
            // Constant.isGoToTime(2000) returns true.
            if (Constant.isGoToTime(2000)) {
              Intent intent = new Intent(mContext, PanelLogin.class);
              // backHome is added when the current screen's path contains "User".
              if (activityPath.contains("User")) {
                intent.putExtra("backHome", true);
              }
              mContext.startActivity(intent);
              Toast.makeText(mContext, jo.getString("errdesc"), Toast.LENGTH_SHORT).show();
            }
          }
        }
      } catch (JSONException e) {
        // A reply without a numeric code field lands here; it is printed and still goes to the
        // listener below.
        e.printStackTrace();
      }
      // The listener receives every reply that arrives with a live Context, including the 30001
      // case after the sign-out steps.
      mListener.onResponse(response);
    } else {
      VolleyError error = new VolleyError("mContexg is null");
      deliverError(error);
    }
  }
}
