/*
 * Provides typed getters and setters over the application's default SharedPreferences, reached
 * through a lazily created singleton. Each setter commits synchronously and returns whether the
 * write reached storage. Each getter returns a fixed default when its key is absent: null for user
 * id, mobile, nickname, token and chat credentials; an empty string for avatar, feed, comment and
 * device id; 0 for counts and screen size; and false for the login and load flags. clearData wipes
 * everything except the load flag, because the editor applies clear before the put in the same
 * commit.
 */
package com.norririx.norririx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingService
{

    //是否登录的标记
    private static final String PREFERENCES_LOGINSTATE = "loginstate";
    //用户手机号
    private static final String PREFERENCES_MOBILE = "mobile";
    //用户唯一标识
    private static final String PREFERENCES_TOKEN = "token";
    //用户头像
    private static final String PREFERENCES_AVATAR = "avatar";
    //用户昵称。
    private static final String PREFERENCES_NICK_NAME = "nick_name";
    //用户id。
    private static final String PREFERENCES_U_ID = "u_id";
    //imUsername
    private static final String PREFERENCES_CHATUSERNAME = "chat_username";
    //imPassword
    private static final String PREFERENCES_CHATPASSWORD = "chat_password";
    //保存日期。
    private static final String PREFERENCES_CURTIME = "preferences_curtime";
    //订单待付款
    private static final String ORDER_NO_PAY = "ORDER_NO_PAY";
    //订单待发货
    private static final String ORDER_NOGOODS = "ORDER_NOGOODS";
    //订单待收货
    private static final String ORDER_RECEIPT_GOODS = "ORDER_RECEIPT_GOODS";
    //订单退款/售后
    private static final String ORDER_REFUND = "ORDER_REFUND";
    //订单购物车商品数量
    private static final String ORDER_SIZE = "ORDER_SIZE";
    //加载状态
    private static final String ISLOAD = "isload";
    //feedid
    private static final String FEED_ID = "FEED_ID";
    //评论id
    private static final String COMMENT_ID = "COMMENT_ID";
    //DEVICE_ID
    private static final String DEVICE_ID = "device_id";
    //屏幕宽度
    private static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    //屏幕高度
    private static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    /**
     * The context itself is not stored; only these preferences are kept, and they are taken from
     * the application context.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Created on the first getInstance call; the Context given then is the only one used, and
     * later arguments are ignored.
     */
    private static SettingService settingService = null;

    /**
     * The constructor is public, so direct instances bypass the singleton, but they still read and
     * write the same default preferences file.
     */
    public SettingService(Context context)
    {
        //getApplicationContext此type的Context的生命周期会和你的application的生命周期保持一致。
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * 都是通过该类来获取实例
     */
    public synchronized static SettingService getInstance(Context context)
    {
        // Because the method is synchronized, two threads cannot both see null and build two
        // instances.
        if (settingService == null)
            settingService = new SettingService(context);
        return settingService;
    }

    /**
     * 清除所有保存的数据。
     */
    public void clearData()
    {
        // Clears every key but the load flag, so the guide does not come back after a login.
        mSharedPreferences.edit().clear().putBoolean(ISLOAD, getLoadState()).commit();
    }

    /**
     * 获取用户id。
     */
    public String getUserID()
    {
        // Null, not an empty string, means no id is stored, so callers must null-check the result
        // before use.
        return mSharedPreferences.getString(PREFERENCES_U_ID, null);
    }

    /**
     * 保存用户id。
     *
     * @param uId 用户id --> uId
     */
    public boolean setUserID(String uId)
    {
        // commit writes to disk on the calling thread and returns false if the write failed; every
        // setter here follows this pattern.
        return mSharedPreferences.edit().putString(PREFERENCES_U_ID, uId).commit();
    }

    /**
     * 获取手机号。
     */
    public String getMobile()
    {
        return mSharedPreferences.getString(PREFERENCES_MOBILE, null);
    }

    /**
     * 保存手机号码。
     *
     * @param mobile 手机号 --> mobile
     */
    public boolean setMobile(String mobile)
    {
        return mSharedPreferences.edit().putString(PREFERENCES_MOBILE, mobile).commit();
    }

    /**
     * 获取昵称。
     */
    public String getNickName()
    {
        return mSharedPreferences.getString(PREFERENCES_NICK_NAME, null);
    }

    /**
     * 保存昵称。
     *
     * @param nickname 昵称 --> nickname
     */
    public boolean setNickName(String nickname)
    {
        return mSharedPreferences.edit().putString(PREFERENCES_NICK_NAME, nickname).commit();
    }

    /**
     * 获取头像数据。
     */
    public String getAvatar()
    {
        // Unlike the other profile fields, a missing avatar returns an empty string rather than
        // null.
        return mSharedPreferences.getString(PREFERENCES_AVATAR, "");
    }

    /**
     * 保存头像数据。
     *
     * @param avatar 头像 --> avatar
     */
    public boolean setAvatar(String avatar)
    {
        return mSharedPreferences.edit().putString(PREFERENCES_AVATAR, avatar).commit();
    }

    /**
     * 获取登录成功返回的TOKEN。
     */
    public String getToken()
    {
        return mSharedPreferences.getString(PREFERENCES_TOKEN, null);
    }

    /**
     * 保存登录成功返回的TOKEN。
     *
     * @param token token --> token
     */
    public boolean setToken(String token)
    {
        return mSharedPreferences.edit().putString(PREFERENCES_TOKEN, token).commit();
    }

    /**
     * Follows the same null-when-absent convention as the other account fields, and clearData
     * removes these entries along with the token.
     */
    public String getChatUsername()
    {
        return mSharedPreferences.getString(PREFERENCES_CHATUSERNAME, null);
    }

    public boolean setChatUsername(String chatUsername)
    {
        return mSharedPreferences.edit().putString(PREFERENCES_CHATUSERNAME, chatUsername).commit();
    }

    public String getChatPassword()
    {
        return mSharedPreferences.getString(PREFERENCES_CHATPASSWORD, null);
    }

    public boolean setChatPassword(String chatPassword)
    {
        return mSharedPreferences.edit().putString(PREFERENCES_CHATPASSWORD, chatPassword).commit();
    }

    /**
     * 获取是否已经登录。
     */
    public boolean getLoginState()
    {
        return mSharedPreferences.getBoolean(PREFERENCES_LOGINSTATE, false);
    }

    /**
     * 设置是否已经登录。
     */
    public boolean setLoginState(boolean isLogin)
    {
        return mSharedPreferences.edit().putBoolean(PREFERENCES_LOGINSTATE, isLogin).commit();
    }

    /**
     * 获取保存的时间。
     */
    public Long getCurTime()
    {
        // A missing time reads as 0L and is boxed into a Long, so the result is never null.
        return mSharedPreferences.getLong(PREFERENCES_CURTIME, 0L);
    }

    /**
     * 存储时间。
     */
    public boolean setCurTime(Long timer)
    {
        // timer is unboxed for putLong, so passing null throws NullPointerException before
        // anything is written.
        return mSharedPreferences.edit().putLong(PREFERENCES_CURTIME, timer).commit();
    }

    /**
     * 获取订单数量
     *
     * @return 订单数量
     */
    public int getOrderNoPay()
    {
        // Order counters default to 0 when nothing has been saved, so a stored 0 cannot be told
        // apart from never set.
        return mSharedPreferences.getInt(ORDER_NO_PAY, 0);
    }

    /**
     * 保存订单数量
     *
     * @param orderNopay 待付款
     */
    public boolean setOrderNoPay(int orderNopay)
    {
        return mSharedPreferences.edit().putInt(ORDER_NO_PAY, orderNopay).commit();
    }

    public int getOrderNogoods()
    {
        return mSharedPreferences.getInt(ORDER_NOGOODS, 0);
    }

    public boolean setOrderNogoods(int orderNogoods)
    {
        return mSharedPreferences.edit().putInt(ORDER_NOGOODS, orderNogoods).commit();
    }

    public int getOrderReceiptGoods()
    {
        return mSharedPreferences.getInt(ORDER_RECEIPT_GOODS, 0);
    }

    public boolean setOrderReceiptGoods(int orderReceiptGoods)
    {
        return mSharedPreferences.edit().putInt(ORDER_RECEIPT_GOODS, orderReceiptGoods).commit();
    }

    public int getOrderRefund()
    {
        return mSharedPreferences.getInt(ORDER_REFUND, 0);
    }

    public boolean setOrderRefund(int orderRefund)
    {
        return mSharedPreferences.edit().putInt(ORDER_REFUND, orderRefund).commit();
    }

    public int getOrderSize()
    {
        return mSharedPreferences.getInt(ORDER_SIZE, 0);
    }

    public boolean setOrderSize(int orderSize)
    {
        return mSharedPreferences.edit().putInt(ORDER_SIZE, orderSize).commit();
    }

    /**
     * id is used as the preference key itself with no prefix, so an id equal to one of the fixed
     * keys above, such as "token", reads or overwrites that entry; an unknown id yields an empty
     * string.
     */
    public String getFeedSellerCount(String id)
    {
        return mSharedPreferences.getString(id, "");
    }

    public boolean setFeedSellerCount(String id, String count)
    {
        return mSharedPreferences.edit().putString(id, count).commit();
    }

    /**
     * Uses the same raw-key scheme as getFeedSellerCount: key goes straight to SharedPreferences,
     * and an absent key reads as an empty string.
     */
    public String getFlashSee(String key)
    {
        return mSharedPreferences.getString(key, "");
    }

    public boolean setFlashSee(String key, String seeOver)
    {
        return mSharedPreferences.edit().putString(key, seeOver).commit();
    }

    /**
     * 判断是否是第一次启动。
     */
    public boolean getLoadState()
    {
        // False until setLoadState(true) is stored; MainActivity uses this to choose intro or home.
        return mSharedPreferences.getBoolean(ISLOAD, false);
    }

    /**
     * Stores the load flag that getLoadState reads.
     */
    public boolean setLoadState(boolean load)
    {
        // This is the only value clearData carries over, so a stored true survives clearData.
        return mSharedPreferences.edit().putBoolean(ISLOAD, load).commit();

    }

    public String getCommentId()
    {
        // The getter and setter names differ in case (getCommentId versus setCommentID), but both
        // use the COMMENT_ID key.
        return mSharedPreferences.getString(COMMENT_ID, "");
    }

    public boolean setCommentID(String commentID)
    {
        return mSharedPreferences.edit().putString(COMMENT_ID, commentID).commit();
    }

    public String getFeedId()
    {
        return mSharedPreferences.getString(FEED_ID, "");
    }

    public boolean setFeedID(String feedId)
    {
        return mSharedPreferences.edit().putString(FEED_ID, feedId).commit();
    }

    public String getDeviceId()
    {
        return mSharedPreferences.getString(DEVICE_ID, "");
    }

    public boolean setDeviceId(String deviceId)
    {
        return mSharedPreferences.edit().putString(DEVICE_ID, deviceId).commit();
    }

    /**
     * MainActivity writes these on every launch from the current display, so they hold the size
     * seen at the last launch; before any launch, both getters return 0.
     */
    public boolean setScreenWidth(int screenWidth)
    {
        return mSharedPreferences.edit().putInt(SCREEN_WIDTH, screenWidth).commit();
    }

    public int getScreenWidth()
    {
        return mSharedPreferences.getInt(SCREEN_WIDTH, 0);
    }

    public boolean setScreenHeight(int screenHeight)
    {
        return mSharedPreferences.edit().putInt(SCREEN_HEIGHT, screenHeight).commit();
    }

    public int getScreenHeight()
    {
        return mSharedPreferences.getInt(SCREEN_HEIGHT, 0);
    }


}
