/*
 * Keeps process-wide state in one lazily created instance. This covers values typed during signup
 * and login, the server time, counters for orders, feeds, messages and comments, screen and layout
 * sizes, objects passed between screens, and a material catalog. setMaterialList fetches the
 * catalog, keeps the parsed object, writes a serialized copy on a background thread and hands the
 * object to setMaterial. setMaterial rebuilds every lookup map that the material getters read, so
 * they have no data until that has happened. The courier list is requested when getExpressInfo
 * finds none and is filled in place when the response arrives. initInstance drops the instance, so
 * the next getInstance starts with every field at its default.
 */
package com.norririx.norririx;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norririx.norririx.entity.SendShowEntity;
import com.norririx.norririx.entity.material.MaterialResultPojo;
import com.norririx.norririx.entity.material.MaterialsPoJo;
import com.norririx.norririx.entity.material.SubPoJo;
import com.norririx.norririx.entity.material.TagsPoJo;
import com.norririx.norririx.entity.order.RefundExpress;
import com.norririx.norririx.entity.plaza.Comment;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于存储及全局变量
 *
 * @classname DataStorageManager
 */
public class DataStorageManager {
    /**
     * 存储手机号
     */
    private String loginMobile;
    /**
     * Signup form values stay on the singleton until they are overwritten or initInstance discards
     * the instance.
     */
    private String signupMobile;
    /**
     * 存储安全码
     */
    private String signupSecurityCode;
    /**
     * 存储密码
     */
    private String signupPassword;
    private String loginPassword;
    /**
     * 确认密码
     */
    private String signupRepassword;
    /**
     * The single instance; null until getInstance first runs and again after initInstance.
     */
    private static DataStorageManager mDataStorageManager;

    /**
     * 服务器时间
     */
    private Long curTime;
    /**
     * 主页是否刷新
     */
    boolean isRefreshHome;
    /** 主页刷新数据长度 */
    private int homeDemantCount;

    /**
     * Parsed catalog from the last response with code 0 in setMaterialList; getMaterialList
     * returns it.
     */
    private MaterialResultPojo materialResultPojo;
    /***************** 物流 *****************/
    private List<RefundExpress> expressList;//订单物流公司
    /**
     * 材质Map自定义
     */
    private Map<String, String> material;
    /**
     * Material id to material object, filled by setMaterial.
     */
    private Map<String, MaterialsPoJo> materialPojos;
    /**
     * Sub id to sub name; it may also hold a null key for a material without subs.
     */
    private Map<String, String> materialSub;
    /**
     * Sub id to sub object.
     */
    private Map<String, SubPoJo> materialSubPojos;
    /**
     * Tag id to tag name, from the catalog's top-level tags.
     */
    private Map<String, String> materialTags;
    /**
     * Tag name to tag id, the reverse of materialTags.
     */
    private Map<String, String> materialEqualsTag;
    /**
     * Every tag string of every sub, flattened in catalog order with duplicates kept.
     */
    private List<String> materialSubTag;
    /**
     * Sub id to the material that contains it.
     */
    private Map<String, MaterialsPoJo> materialNameSubId;

    /** 订单状态的数量 */
    private int shippedOrderCount;
    private int notShippedOrderCount;

    private int measuredWidth;// 我的秀宽度
    /**
     * Written by setAddCount and read by getAddCount; false on a fresh instance.
     */
    private boolean isAddCount = false;
    private Comment comment;
    private Bitmap bitmap;
    private String filePath;
    private CoverImagePoJo tagData;

    private int feedCount;// 存储推荐列表的数量
    private int imCount;
    private int commentCount;

    /** 晒真秀总本地数据类 */
    private SendShowEntity sendShowEntity;

    /** 手机底部自动导航栏高度 */
    private float phoneBarHeight;
    /**
     * 判断当前设备是否安装QQ
     */
    private boolean isExistQQ = false;
    /** 手机的宽度 */
    private int screenWidth;
    /** 手机的高度 */
    private int screenHeight;


    /**
     * Created on the first call; the same instance is returned until initInstance clears it.
     */
    public static DataStorageManager getInstance() {
        if (mDataStorageManager == null) {
            mDataStorageManager = new DataStorageManager();
        }
        return mDataStorageManager;
    }

    public static void initInstance() {
        // Every stored value is lost, including the material maps and cached screen sizes.
        mDataStorageManager = null;
    }

    public void setSignupMobile(String mobile) {
        this.signupMobile = mobile;
    }

    public String getSignupMobile() {
        return signupMobile;
    }

    public void setSignupSecurityCode(String securityCode) {
        this.signupSecurityCode = securityCode;
    }

    public String getSignupSecurityCode() {
        return signupSecurityCode;
    }

    public void setSignupPassword(String password) {
        this.signupPassword = password;
    }

    public String getSignupPassword() {
        return signupPassword;
    }

    public void setSignupRePassword(String rePw) {
        this.signupRepassword = rePw;
    }

    public String getSignupRepassword() {
        return signupRepassword;
    }

    public void setLoginMobile(String mobile) {
        this.loginMobile = mobile;
    }

    public String getLoginMobile() {
        return loginMobile;
    }

    public void setLoginPw(String pw) {
        this.loginPassword = pw;
    }

    public String getLoginPw() {
        return loginPassword;
    }

    public void setCurTime(Long l) {
        this.curTime = l;
    }

    /**
     * setCurTime must have stored a non-null value first, because the Long field is unboxed to
     * long here.
     */
    public long getCurTime() {
        return curTime;
    }

    public boolean isRefreshHome() {
        return isRefreshHome;
    }

    public void setRefreshHome(boolean refreshHome) {
        isRefreshHome = refreshHome;
    }

    public void setHomeDemantCount(int count) {
        this.homeDemantCount = count;
    }

    public int getHomeDemantCount() {
        return homeDemantCount;
    }

    /**
     * 获取物流信息
     */
    public void setExpressInfo(RequestQueue queue, Context context) {
        // The error toast uses the application context, so it does not depend on the calling
        // screen still being open.
        final Context appContext = context.getApplicationContext();
        // The list is replaced before the request is sent, so getExpressInfo sees a non-null empty
        // list at once. The response appends to this same list.
        expressList = new ArrayList<RefundExpress>();
        final Map<String, String> map = new HashMap<String, String>();
        String url = GlobalParams.ORDER_EXPRESS_NAME_URL;
        //post请求
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        JSONObject jO = new JSONObject(jsonObject.toString());
                        int code = jO.getInt("code");
                        // errdesc must be present; if it is missing, JSONException is thrown and
                        // caught, and no entries are added.
                        String errdesc = jO.getString("errdesc");
                        if (code == 0) {
                            JSONArray result = jO.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                RefundExpress refundExpress = new RefundExpress();
                                JSONObject jsonObject1 = result.getJSONObject(i);
                                // Each server entry maps key to the display name and name to the
                                // company name; entries are appended in server order.
                                refundExpress.setDisplayName(jsonObject1.getString("key"));
                                refundExpress.setCompanyName(jsonObject1.getString("name"));
                                expressList.add(refundExpress);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(appContext, "网络连接失败, 请重试!", Toast.LENGTH_SHORT).show();
            }
        };
        NetReqManager jsonObjectRequest = new NetReqManager(context, url, listener, errorListener, map);
        queue.add(jsonObjectRequest);
    }

    /**
     * 获取物流信息
     */
    public List<RefundExpress> getExpressInfo(RequestQueue mQueue, Context context) {
        // Only a null list triggers a fetch, so the first call returns an empty list that fills
        // later. Once a list exists, no request is sent again, even if the first one failed or
        // returned a non-zero code.
        if (expressList == null) {
            setExpressInfo(mQueue, context);
        }
        return expressList;
    }

    /**
     * 从网络加载MaterialPojo，并序列化保存到本地
     */
    public void setMaterialList(RequestQueue queue, Context context) {
        // The weak reference is used only for the toast on a non-zero code; the other toasts and
        // the file path use the application context.
        final WeakReference<Context> context2 = new WeakReference<>(context);
        final Context appContext = context.getApplicationContext();
        final Map<String, String> map = new HashMap<String, String>();
        String url = GlobalParams.MATERIAL_LIST_URL;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {

                        JSONObject jO = new JSONObject(jsonObject.toString());
                        int code = jO.getInt("code");
                        if (code == 0) {
                            JSONObject result = jO.getJSONObject("result");
                            // The field is assigned before the background thread starts, so the
                            // thread and setMaterial both work on this same object.
                            materialResultPojo = GsonUtils.getInstance()
                                    .jsonToObject(result.toString(), MaterialResultPojo.class);
                            String resultJson = GsonUtils.getInstance()
                                    .objectToJsonStr(materialResultPojo);
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The application context is used, so the screen may be gone by
                                    // the time the thread runs.
                                    Constant.serializableClass(materialResultPojo, Constant.getDataPath(appContext, "MATERIAL"));
                                }
                            };
                            // Serialization runs on its own thread, while setMaterial builds the
                            // maps right away on the callback thread.
                            new Thread(runnable).start();
                            setMaterial(materialResultPojo);
                        } else {
                            // A non-zero code leaves the previous catalog and maps unchanged.
                            Toast.makeText(context2.get(), "网络连接失败, 请重试!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing code or result key lands here, and the earlier catalog stays
                        // in place.
                        Toast.makeText(appContext, "网络连接失败, 请重试!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(appContext, "网络连接失败, 请重试!", Toast.LENGTH_SHORT).show();
            }
        };
        NetReqManager jsonObjectRequest = new NetReqManager(context, url, listener, errorListener, map);
        queue.add(jsonObjectRequest);

    }

    /**
     * 加载标签碎片。
     */
    public MaterialResultPojo getMaterialList() {
        return materialResultPojo;
    }

    /**
     * Every map and the tag list are replaced with new ones, so a call replaces the previous
     * catalog rather than merging into it. References already taken from the getters keep the old
     * data.
     */
    public void setMaterial(MaterialResultPojo materialResultPojo) {
        material = new HashMap<String, String>();
        materialPojos =new HashMap<String, MaterialsPoJo>();
        materialNameSubId = new HashMap<String, MaterialsPoJo>();
        materialSub = new HashMap<String, String>();
        materialSubPojos = new HashMap<String, SubPoJo>();
        materialSubTag = new ArrayList<String>();
        materialEqualsTag = new HashMap<String, String>();
        // For each material, id maps to name and to the object. When ids repeat, the later
        // material overwrites the earlier one.
        for (int i = 0; i < materialResultPojo.getMaterials().size(); i++) {
            MaterialsPoJo materialsPoJo = materialResultPojo.getMaterials().get(i);
            material.put(materialsPoJo.getId(), materialsPoJo.getName());
            materialPojos.put(materialsPoJo.getId() , materialsPoJo);
            if (materialResultPojo.getMaterials().get(i).getSub() != null) {
                int size = materialResultPojo.getMaterials().get(i).getSub().size();
                for (int k = 0; k < size; k++) {
                    SubPoJo subPoJo = materialResultPojo.getMaterials().get(i).getSub().get(k);
                    // Each sub is indexed by its id three ways: to its parent material, to the sub
                    // object and to its name. Every sub needs a non-null tag list, since getTags()
                    // is iterated directly.
                    materialNameSubId.put(subPoJo.getId(), materialsPoJo);
                    materialSubPojos.put(subPoJo.getId() ,subPoJo);
                    materialSub.put(subPoJo.getId(), subPoJo.getName());
                    for (int j = 0; j < subPoJo.getTags().size(); j++) {
                        materialSubTag.add(subPoJo.getTags().get(j));
                    }
                }
            } else {
                // A material without subs adds a null key with a null value, which HashMap
                // accepts; several such materials share that one entry.
                materialSub.put(null, null);
            }
        }
        // Example: a top-level tag with id t1 and name Red puts t1 to Red in materialTags and Red
        // to t1 in materialEqualsTag, so getMaterTagId("Red") returns t1. With duplicate names,
        // the id of the last tag wins.
        materialTags = new HashMap<String, String>();
        for (int i = 0; i < materialResultPojo.getTags().size(); i++) {
            TagsPoJo tagsPoJo = materialResultPojo.getTags().get(i);
            materialTags.put(tagsPoJo.getId(), tagsPoJo.getName());
            materialEqualsTag.put(tagsPoJo.getName(), tagsPoJo.getId());
        }
    }

    /**
     * 获取自定义Map<String, String>
     */
    public Map<String, String> getMaterial() {
        // Returns the live map from the last setMaterial call, or null before one.
        return material;
    }

    /**
     * 取到自定义的Map<String, String>
     */
    public Map<String, String> getMaterialSub() {
        return materialSub;
    }

    /**
     * 取到自定义标签的Map
     */
    public Map<String, String> getMaterialTags() {
        return materialTags;
    }

    /**
     * 适用于已知材质，而寻找对应的标签。
     */
    public List<String> getMaterialSubTag() {
        // The list tells which tags exist under any sub, not which sub each came from.
        return materialSubTag;
    }

    /**
     * 已知materialId,取所有标签(材料，子类和标签)
     * @param materialId
     */
    public MaterialsPoJo getMaterialItem(String materialId) {
        // This throws NullPointerException if setMaterial has not run yet, because the map is
        // still null.
        return materialPojos.get(materialId);
    }
    /**
     * 已知subId,取所有标签(材料，子类和标签)
     * @param subId
     */
    public SubPoJo getMaterSubItem(String subId) {
        // Returns null for an unknown sub id.
        return materialSubPojos.get(subId);
    }
    /**
     * 已知SubId，取所属的材料(tags,subId,Name)
     * @param subId
     */
    public MaterialsPoJo materialNameSubId(String subId) {
        // Reverse lookup built in setMaterial, from a sub id to the material that lists it.
        return materialNameSubId.get(subId);
    }

    /**
     * 根据标签Name返回ID
     * @param name
     */
    public String getMaterTagId(String name) {
        // Unknown names return null.
        return materialEqualsTag.get(name);
    }

    /**
     *  未发货订单数量
     */
    public int getNotShippedOrderCount() {
        return notShippedOrderCount;
    }

    public void setNotShippedOrderCount(int count) {
        notShippedOrderCount = count;
    }

    public int getShippedOrderCount() {
        return shippedOrderCount;
    }

    public void setShippedOrderCount(int counts) {
        shippedOrderCount =  counts;
    }

    /**
     * 存储我的秀宽度
     *
     * @param measuredWidth
     */
    public void setMeasuredWidth(int measuredWidth) {
        this.measuredWidth = measuredWidth;

    }

    /**
     * 获取我的秀宽度
     */
    public int getMeasuredWidth() {
        return measuredWidth;
    }

    /**
     * 设置是否点赞
     */
    public void setAddCount(boolean hasAdd) {
        isAddCount = hasAdd;
    }

    /**
     * 获取是否点赞
     */
    public boolean getAddCount() {
        return isAddCount;
    }

    /**
     * 存储评论的各种数值
     *
     * @param comment
     */
    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }

    /**
     * Keeps a reference to the bitmap so another screen can read it; it stays until replaced or
     * until the instance is dropped.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setTagData(CoverImagePoJo tagData) {
        this.tagData = tagData;
    }

    public CoverImagePoJo getTagData() {
        return tagData;
    }

    public void setFeedCount(int count) {
        feedCount = count;
    }

    public int getFeedCount() {
        return feedCount;
    }

    public void setImCount(int count) {
        imCount = count;
    }

    public int getImCount() {
        return imCount;
    }

    public void setCommentCount(int count) {
        commentCount = count;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public SendShowEntity getSendShowEntity() {
        return sendShowEntity;
    }

    /**
     * 设置晒真秀总本地数据类
     */
    public void setSendShowEntity(SendShowEntity entity) {
        sendShowEntity = entity;
    }

    /**
     * 获得手机底部自动导航栏高度
     */
    public float getPhoneBarHeight() {
        return phoneBarHeight;
    }

    /**
     * 设置手机底部自动导航栏高度
     * @param height
     */
    public void setPhoneBarHeight(float height) {
        phoneBarHeight = height;
    }

    /**
     * 判断当前用户是否安装qq
     */
    public boolean isExistQQ() {
        return isExistQQ;
    }

    /**
     * 设置当前用户是否安装qq
     */
    public void setIsExistQQ(boolean isExistQQ) {
        this.isExistQQ = isExistQQ;
    }

    /**
     * 获取手机的宽度
     */
    public int getScreenWidth(Context context) {
        // A value of 0 means not yet known. The value stored in settings is tried first, then a
        // measurement from Constant. If both give 0, the lookup is repeated on the next call.
        if (screenWidth == 0) {
            screenWidth = SettingService.getInstance(context).getScreenWidth();

            if (screenWidth == 0) {
                screenWidth = Constant.getScreenWidth(context);
            }
        }
        return screenWidth;

    }

    public void setScreenWidth(int scWidth) {
        // Overrides the cached value; passing 0 makes the next getScreenWidth look it up again.
        screenWidth = scWidth;
    }

    /**
     * 获取手机高度
     */
    public int getScreenHeight(Context context) {
        // Same fallback order as getScreenWidth: settings first, then Constant, and 0 is retried
        // on the next call.
        if (screenHeight == 0) {

            screenHeight = SettingService.getInstance(context).getScreenHeight();

            if (screenHeight == 0) {
                screenHeight = Constant.getScreenHeight(context);
            }

        }

        return screenHeight;
    }

    public void setScreenHeight(int scHeight) {
        // Passing 0 makes the next getScreenHeight look it up again.
        this.screenHeight = scHeight;
    }

}
