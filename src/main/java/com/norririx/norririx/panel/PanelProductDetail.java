/*
 * Shows one product's detail screen in one of four modes chosen by the "detailState" intent extra:
 * FIND, FLASH, RECOMMEND or SELLERSHOW. initData first fills the views from the serialized object
 * passed in the intent. In most cases it then fetches a fresh copy with Volley and re-renders it
 * through the same fill method, dismissing the shared progressDialog when the reply arrives. The
 * fill methods leave chat details, the order state (isOrder) and the current product in fields
 * that onClick reads to open chat, order, image or purchase screens. RECOMMEND and SELLERSHOW may
 * create a private chat group on a worker thread and register it through addChat. Favourite and
 * like taps change local state and the views first, then post the new state to the server.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ViewPagerAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.entity.product.SellerPojo;
import com.norririx.norririx.hx.activities.ChatActivity;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;
import com.norririx.norririx.util.LogHelper;
import com.norririx.norririx.view.TagViewGroup;
import com.norririx.norririx.view.WrapContentHeightViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelProductDetail extends BaseSimpleActivity implements View.OnClickListener {

    /**
     * Product currently shown; replaced whenever a network reply is parsed, and read by onClick,
     * addChat and the favourite requests. It stays null in FIND mode, which uses otherLikePojo
     * instead.
     */
    private ProductPojo product;
    private TextView mTvDiscount;
    private TagViewGroup mTvTags;
    private WrapContentHeightViewPager mVpImage;
    private ViewPagerAdapter mVpAdapter;
    private LinearLayout mLlPoint;
    private TextView mTvName;
    private TextView mTvPrice;
    private TextView mTvPlace;
    private ImageView mIvFavourite;
    private LinearLayout mLlFavourite;
    private TextView mTvDepict;
    private TextView mTvSellerDepict;
    private TextView mTvNextTime;
    private Button mBtnCommit;
    private TextView mTvStock;
    private TextView mTvComment;
    /**
     * Mode string from the intent; it picks the render path, adds the "subtitle" parameter to
     * FLASH fetches and is forwarded as "buy_state" or "detailState" to the order and chat
     * screens.
     */
    private String detailState;
    /**
     * Index of the indicator dot that was last enabled; both pager listeners share it, and it is
     * not reset when the images are reloaded.
     */
    private int lastPosition;
    private Button mBtnSee;
    private LinearLayout mLayout;
    /**
     * Feed entry shown in FIND mode; set from the intent, then replaced by findProductNetWork's
     * reply and changed in place by like taps.
     */
    private OtherLikePojo otherLikePojo;
    private ImageView mIvSuccess;
    private LinearLayout mLlDepict;
    private LinearLayout mLlSellerDepict;
    private ProgressDialog progressDialog;
    private TextView mTvFavouriteCount;
    /**
     * Read from the intent and forced to true in FLASH mode; it decides which renderer
     * flashProductNetWork uses, which favourite request is sent and whether the commit button
     * locks a flash product.
     */
    private boolean isFlash;
    /**
     * When set, the contact button closes this screen instead of opening a new chat screen.
     */
    private boolean isChat;
    /**
     * Set only in FIND mode; it routes favourite taps to the like-count flow, which works on
     * otherLikePojo rather than product.
     */
    private boolean isLike;
    private String productType;
    private String chatUsername;
    private String customerAvater;
    private String customerNickName;
    /**
     * Group chat id; taken from the product, or written by the worker thread that creates a group,
     * and later read by the contact button.
     */
    private String chatId;
    private RelativeLayout mBtnZsb;
    private RelativeLayout mBtnTh;
    private LinearLayout mLlQuick;
    /**
     * Intent flag that decides whether SELLERSHOW mode fetches the listing again or only shows the
     * passed object.
     */
    private boolean isSellerShowNetWork;
    private LinearLayout mLlOtherLike;
    private TextView mTvTh;
    private View mLine;
    private LinearLayout mLlSeller;
    private int targetPosition;
    /**
     * Set by btnState: true when the product carries a non-empty order id, so the see button opens
     * that order instead of a new purchase.
     */
    private boolean isOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first; initView must come before initData because every initData
        // branch writes to views that initView looks up.
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        // 商品详情状态
        detailState = getIntent().getStringExtra("detailState");
        // Without a mode there is nothing to render, so the screen shows a toast and closes before
        // reading any other extra.
        if (detailState == null) {
            Toast.makeText(mContext, "网络失败, 请重试", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            targetPosition = getIntent().getIntExtra("position", 0);
            isFlash = getIntent().getBooleanExtra("isFlash", false);
            isChat = getIntent().getBooleanExtra("chat", false);
            isSellerShowNetWork = getIntent().getBooleanExtra("isSellerShowNetWork", false);
            // All four objects are read whatever the mode; only the one that matches detailState
            // is used, and the others may be null.
            final OtherLikePojo other = (OtherLikePojo) getIntent().getSerializableExtra("findEntity");
            final ProductPojo flashProduct = (ProductPojo) getIntent().getSerializableExtra("flashProduct");
            final ProductPojo recommendProduct = (ProductPojo) getIntent().getSerializableExtra("recommendProduct");
            final ProductPojo sellerProduct = (ProductPojo) getIntent().getSerializableExtra("sellerProduct");
            // Shown before the switch; each branch has to dismiss it, either directly or through
            // the error and success listeners of the request it starts.
            progressDialog = ProgressDialog.show(mContext, null, "请等待", false);
            switch (detailState) {
                // FIND shows the other-like bar and hides mLayout, renders the passed feed entry
                // at once, then refreshes it by id.
                case "FIND":
                    productType = "findEntity";
                    isLike = true;
                    otherLikePojo = other;
                    mLlOtherLike.setVisibility(View.VISIBLE);
                    mLayout.setVisibility(View.GONE);
                    findProductData(other);
                    findProductNetWork(other.getId());
                    break;
                // FLASH shows the quick-buy layout and hides mLayout; the refresh goes to the
                // session URL through the same fetch method that RECOMMEND uses.
                case "FLASH":
                    productType = "flashProduct";
                    isFlash = true;
                    product = flashProduct;
                    mLlQuick.setVisibility(View.VISIBLE);
                    mLayout.setVisibility(View.GONE);
                    productDate(flashProduct);
                    flashProductNetWork(GlobalParams.SESSION_PRODUCT_URL, flashProduct.getId());
                    break;
                // RECOMMEND leaves mLayout in place; the label set here is written again by
                // recommentProductData from the same value.
                case "RECOMMEND":
                    productType = "recommendProduct";
                    mTvFavouriteCount.setText(recommendProduct.getIs_favourite() == 0 ? "种草" : "已种草");
                    product = recommendProduct;
                    recommentProductData(recommendProduct);
                    flashProductNetWork(GlobalParams.PRODUCT_URL, recommendProduct.getId());
                    break;
                // SELLERSHOW swaps in the seller layout, divider and seller description box, and
                // hides the plain description box.
                case "SELLERSHOW":
                    productType = "sellerProduct";
                    product = sellerProduct;
                    mLlSeller.setVisibility(View.VISIBLE);
                    mLine.setVisibility(View.VISIBLE);
                    mLlSellerDepict.setVisibility(View.VISIBLE);
                    mLlDepict.setVisibility(View.GONE);
                    mTvFavouriteCount.setText(sellerProduct.getIs_favourite() == 0 ? "种草" : "已种草");
                    sellerShowProductData(sellerProduct);
                    // A fresh fetch happens only when the caller asked for it, for example when
                    // the chat screen reopens this one; otherwise the dialog is closed here,
                    // because no listener would close it.
                    if (isSellerShowNetWork) {
                        sellerProductNetWork(sellerProduct);
                    } else {
                        progressDialog.dismiss();
                    }
                    break;
                // An unknown mode closes the dialog it just opened, then shows a toast and closes
                // the screen.
                default:
                    Toast.makeText(mContext, "网络失败, 请重试", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    finish();
                    break;
            }
        }
    }

    /**
     * Fetches a seller listing by the product id and builds a new ProductPojo. Ids, chat id, order
     * id and comment come from the passed object; title, price, images, seller and terms come from
     * the reply.
     */
    private void sellerProductNetWork(ProductPojo productPojo) {
        final ProductPojo sellerProduct = productPojo;
        String url = GlobalParams.SELLER_SHOW_URL;
        Map<String, String> map = new HashMap<>();
        map.put("id", (sellerProduct).getId());
        // 网络请求数据
        Request<JSONObject> request = new NetReqManager(mContext, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is closed before the reply is checked, so it also goes away when the
                // code is non-zero or the JSON fails to parse.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("errdesc");
                        // A code of 0 means success, and only then is "result" read; any other
                        // code only shows a toast, and the screen keeps the data passed in the
                        // intent.
                        if (code == 0) {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            SellerShowListPojo sellerShowEntity = GsonUtils.getInstance().jsonToObject(jsonResult.toString(), SellerShowListPojo.class);
                            ProductPojo sellerProduct = new ProductPojo();
                            sellerProduct.setShowId(sellerShowEntity.getId());
                            // Taken from the argument, not the reply, so the order and chat links
                            // the caller knew about survive the refresh.
                            sellerProduct.setId(productPojo.getId());
                            sellerProduct.setChat_id(productPojo.getChat_id());
                            sellerProduct.setOrder_id(productPojo.getOrder_id());
                            sellerProduct.setComment(productPojo.getComment());
                            sellerProduct.setIntroduction(sellerShowEntity.getIntroduction());
                            sellerProduct.setTitle(sellerShowEntity.getTitle());
                            sellerProduct.setPrice(sellerShowEntity.getPrice());
                            sellerProduct.setMaterialId(sellerShowEntity.getMaterial_id());
                            sellerProduct.setTags(sellerShowEntity.getTags());
                            sellerProduct.setFavourite_count(sellerShowEntity.getFavourite_count());
                            sellerProduct.setTime(sellerShowEntity.getTime());
                            sellerProduct.setIs_favourite(sellerShowEntity.getIs_favourite());
                            sellerProduct.setSeller(sellerShowEntity.getSeller());
                            sellerProduct.setImages(sellerShowEntity.getImages());
                            sellerProduct.setShare_url(sellerShowEntity.getShare_url());
                            // Only the thumbnail of the cover image is kept; the cover is left
                            // null when the reply has none.
                            if (sellerShowEntity.getCover_image() != null) {
                                sellerProduct.setCover_image(sellerShowEntity.getCover_image().getThumb_image());
                            }
                            sellerProduct.setSupport_zsb(sellerShowEntity.getSupport_zsb());
                            sellerProduct.setReturn_deadline(sellerShowEntity.getReturn_deadline());
                            sellerProduct.setZsb_price(sellerShowEntity.getZsb_price());
                            sellerProduct.setZsb_description(sellerShowEntity.getZsb_description());
                            // Assigned before re-rendering so that addChat, which reads product,
                            // and later taps see the merged object.
                            product = sellerProduct;
                            // Re-rendering runs sellerShowProductData again, which starts another
                            // group-creation thread; that thread creates a group only if chatId is
                            // still empty.
                            sellerShowProductData(sellerProduct);
                        } else {
                            Toast.makeText(mContext, "获取内容失败, 请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, map);
        queue.add(request);
    }

    // 闪购商品数据
    private void productDate(ProductPojo productPojo) {
        // Fills the flash-sale layout: images, description, favourite count, title, subtitle,
        // price, stock, seller tags and the countdown or button state.
        final ProductPojo product = productPojo;
        productImages(product);
        String introduction = product.getIntroduction();
        // A null introduction leaves whatever text the view already holds.
        if (introduction != null) {
            mTvDepict.setText(product.getIntroduction() + "");
        }
        String favouriteCount = product.getFavourite_count();
        if (favouriteCount != null) {
            // Integer.valueOf throws on a non-numeric count. A count of "0" shows an empty label
            // and "7" shows "7", the same rule onClick applies after a tap.
            mTvFavouriteCount.setText(Integer.valueOf(favouriteCount) > 0 ? favouriteCount : "");
        }
        mTvName.setText(product.getTitle());
        mTvDiscount.setText(product.getSubtitle());
        // 价格
        mTvPrice.setText(new StringBuilder().append("￥").append(Constant.formatPrice(product.getPrice())).toString());
        //剩余件数
        mTvStock.setText(String.valueOf(new StringBuilder().append("(剩余").append(product.getAmount()).append("件)").toString()));
        mIvFavourite.setImageResource(product.getIsFavourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
        // 商品标签
        mTvTags.removeAllViews();
        // 商家信息
        if (product.getSeller() != null) {
            List<String> mTags = product.getSeller().getTags();
            mTvPlace.setText(product.getSeller().getCity());
            chatUsername = product.getSeller().getChat_username();
            customerNickName = product.getTitle();
            customerAvater = product.getCover_image();
            // One inflated tag view per seller tag, added to the tag group in list order.
            for (int i = 0; i < mTags.size(); i++) {
                View root = View.inflate(mContext, R.layout.tag, null);
                final TextView tagName = (TextView) root.findViewById(R.id.tag_tv);
                tagName.setText(mTags.get(i));
                mTvTags.addView(root);
            }
        }
        // 闪购时间判断状态
        long curTime = DataStorageManager.getInstance().getCurTime();
        long firstAvailableTime = product.getFirst_available_time();
        long nextAvailableTime = product.getNext_available_time();
        int state = Constant.countToTime(curTime, firstAvailableTime, nextAvailableTime);
        product.setState(state);
        Constant.flashState(product, mTvNextTime, mBtnCommit);
    }

    // 种草商品数据
    private void recommentProductData(ProductPojo productPojo) {
        // Fills the recommend layout, sets up the chat fields and starts a group-creation thread
        // when the product has no chat id yet.
        final ProductPojo product = productPojo;
        findViewById(R.id.detail_ll_comment).setVisibility(View.VISIBLE);
        // Discount and stock are hidden for this mode; the stock text is still set a few lines
        // below but stays invisible.
        mTvDiscount.setVisibility(View.GONE);
        mTvStock.setVisibility(View.GONE);
        mTvName.setText(product.getTitle());
        mTvPrice.setText(new StringBuilder().append("￥").append(Constant.formatPrice(product.getPrice())).toString());
        mTvStock.setText(String.valueOf(new StringBuilder().append("(剩余").append(product.getAmount()).append("件)").toString()));
        String introduction = product.getIntroduction();
        // Both null and empty introductions fall back to the same placeholder text.
        if (introduction == null) {
            introduction = "商品暂无描述哦";
        }
        if (introduction.equals("")) {
            introduction = "商品暂无描述哦";
        }
        mTvDepict.setText(introduction);
        productImages(product);
        // 商品标签
        mTvTags.removeAllViews();
        // 商家信息
        if (product.getSeller() != null) {
            mTvPlace.setText(product.getSeller().getCity());
            List<String> mTags = product.getSeller().getTags();
            for (int i = 0; i < mTags.size(); i++) {
                View root = View.inflate(mContext, R.layout.tag, null);
                final TextView tagName = (TextView) root.findViewById(R.id.tag_tv);
                tagName.setText(mTags.get(i));
                mTvTags.addView(root);
            }
            chatUsername = product.getSeller().getChat_username();
            customerNickName = product.getTitle();
            // 有群聊ID时沿用, 否则创建群聊
            chatId = product.getChat_id();
            customerAvater = product.getCover_image();
            // 创建群聊
            final String[] members = new String[1];
            members[0] = chatUsername;
            if (chatId == null || chatId.equals("")) {
                // This call blocks, so it runs on a worker thread, as in sellerShowProductData. On
                // failure chatId stays empty, and addChat is still called with that value.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The new group id is written to the shared field from this worker
                            // thread, and the contact button later reads it on the UI thread.
                            chatId = EMGroupManager.getInstance().createPrivateGroup("groupChat", "test", members).getGroupId();
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }
                        // 添加会话
                        addChat(chatId);
                    }
                }).start();
            }
        }
        // 设置评论内容
        String comment = product.getComment();
        if (comment == null) {
            comment = "卖家没有什么要说的了";
        }
        if (comment.equals("")) {
            comment = "卖家没有什么要说的了";
        }
        mTvComment.setText(comment);
        // The icon follows getIsFavourite and the label follows getIs_favourite; these are two
        // separate accessors, and onClick toggles only the first.
        mIvFavourite.setImageResource(product.getIsFavourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
        mTvFavouriteCount.setText(product.getIs_favourite() == 0 ? "种草" : "已种草");
        // The order id decides whether the bottom button offers viewing the order or buying.
        btnState(product.getOrder_id());
    }


    /**
     * Fills the seller-show layout: return-policy text, optional mBtnZsb row, title, price,
     * description, images, tags, comment and favourite state. It also starts the chat-group thread
     * and binds the two policy buttons.
     */
    private void sellerShowProductData(ProductPojo productPojo) {
        final ProductPojo product = productPojo;
        findViewById(R.id.detail_ll_comment).setVisibility(View.VISIBLE);
        // The deadline is put into the return sentence as a number of days; a deadline of 7 gives
        // "支持7天无理由退货".
        mTvTh.setText(new StringBuilder().append("支持").append(product.getReturn_deadline()).append("天无理由退货").toString());
        // Only a support_zsb value of exactly 1 shows the mBtnZsb row and its divider; nothing
        // here hides them again on a later render.
        if (product.getSupport_zsb() == 1) {
            findViewById(R.id.product_detail_line).setVisibility(View.VISIBLE);
            mBtnZsb.setVisibility(View.VISIBLE);
        }
        mTvDiscount.setVisibility(View.GONE);
        mTvStock.setVisibility(View.GONE);
        mTvName.setText(product.getTitle());

        String price = new StringBuilder().append("￥").append(Constant.formatPrice(product.getPrice())).toString();
        mTvPrice.setText(price);
        String introduction = product.getIntroduction();
        // A null or empty introduction gets the placeholder; the text goes to the seller
        // description view, not mTvDepict.
        if (introduction == null || introduction.equals("")) {
            introduction = "商品暂无描述哦";
        }
        mTvSellerDepict.setText(introduction);
        productImages(product);
        // 商品标签
        mTvTags.removeAllViews();
        // 商家信息
        if (product.getSeller() != null) {
            mTvPlace.setText(product.getSeller().getCity());
            List<String> mTags = product.getSeller().getTags();
            for (int i = 0; i < mTags.size(); i++) {
                View root = View.inflate(mContext, R.layout.tag, null);
                final TextView tagName = (TextView) root.findViewById(R.id.tag_tv);
                tagName.setText(mTags.get(i));
                mTvTags.addView(root);
            }
            chatUsername = product.getSeller().getChat_username();
            customerNickName = product.getTitle();
            // 有群聊ID时沿用, 否则创建群聊
            chatId = product.getChat_id();
            customerAvater = product.getCover_image();
            // 创建群聊

            final String[] members = new String[1];
            members[0] = chatUsername;

            // Unlike recommentProductData, the thread is always started, and the empty-id check
            // runs inside it, against the field's value at that moment.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (chatId == null || chatId.equals("")) {
                        try {
                            chatId = EMGroupManager.getInstance().createPrivateGroup("groupChat", "test", members).getGroupId();
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            finish();
                            return;
                        }
                        // Reached after a checked failure as well, so addChat can be sent with an
                        // empty id.
                        addChat(chatId);
                    }
                }
            };
            new Thread(runnable).start();
        }

        // 设置评论内容
        String comment = product.getComment();
        if (comment == null) {
            comment = "卖家没有什么要说的了";
        }
        if (comment.equals("")) {
            comment = "卖家没有什么要说的了";
        }
        mTvComment.setText(comment);
        mIvFavourite.setImageResource(product.getIsFavourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
        mTvFavouriteCount.setText(product.getIs_favourite() == 0 ? "种草" : "已种草");


        // Both policy buttons open PanelWebView with a title and a URL from GlobalParams; they are
        // rebound on every render, and each call replaces the previous listener.
        mBtnZsb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PanelWebView.class);
                intent.putExtra("title", "证书宝条款");
                String url = GlobalParams.ZSB_URL;
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        mBtnTh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PanelWebView.class);
                intent.putExtra("title", "无理由退货条款");
                String url = GlobalParams.RETURN_POLICY;
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        btnState(product.getOrder_id());
    }

    // 添加会话
    private void addChat(String chat_Id) {
        // Registers the chat group with the server for this product. The reply is parsed but no
        // field of it is used, and network errors are ignored.
        final String chatId = chat_Id;
        String url = GlobalParams.ADD_CHAT_URL;
        Map<String, String> map = new HashMap<>();
        map.put("chat_id", chatId);
        // Reads the product field, so product must be set before this runs; every path that
        // reaches here assigns it before rendering.
        map.put("product_id", product.getId());
        map.put("subtitle", "1");
        map.put("type", "1");
        // 网络请求数据
        Request<JSONObject> request = new NetReqManager(mContext, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The code and message are read but never acted on; a JSON failure is only
                // printed.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("errdesc");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map);
        queue.add(request);
    }

    //界面按钮显示文字判断
    private void btnState(String info) {
        // Starts from the view-order case and switches to buy-now when the order id is null or
        // empty; any other string, even whitespace, keeps view-order.
        String str = "查看订单";
        isOrder = true;
        if (info != null) {
            if (info.equals("")) {
                str = "立即购买";
                isOrder = false;
            }
        } else {
            str = "立即购买";
            isOrder = false;
        }
        // The see button is made visible only here, so modes that never call btnState (FIND,
        // FLASH) keep its layout visibility.
        mBtnSee.setVisibility(View.VISIBLE);
        mBtnSee.setText(str);
    }

    // 找模块进入判断详情状态
    private void findProductData(OtherLikePojo otherLikePojo) {
        // Fills the FIND layout from a feed entry: hides price, discount and stock, shows place
        // and tags, description, like state, the dealt badge and the images.
        OtherLikePojo otherLike = otherLikePojo;
        mTvDiscount.setVisibility(View.GONE);
        mTvPrice.setVisibility(View.GONE);
        mTvStock.setVisibility(View.GONE);
        mTvName.setText(otherLike.getTitle());
        mTvTags.removeAllViews();
        SellerPojo sellerPojo = otherLike.getSeller();
        // Unlike the product renderers, a missing seller clears the place text instead of leaving
        // the old value.
        if (sellerPojo != null) {
            mTvPlace.setText(sellerPojo.getCity());
            List<String> mTags = sellerPojo.getTags();
            for (int i = 0; i < mTags.size(); i++) {
                View root = View.inflate(mContext, R.layout.tag, null);
                final TextView tagName = (TextView) root.findViewById(R.id.tag_tv);
                tagName.setText(mTags.get(i));
                mTvTags.addView(root);
            }
        } else {
            mTvPlace.setText("");
        }
        String introduction = otherLike.getIntroduction();
        if (introduction == null) {
            introduction = "商品暂无描述哦";
        }
        if (introduction.equals("")) {
            introduction = "商品暂无描述哦";
        }
        mTvDepict.setText(introduction);
        // Defaults to the liked icon and "已种草" plus the count; when is_like is "0" it switches to
        // the unliked icon and "种草" plus the count, or bare "种草" when the count is "0". A count of
        // "3" gives "已种草3" when liked and "种草3" when not.
        int favouriteIconRid = R.drawable.favourite;
        String favouriteCount = "已种草" + otherLike.getLike_count();
        // favouriteCount is built by string concatenation just above, so this check is always
        // true.
        if (favouriteCount != null) {
            if (otherLike.getIs_like().equals("0")) {
                favouriteIconRid = R.drawable.unfavourite;
                favouriteCount = otherLike.getLike_count().equals("0") ? "种草" : "种草" + otherLike.getLike_count();
            }
        }
        mIvFavourite.setImageResource(favouriteIconRid);
        mTvFavouriteCount.setText(favouriteCount);
        int successRid;
        // Only "1" shows the success badge; any other value uses INVISIBLE, which keeps the
        // badge's space in the layout.
        if (otherLike.getIs_dealed().equals("1")) {
            successRid = View.VISIBLE;
        } else {
            successRid = View.INVISIBLE;
        }
        mIvSuccess.setVisibility(successRid);
        findProductImages(otherLike);
    }

    // 商品轮播图
    private void productImages(ProductPojo productPojo) {
        // Rebuilds the image pager for a product: it clears old pages and dots, then adds one
        // drawee page per image, or a single cover page when the image list is null.
        final ProductPojo product = productPojo;
        mVpAdapter.clear();
        mLlPoint.removeAllViews();
        mLlPoint.setVisibility(View.INVISIBLE);
        // Each page first loads the thumbnail as a low-resolution request and then the full image;
        // the old controller is passed in so Fresco can reuse it.
        if (product.getImages() != null) {
            for (int i = 0; i < product.getImages().size(); i++) {
                SimpleDraweeView sdvImage = (SimpleDraweeView) SimpleDraweeView.inflate(mContext, R.layout.adapter_detail_item, null);
                // Tapping a page opens PanelSeeImage with the whole product and the current pager
                // index, passed as a string.
                sdvImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转放大图片界面
                        Intent intent = new Intent(mContext, PanelSeeImage.class);
                        intent.putExtra("product", product);
                        intent.putExtra("count", String.valueOf(mVpImage.getCurrentItem()));
                        startActivity(intent);
                    }
                });
                String url = product.getImages().get(i).getImage();
                String thumUrl = product.getImages().get(i).getThumb_image();
                // 获得图片请求的URI对象
                Uri uri = Uri.parse(thumUrl);
                Uri bigUri = Uri.parse(url);
                // 获得控制器对象
                PipelineDraweeController ct = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(uri))//要先加载的缩略图
                        .setImageRequest(ImageRequest.fromUri(bigUri))
                        .setOldController(sdvImage.getController()).build();
                // 为保存图片的控件指定控制器
                sdvImage.setController(ct);
                mVpAdapter.addItem(sdvImage);
                // One indicator dot per image, made by Constant.pointView; only the first is
                // enabled here, and the page listener moves the enabled state as pages change.
                mLlPoint.addView(Constant.pointView(mContext, R.drawable.point_white_selecter));
                if (i == 0) {
                    mLlPoint.getChildAt(0).setEnabled(true);
                }
            }
            // Dots become visible for any list size other than one; they stay hidden when there is
            // a single image.
            if (product.getImages().size() != 1) {
                mLlPoint.setVisibility(View.VISIBLE);
            }
        } else {
            SimpleDraweeView ivImage = (SimpleDraweeView) SimpleDraweeView.inflate(mContext, R.layout.adapter_detail_item, null);
            String imageStr = product.getCover_image();
            Uri imageUrl = Uri.parse(imageStr);
            ivImage.setImageURI(imageUrl);
            mVpAdapter.addItem(ivImage);
        }
        // Enables the dot of the newly selected page and disables the one recorded in
        // lastPosition; going from page 0 to page 2 enables dot 2 and disables dot 0.
        mVpImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mLlPoint.getChildAt(position).setEnabled(true);
                mLlPoint.getChildAt(lastPosition).setEnabled(false);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called after every page is added so the pager picks up the rebuilt adapter contents.
        mVpAdapter.notifyDataSetChanged();
    }

    // 初始化控件
    private void initView() {
        // Looks up every view the render methods write to and routes the favourite, see, contact,
        // other-like and commit clicks to this activity's onClick.
        mLine = findViewById(R.id.seller_view_line);
        mLlSeller = (LinearLayout) findViewById(R.id.detail_ll_seller);
        mBtnZsb = (RelativeLayout) findViewById(R.id.btn_zsb);
        mBtnTh = (RelativeLayout) findViewById(R.id.btn_th);
        mTvTh = (TextView) findViewById(R.id.tv_th);
        mLlPoint = (LinearLayout) findViewById(R.id.detail_ll_point);
        mTvDiscount = (TextView) findViewById(R.id.detail_tv_discount);
        mTvTags = (TagViewGroup) findViewById(R.id.detail_tag);
        mVpImage = (WrapContentHeightViewPager) findViewById(R.id.detail_vp_image);
        mTvName = (TextView) findViewById(R.id.detail_tv_name);
        mTvPrice = (TextView) findViewById(R.id.detail_tv_price);
        mTvPlace = (TextView) findViewById(R.id.detail_tv_place);
        mIvFavourite = (ImageView) findViewById(R.id.detail_iv_favourite);
        mIvSuccess = (ImageView) findViewById(R.id.detail_iv_success);
        mLlFavourite = (LinearLayout) findViewById(R.id.detail_ll_favourite);
        mTvDepict = (TextView) findViewById(R.id.detail_tv_depict);
        mLlDepict = (LinearLayout) findViewById(R.id.detail_ll_depict);
        mLlSellerDepict = (LinearLayout) findViewById(R.id.detail_ll_seller_depict);
        mTvSellerDepict = (TextView) findViewById(R.id.detail_tv_seller_depict);
        mTvNextTime = (TextView) findViewById(R.id.detail_tv_next_time);
        mBtnCommit = (Button) findViewById(R.id.detail_btn_commit);
        mBtnCommit.setOnClickListener(this);
        mTvStock = (TextView) findViewById(R.id.detail_tv_stock);
        mTvComment = (TextView) findViewById(R.id.detail_tv_comment);
        mTvFavouriteCount = (TextView) findViewById(R.id.detail_tv_favourite_count);
        mLayout = (LinearLayout) findViewById(R.id.demand_Ll);
        mBtnSee = (Button) findViewById(R.id.detail_btn_see);
        mBtnSee.setOnClickListener(this);
        findViewById(R.id.demand_Ll_otherlike).setOnClickListener(this);
        findViewById(R.id.detail_btn_contant).setOnClickListener(this);
        mLlQuick = (LinearLayout) findViewById(R.id.detail_ll_quick);
        mLlOtherLike = (LinearLayout) findViewById(R.id.demand_Ll_otherlike);
        mLlFavourite.setOnClickListener(this);
        // 实例化话ViewPager适配器
        mVpAdapter = new ViewPagerAdapter();
        mVpImage.setAdapter(mVpAdapter);
    }

    // 找模块界面图片滑动控件
    private void findProductImages(final OtherLikePojo otherLike) {
        final OtherLikePojo otherLikePojo = otherLike;
        mVpAdapter.clear();
        mLlPoint.removeAllViews();
        // Dots are cleared but not hidden first, unlike productImages, and are hidden only when
        // there is exactly one image.
        if (otherLikePojo.getImages() != null) {
            for (int i = 0; i < otherLikePojo.getImages().size(); i++) {
                View imageLayout = View.inflate(mContext, R.layout.adapter_detail_item, null);
                SimpleDraweeView mIvImage = (SimpleDraweeView) imageLayout.findViewById(R.id.detail_iv_image);
                mIvImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转放大图片界面
                        Intent intent = new Intent(mContext, PanelSeeImage.class);
                        intent.putExtra("otherLikePojo", otherLikePojo);
                        intent.putExtra("count", String.valueOf(mVpImage.getCurrentItem()));
                        startActivity(intent);
                    }
                });
                String thumUrl = otherLikePojo.getImages().get(i).getThumb_image();
                String url = otherLikePojo.getImages().get(i).getImage();
                // 获得图片请求的URI对象
                Uri uri = Uri.parse(thumUrl);
                Uri bigUri = Uri.parse(url);
                // 获得控制器对象
                PipelineDraweeController ct = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(uri))//要先加载的缩略图
                        .setImageRequest(ImageRequest.fromUri(bigUri))
                        .setOldController(mIvImage.getController()).build();
                // 为保存图片的控件指定控制器
                mIvImage.setController(ct);
                mVpAdapter.addItem(imageLayout);
                mLlPoint.addView(Constant.pointView(mContext, R.drawable.point_white_selecter));
                if (i == 0) {
                    mLlPoint.getChildAt(0).setEnabled(true);
                }
            }
            if (otherLikePojo.getImages().size() == 1) {
                mLlPoint.setVisibility(View.INVISIBLE);
            }
        } else {
            View imageLayout = View.inflate(mContext, R.layout.adapter_detail_item, null);
            final ImageView ivImage = (ImageView) imageLayout.findViewById(R.id.detail_iv_image);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转放大图片界面
                    Intent intent = new Intent(mContext, PanelSeeImage.class);
                    intent.putExtra("otherLikePojo", otherLikePojo);
                    intent.putExtra("count", String.valueOf(mVpImage.getCurrentItem()));
                    startActivity(intent);
                }
            });
            String lowResUrl = otherLikePojo.getCover_image();
            Uri imageUrl = Uri.parse(lowResUrl);
            ivImage.setImageURI(imageUrl);
            mVpAdapter.addItem(imageLayout);
        }
        // Same dot-switching listener as productImages, and it shares lastPosition with it.
        mVpImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mLlPoint.getChildAt(position).setEnabled(true);
                mLlPoint.getChildAt(lastPosition).setEnabled(false);
                lastPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mVpAdapter.notifyDataSetChanged();
    }


    // 获取数据
    private void findProductNetWork(String otherLikeId) {
        // Fetches the feed entry by id, then replaces otherLikePojo and renders it again.
        final String feedId = otherLikeId;
        Map<String, String> map = new HashMap<>();
        map.put("subtitle", "1");
        map.put("feed_id", feedId);
        // 网络请求数据
        Request<JSONObject> request = new NetReqManager(mContext, GlobalParams.OTHER_FEED_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed directly, without the null check the seller fetch uses, before the
                // code is read.
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("errdesc");
                        // Only a code of 0 replaces the entry; other codes and parse failures
                        // leave the intent's copy on screen.
                        if (code == 0) {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            otherLikePojo = GsonUtils.getInstance().jsonToObject(jsonResult.toString(), OtherLikePojo.class);
                            findProductData(otherLikePojo);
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
            }
        }, map);
        queue.add(request);
    }

    // 闪购种草网络请求
    private void favouriteFlash() {
        // Posts the flash product id with the value of getIs_favourite; onClick has already
        // updated the local count and icon before this is sent.
        String url = GlobalParams.FAVOURITE_FLASH_URL;
        Map<String, String> map = new HashMap<>();
        map.put("product_id", product.getId());
        map.put("favourite", String.valueOf(product.getIs_favourite()));
        // 网络请求数据
        Request<JSONObject> request = new NetReqManager(mContext, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("errdesc");
                        // On success it shows a dialog through the base class, choosing the second
                        // message when getIs_favourite is 0; network errors are ignored.
                        if (code == 0) {
                            String code_message = "种草成功~";
                            if (product.getIs_favourite() == 0) {
                                code_message = "拔草成功~";
                            }
                            ((BaseSimpleActivity) mContext).showDialog(code_message, true);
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
        }, map);
        queue.add(request);
    }

    // 闪购商品网络获取
    private void flashProductNetWork(String url, String productId) {
        // 网络请求地址
        String urlProduct = url;
        // 网络请求参数
        Map<String, String> map = new HashMap<>();
        // Only FLASH mode sends the extra "subtitle" parameter; RECOMMEND sends just the product
        // id.
        if (detailState.equals("FLASH")) {
            map.put("subtitle", "1");
        }
        map.put("product_id", productId);
        Request<JSONObject> request = new NetReqManager(mContext, urlProduct, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before the reply is checked, so any outcome closes the wait dialog.
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("errdesc");
                        if (code == 0) {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            product = GsonUtils.getInstance().jsonToObject(jsonResult.toString(), ProductPojo.class);
                            // isFlash picks the renderer: FLASH uses productDate, and everything
                            // else that reaches here (RECOMMEND) uses recommentProductData.
                            if (isFlash) {
                                productDate(product);
                            } else {
                                recommentProductData(product);
                            }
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
            }
        }, map);
        queue.add(request);
    }

    // 种草商品网络请求
    private void favouriteProduct() {
        // Posts the favourite state of a non-flash product; on code 0 "result" is read but not
        // used, and network errors are ignored.
        String url = GlobalParams.FAVOURITE_PRODUCT_URL;
        Map<String, String> map = new HashMap<>();
        map.put("product_id", product.getId());
        map.put("favourite", String.valueOf(product.getIs_favourite()));
        // 网络请求数据
        Request<JSONObject> request = new NetReqManager(mContext, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("errdesc");
                        if (code == 0) {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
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
        }, map);
        queue.add(request);
    }


    // 闪购商品获取锁定id
    public void orderLockFlashProduct(final ProductPojo flashProduct) {
        // Asks the server to lock a flash product for purchase and acts on the returned status.
        // This local dialog hides the progressDialog field inside this method.
        final ProductPojo item = flashProduct;
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "抢购中", false);
        Map<String, String> map = new HashMap<>();
        map.put("flash_product_id", item.getId()); //商品id
        String flashUrl = GlobalParams.ORDER_LOCK_FLASH_PRODUCT_URL;
        //网络请求
        Request<JSONObject> request = new NetReqManager(mContext, flashUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonObject.toString());
                        int code = jsonObj.getInt("code");
                        String errDesc = jsonObj.getString("errdesc");

                        // Closed after the code and message are read, before the status is
                        // checked.
                        progressDialog.dismiss();

                        if (code == 0) {
                            JSONObject jsonResult = jsonObj.getJSONObject("result");
                            ProductPojo productLock = GsonUtils.getInstance().jsonToObject(jsonResult.toString(), ProductPojo.class);
                            int status = productLock.getStatus();
                            // The status is an int (1 sold out, 2 already grabbed, 3 locked);
                            // Integer.valueOf only boxes it.
                            int statusCode = Integer.valueOf(status);
                            // Status 3 with a lock id copies the lock id onto the passed product,
                            // shows a payment-deadline toast built from the product's next
                            // available time, and opens PanelNewOrder with that product.
                            if (statusCode == 3) {  //成功锁定
                                if (productLock.getLock_id() != null) {
                                    item.setLock_id(productLock.getLock_id());

                                    String time = Constant.getCurTime(productLock.getNext_available_time());
                                    Toast.makeText(mContext, "抢购成功, 请在" + time + "前进行支付", Toast.LENGTH_SHORT).show();

                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("product", item);
                                    msg.setData(bundle);

                                    Intent intent = new Intent(mContext, PanelNewOrder.class);
                                    intent.putExtra("buy_state", detailState);
                                    intent.putExtra("product", item);
                                    mContext.startActivity(intent);
                                }

                            } else if (statusCode == 2) {
                                Constant.showDiaLog(mContext, null, "您已抢购过此商品, 请勿重复抢购").setPositiveButton("好", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else if (statusCode == 1) {
                                Constant.showDiaLog(mContext, null, "商品已售光").setPositiveButton("好", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();

                // The error's own message, if it has one, is added to the toast; otherwise an
                // empty string is added.
                String errorMessage = volleyError.getMessage() != null ? volleyError.getMessage() : "";
                Toast.makeText(mContext, "网络连接失败, 请重试!" + errorMessage, Toast.LENGTH_SHORT).show();

            }
        }, map);
        this.queue.add(request);
    }

    @Override
    public View getMainView() {
        // Supplies this screen's layout; the findViewById lookups in initView expect the ids in
        // this layout.
        return View.inflate(mContext, R.layout.panel_product_details, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return R.drawable.nav_back;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        // Returns 0 here, and setRightOnClickListener returns null, so no right-button image or
        // handler is supplied.
        return 0;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return R.string.product_details;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen and plays the right slide animations, the same exit the
                // contact button uses when isChat is set.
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
        // Dispatches the five clicks bound in initView: favourite, see, contact, other-like and
        // commit.
        switch (v.getId()) {
            case R.id.detail_ll_favourite:
                // 点击后判断是否跳转界面状态同时改变图片
                if (Constant.isLoginState(mContext)) {
                    if (Constant.isGoToTime(500L)) {
                        Constant.scaleOutAnimation(mIvFavourite);
                        // FIND path: flips is_like between "0" and "1" and moves like_count by
                        // one. A count of "3" with is_like "0" becomes 4, shown as "已种草4"; a
                        // second tap returns to 3, shown as "种草3".
                        if (isLike) {
                            // Integer.valueOf throws on a non-numeric like count.
                            int like_count = Integer.valueOf((otherLikePojo).getLike_count());
                            int count = 0;
                            String isLike = (otherLikePojo).getIs_like();
                            if (isLike.equals("0")) {
                                count = 1;
                                like_count += 1;
                            } else {
                                count = 0;
                                like_count -= 1;
                            }
                            otherLikePojo.setLike_count(String.valueOf(like_count));
                            otherLikePojo.setIs_like(String.valueOf(count));
                            // 设置背景图片
                            mIvFavourite.setImageResource(otherLikePojo.getIs_like().equals("0") ? R.drawable.unfavourite : R.drawable.favourite);
                            // 设置种草文字
                            String countStr = "";
                            if (otherLikePojo.getIs_like().equals("1")) {
                                if (like_count > 0) {
                                    countStr = new StringBuilder().append("已种草").append(String.valueOf(like_count)).toString();
                                } else {
                                    countStr = "种草";
                                }
                            } else {
                                if (like_count > 0) {
                                    countStr = new StringBuilder().append("种草").append(String.valueOf(like_count)).toString();
                                } else {
                                    countStr = "种草";
                                }
                            }
                            mTvFavouriteCount.setText(countStr);
                            // Sends the state that has just been flipped; the server is told after
                            // the views have already changed.
                            likeNetWork();
                            // Returns so that the product path below, which needs a non-null
                            // product, never runs in FIND mode.
                            return;
                        }
                        int favouriteTimes = 0;
                        // A null favourite count counts as 0; with "5" and getIsFavourite 0 the
                        // count becomes 6 and the flag becomes 1, and the next tap gives 5 and 0.
                        if (product.getFavourite_count() != null) {
                            favouriteTimes += Integer.valueOf(product.getFavourite_count());
                        }
                        if (product.getIsFavourite() == 0) {
                            favouriteTimes += 1;
                            product.setIsFavourite(1);
                        } else {
                            favouriteTimes -= 1;
                            product.setIsFavourite(0);
                        }
                        product.setFavourite_count(String.valueOf(favouriteTimes));
                        // 设置背景图片
                        if (!isFlash) {
                            mIvFavourite.setImageResource(product.getIsFavourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
                            favouriteProduct();
                        } else {
                            mIvFavourite.setImageResource(product.getIsFavourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
                            mTvFavouriteCount.setText(favouriteTimes > 0 ? String.valueOf(favouriteTimes) : "");
                            favouriteFlash();
                        }
                        // 显示文字
                        if (mLlQuick.getVisibility() == View.VISIBLE) {
                            mTvFavouriteCount.setText(favouriteTimes > 0 ? String.valueOf(favouriteTimes) : "");
                        } else if (mLayout.getVisibility() == View.VISIBLE) {
                            mTvFavouriteCount.setText(product.getIsFavourite() == 0 ? "种草" : "已种草");
                        }
                    }
                }
                break;
            case R.id.detail_btn_see:
                // Until a product is loaded the see button only shows a wait toast.
                if (product != null) {
                    // An existing order opens its detail screen with an OrderPojo that carries
                    // only the order id; otherwise PanelNewOrder opens with request code 0.
                    if (isOrder) {
                        Intent intent = new Intent(mContext, PanelUserOrderStateDetail.class);
                        OrderPojo orderPojo = new OrderPojo();
                        orderPojo.setId(product.getOrder_id());
                        intent.putExtra("order", orderPojo);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, PanelNewOrder.class);
                        intent.putExtra("buy_state", detailState);
                        intent.putExtra("product", product);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    Toast.makeText(mContext, "请稍后..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.detail_btn_contant:
                /**1、判断是否有跳转
                 * 2、创建跳转intent
                 * 3、判断是找模块跳转还是种草模块跳转
                 * 4、给intent传值
                 * */
                if (isChat) {
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                } else {
                    String orderProductType = "";
                    final Intent intent = new Intent(mContext, ChatActivity.class);
                    // Maps the mode to the product type the chat screen expects; SELLERSHOW also
                    // asks that screen to fetch the listing again when it reopens this one. FIND
                    // matches no case and keeps the empty type.
                    switch (detailState) {
                        case "FLASH":
                            detailState = "FLASH";
                            orderProductType = "flashProduct";
                            break;
                        case "SELLERSHOW":
                            detailState = "SELLERSHOW";
                            intent.putExtra("isSellerShowNetWork", true);
                            orderProductType = "sellerProduct";
                            break;
                        case "RECOMMEND":
                            detailState = "RECOMMEND";
                            orderProductType = "recommendProduct";
                            break;
                    }
                    intent.putExtra("orderProductType", orderProductType);
                    intent.putExtra("detailState", detailState);
                    intent.putExtra("avater", customerAvater);
                    // FLASH and SELLERSHOW open a type-1 chat with the seller's username; every
                    // other mode opens a type-2 group chat by chatId. A missing username or group
                    // id only writes a log line and opens nothing.
                    if (detailState.equals("FLASH") || detailState.equals("SELLERSHOW")) {
                        intent.putExtra("chatType", 1);
                        if (chatUsername == null || chatUsername.equals("")) {
                            LogHelper.d(mContext, "信息有误", PanelProductDetail.class);
                        } else {
                            intent.putExtra("userId", chatUsername);
                            intent.putExtra("nickName", customerNickName);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        intent.putExtra("chatType", 2);
                        if (chatId == null || chatId.equals("")) {
                            LogHelper.d(mContext, "信息有误", PanelProductDetail.class);
                        } else {
                            intent.putExtra("nickName", customerNickName);
                            intent.putExtra("avater", customerAvater);
                            intent.putExtra("demandId", product.getDemand_id());
                            intent.putExtra("chatProduct", product);
                            intent.putExtra("groupId", chatId);
                            startActivityForResult(intent, 0);
                        }
                    }

                }
                break;
            case R.id.demand_Ll_otherlike:
                // The other-like bar needs a logged-in user and opens PanelSendDemand with the
                // feed entry and type 0.
                if (Constant.isLoginState(mContext)) {
                    Intent intent = new Intent(mContext, PanelSendDemand.class);
                    intent.putExtra("otherLike", otherLikePojo);
                    intent.putExtra("type", 0);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.detail_btn_commit:
                // Flash products go through the server lock first; other modes open PanelNewOrder
                // directly with the current product.
                if (isFlash) {
                    orderLockFlashProduct(product);
                } else {
                    Intent intent = new Intent(mContext, PanelNewOrder.class);
                    intent.putExtra("buy_state", detailState);
                    intent.putExtra("product", product);
                    startActivity(intent);
                }
                break;
        }

    }

    // 点赞接口
    public void likeNetWork() {
        // Posts the feed id with the is_like value that onClick has just flipped. On code 0 it
        // shows the second message when is_like is "0", and the first otherwise; network errors
        // are ignored.
        String url = GlobalParams.LIKE_FEED_URL;
        Map<String, String> map = new HashMap<>();
        map.put("feed_id", otherLikePojo.getId());
        map.put("like", otherLikePojo.getIs_like());
        // 网络请求数据
        Request<JSONObject> request = new NetReqManager(mContext, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("errdesc");
                        if (code == 0) {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            String code_message = "种草成功~";
                            if (otherLikePojo.getIs_like().equals("0")) {
                                code_message = "拔草成功~";
                            }
                            ((BaseSimpleActivity) mContext).showDialog(code_message, true);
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
        }, map);
        queue.add(request);
    }
}
