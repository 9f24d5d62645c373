/*
 * Lazily creates and caches app-wide helpers around a Context held only through a weak reference:
 * a settings service, a user profile read from it, one Volley request queue with an image loader
 * on top, and a shared time object. Each getter builds its object on the first call and returns
 * the same instance until it is cleared. It also limits how often a code may be requested, using a
 * one-minute window measured from the first check. A request is sent whose response stores the
 * server time in the DataStorageManager singleton.
 */
package com.norririx.norririx;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.norririx.norririx.entity.TimePojo;
import com.norririx.norririx.entity.UserInfoPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.BitmapCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApplicationContext 拓展
 *
 * @classname ApplicationEx
 */
public class ApplicationEx {

    /**
     * Weak, so this object does not keep the Context alive. getSettingService and getServiceTime
     * read it through get().
     */
    private WeakReference<Context> contextWeakReference;
    private SettingService mSettingService;
    private UserInfoPojo mUserInfoPojo;
    /**
     * Milliseconds of the first isCanGetCode check since the last reset; 0 means no window is
     * running.
     */
    private long mTimeGetCode;
    private RequestQueue mQueue;
    private TimePojo time;
    private ImageLoader imageLoader;

    public ApplicationEx(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }
    public SettingService getSettingService() {
        if (mSettingService == null) {
            // The Context given to the constructor must still be reachable on the first call,
            // because get() is dereferenced directly. The application context is passed on, not
            // the original.
            mSettingService = new SettingService(contextWeakReference.get().getApplicationContext());
        }
        return mSettingService;
    }
    /**
     * 获取一份userInfo
     */
    public UserInfoPojo getUserInfo() {
        // Built once from stored settings and then cached, so later setting changes are only seen
        // after initUserInfo clears the cache.
        if (mUserInfoPojo == null) {
            mUserInfoPojo = new UserInfoPojo();

            mUserInfoPojo.setAvatar(getSettingService().getAvatar());
            mUserInfoPojo.setChatPassword(getSettingService().getChatPassword());
            mUserInfoPojo.setToken(getSettingService().getToken());
            mUserInfoPojo.setChatUserName(getSettingService().getChatUsername());
            mUserInfoPojo.setMobile(getSettingService().getMobile());
            mUserInfoPojo.setNickName(getSettingService().getNickName());
            mUserInfoPojo.setuId(getSettingService().getUserID());

        }
        return mUserInfoPojo;
    }

    /**
     * 清除userinfo的引用
     */
    public void initUserInfo(){
        // The next getUserInfo call rebuilds the profile from SettingService.
        mUserInfoPojo=null;
    }

    /**
     * 获取获取code的时间
     */
    public long getTimeGetCode() {
        return mTimeGetCode;
    }

    public void reSetTimeGetCode(){
        this.mTimeGetCode = 0;
    }

    /**
     * Example: a first call at 1000 stores 1000 and returns false. A call at 61000 gives a
     * difference of 60000, which is not over the limit, so it returns false; at 61001 it returns
     * true. The start is not moved on success, so later calls with later times keep returning true
     * until reSetTimeGetCode sets it back to 0.
     */
    public boolean isCanGetCode(long timeCurrent) {
        if (mTimeGetCode == 0) {
            mTimeGetCode = timeCurrent;
        }

        return (timeCurrent - mTimeGetCode) > 60* 1000;
    }
    public TimePojo getTime() {
        if (time == null) {
            time = new TimePojo();
        }

        return time;
    }
    /**
     * 获取队列。
     */
    public RequestQueue getQueue(Context context) {
        if (mQueue == null) {
            // The context is used only when the queue is first created; contexts passed on later
            // calls are ignored.
            mQueue = Volley.newRequestQueue(context );
        }
        return mQueue;
    }

    /**
     * 获取imageLoader
     */
    public ImageLoader getImageLoader(Context context){
        if (imageLoader==null){
            // The loader shares the single queue from getQueue, so images and other requests go
            // through the same queue.
            RequestQueue requestQueue=getQueue(context);
            BitmapCache bitmapCache=new BitmapCache();
            imageLoader=new ImageLoader(requestQueue,bitmapCache);
        }
        return imageLoader;
    }
    /**
     * 获取服务器时间
     */
    public String getServiceTime(RequestQueue queue) {
        // The answer arrives asynchronously, so the return value is always null. Callers read the
        // time through DataStorageManager.getCurTime after the response lands.
        String mTimeUrl = GlobalParams.TIME_URL;
        final Map<String, String> map = new HashMap<String, String>();
        //post请求
        Context context = contextWeakReference.get();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null){
                    try {
                        JSONObject jO = new JSONObject(jsonObject.toString());
                        // Both code and errdesc must be present. A missing key throws
                        // JSONException, which is caught, and no time is stored.
                        int code = jO.getInt("code");
                        String errdesc = jO.getString("errdesc");
                        if (code == 0) {
                            JSONObject result = jO.getJSONObject("result");
                            Long time = result.getLong("time");
                            // Only a zero code stores the time; any other code leaves the previous
                            // value in place.
                            DataStorageManager.getInstance().setCurTime(time);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // A failed request changes nothing, so the previously stored time stays in effect.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };
        NetReqManager jsonObjectRequest = new NetReqManager(context, mTimeUrl, listener, errorListener, map);
        queue.add(jsonObjectRequest);

        return null;
    }
}
