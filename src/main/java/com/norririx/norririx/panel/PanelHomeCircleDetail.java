/*
 * Shows the detail page for one of three kinds of plaza item (a show, an experience or a seller
 * show), chosen in onCreate from a serializable extra or from an id plus a tag. One of the
 * initData overloads binds the item to the list header, the content adapter, the comment footer
 * and the bottom bar. The detail request for the same id then replaces the entity field with the
 * server copy and binds it again. New comments go through sendComment, which prepends the returned
 * comment to the live entity and rebuilds the rows with comment(). Favourites go through
 * toggleFavourite, which flips the entity before sending the new state. detailType and plazaType
 * pick which entity field is live, and resetBackData hands that entity back to the opening list
 * when the page is left.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.CommentAdapter;
import com.norririx.norririx.adapter.DemandImageAdapter;
import com.norririx.norririx.adapter.ExpDetailAdapter;
import com.norririx.norririx.adapter.SellerShowDetailAdapter;
import com.norririx.norririx.adapter.ShowDetailAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.AuthorPoJo;
import com.norririx.norririx.entity.plaza.Comment;
import com.norririx.norririx.entity.plaza.Content;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.instance.CallBackManager;
import com.norririx.norririx.instance.ExpCallBackManager;
import com.norririx.norririx.instance.ShowCallBackManager;
import com.norririx.norririx.instance.ShowSellerCallBackManager;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;
import com.norririx.norririx.util.LogHelper;
import com.norririx.norririx.util.ShareUtil;
import com.norririx.norririx.view.MyGridView;
import com.norririx.norririx.view.ResizeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail page for an experience, a show or a seller show, with comments and favourites.
 */
public class PanelHomeCircleDetail extends BaseSimpleActivity {

    /**
     * Loading dialog created in onCreate and dismissed by whichever detail listener or error
     * listener runs. The buy click in the seller-show binding reassigns it and dismisses it within
     * the same click.
     */
    private ProgressDialog progressDialog;
    /**
     * Umeng share service
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Seller show entity
     */
    private SellerShowListPojo sellerShowEntity;
    /**
     * Show entity
     */
    private ShowListPoJo showEntity;
    /**
     * Experience entity
     */
    private ExperienceListPoJo expEntivity;
    /**
     * List header view
     */
    private View head;
    /**
     * List footer view
     */
    private View footer;
    /**
     * The list shows the inflated head view (author, title) above the adapter rows and the footer
     * view (comments) below them.
     */
    private ListView mListView;
    /**
     * Only one of these three adapters is created per page, chosen by the kind of item. The other
     * two stay null.
     */
    private ExpDetailAdapter articleAdapter;
    private ShowDetailAdapter showAdapter;
    private SellerShowDetailAdapter sellerShowAdapter;
    /**
     * Lives in the head layout. The show and seller-show bindings hide it.
     */
    private TextView mTvTitle;
    /**
     * Seller badge
     */
    private ImageView mIvSeller;
    private SimpleDraweeView mCivAvatar;
    private TextView mTvNickName;
    private TextView mTvTime;
    /**
     * Id of the commented subject
     */
    private String subjectId;
    /**
     * 1 show, 2 experience, 3 seller show
     */
    private String plazaType;
    /**
     * Bottom-bar favourite button. Each initData call replaces its click listener, so the listener
     * always captures the entity of the latest binding.
     */
    private LinearLayout mBtnCollect;
    private ImageView mIvCollect;
    /**
     * Shows the favourite label plus the count. A count of "0" shows the label alone, and counts
     * above 100 show "99+".
     */
    private TextView mTvCollectSize;
    private LinearLayout mBtnComment;
    /**
     * Every initData overload hides this bottom-bar count. The total is shown in the footer
     * instead.
     */
    private TextView mTvCommentSize;
    /**
     * Layout that reports keyboard resizes
     */
    private ResizeLayout mainLayout;
    /**
     * Fetched lazily on the first layout resize and reused afterwards.
     */
    private InputMethodManager imm;
    /**
     * Bottom action panel
     */
    private LinearLayout mLlPanel;
    /**
     * Comment input layout
     */
    private RelativeLayout mRlComment;
    private LinearLayout mBtnSamestyle;
    private TextView mTvPrice;
    private LinearLayout mLlBuy;
    /**
     * Footer text holding the total comment count. It is made invisible when the count string is
     * "0".
     */
    private TextView mTvNewCommentSize;
    /**
     * Footer container that comment() clears and refills with one inflated row per comment.
     */
    private LinearLayout mLlComment;
    private EditText mEtComment;
    private Button mBtnSend;
    /**
     * Id of the comment being replied to
     */
    private String commentId;
    /**
     * Footer prompt shown only when there are no comments. Clicking it opens the input as a plain
     * comment.
     */
    private TextView mTvIsComment;
    /**
     * Footer link that comment() shows when there are 10 or more comments. It opens the full
     * comment list page.
     */
    private TextView mTvIsMoreComment;
    /**
     * 1 show, 2 experience, 3 seller show
     */
    private int detailType;

    /**
     * mContext cast to BaseSimpleActivity. Set only by the show and seller-show bindings so they
     * can look up the same-style picker views.
     */
    private BaseSimpleActivity activity;
    /**
     * This field and the three below hold the same-style picker views. They are assigned only in
     * the show and seller-show bindings.
     */
    private MyGridView mGvImage;
    private DemandImageAdapter demadImageAdapter;
    private Button mBtnNext;
    private LinearLayout mLlSame;
    /**
     * Time of the last favourite click
     */
    private long lastClick;
    private RelativeLayout mIvClose;
    /**
     * Scratch state for toggleFavourite and its error listener. Each toggle overwrites it, so it
     * holds values from the most recent toggle only.
     */
    private String id;
    private int isFavourite;
    private String favouriteSize;
    /**
     * Favourite icon resource
     */
    private int collectState;
    /**
     * Favourite result message
     */
    private String messageState;
    private CommentAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before any initData call, because initData writes into the views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        initView();
        // The three extras are tested in this order, and the first non-null one decides the page
        // kind. If all three are null, the id and tag extras are used instead.
        ExperienceListPoJo mExpEntivity = (ExperienceListPoJo) getIntent().getSerializableExtra("ExperienceListItem");
        ShowListPoJo mShowEntivity = (ShowListPoJo) getIntent().getSerializableExtra("ShowListPoJoItem");
        SellerShowListPojo mSellerShowEntivity = (SellerShowListPojo) getIntent().getSerializableExtra("SellerShowListPoJoItem");
        // The four-argument ProgressDialog.show takes an indeterminate flag as its last argument.
        // The dialog is closed by the detail request's listener or error listener.
        progressDialog = ProgressDialog.show(mContext, null, "\u8bf7\u7a0d\u540e", false);

        // When a full experience is passed in, it is bound at once so the page is not empty. The
        // detail request then rebinds it with the server copy.
        if (mExpEntivity != null) {
            expEntivity = mExpEntivity;
            title_center_textView.setText("\u7ecf\u9a8c");
            articleAdapter = new ExpDetailAdapter(mContext);
            mListView.setAdapter(articleAdapter);

            // subjectId and plazaType are sent with every comment and passed to the full comment
            // list page.
            subjectId = mExpEntivity.getId();
            plazaType = "2";

            initData(mExpEntivity);

            getExpDetail(mExpEntivity.getId());
            // Setting detailType after queueing the request is enough, because the Volley response
            // is delivered on the main thread after onCreate returns.
            detailType = 2;

        } else if (mShowEntivity != null) {
            showEntity = mShowEntivity;
            title_center_textView.setText("\u6652\u5b9d");
            showAdapter = new ShowDetailAdapter(mContext);
            mListView.setAdapter(showAdapter);

            subjectId = mShowEntivity.getId();
            plazaType = "1";

            initData(mShowEntivity);
            getShowDetail(mShowEntivity.getId());
            detailType = 1;

            // The same-style button is made visible only for shows. The seller-show branch below
            // hides it and shows the buy button and price.
            mBtnSamestyle.setVisibility(View.VISIBLE);
        } else if (mSellerShowEntivity != null) {
            detailType = 3;
            mLlBuy.setVisibility(View.VISIBLE);
            mTvPrice.setVisibility(View.VISIBLE);
            mBtnSamestyle.setVisibility(View.GONE);

            sellerShowEntity = mSellerShowEntivity;
            title_center_textView.setText("\u6652\u5b9d");
            sellerShowAdapter = new SellerShowDetailAdapter(mContext);
            mListView.setAdapter(sellerShowAdapter);

            subjectId = mSellerShowEntivity.getId();
            plazaType = "3";

            initData(mSellerShowEntivity);
            getSellerShowDetail(mSellerShowEntivity.getId());
        } else {
            // Opened by id only: load the detail from the server
            String id = getIntent().getStringExtra("id");
            // A missing tag reads as 0, which falls to the default branch, shows a toast and
            // closes the page.
            int tag = getIntent().getIntExtra("tag", 0);

            subjectId = id;
            // The tag doubles as the plaza type, so tag 2 gives plazaType "2" and detailType 2,
            // the same values the experience branch above sets. In this path the entity fields
            // stay null until the detail response binds them.
            plazaType = String.valueOf(tag);
            detailType = tag;

            switch (tag) {
                case 1:
                    title_center_textView.setText("\u6652\u5b9d");
                    showAdapter = new ShowDetailAdapter(mContext);
                    mListView.setAdapter(showAdapter);
                    getShowDetail(id);
                    mBtnSamestyle.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    title_center_textView.setText("\u7ecf\u9a8c");
                    articleAdapter = new ExpDetailAdapter(mContext);
                    mListView.setAdapter(articleAdapter);
                    getExpDetail(id);
                    break;
                case 3:
                    title_center_textView.setText("\u6652\u5b9d");
                    mLlBuy.setVisibility(View.VISIBLE);
                    mTvPrice.setVisibility(View.VISIBLE);
                    sellerShowAdapter = new SellerShowDetailAdapter(mContext);
                    mListView.setAdapter(sellerShowAdapter);
                    getSellerShowDetail(id);
                    break;
                default:
                    title_center_textView.setText("\u5176\u5b83");
                    Toast.makeText(mContext, "\u7f51\u7edc\u9519\u8bef, \u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    }

    /**
     * Binds an experience to the views.
     */
    private void initData(ExperienceListPoJo mExpEntivity) {
        // A final copy is needed so the anonymous click listeners below can capture the entity.
        final ExperienceListPoJo mExp = mExpEntivity;
        mListView.setVisibility(View.VISIBLE);
        AuthorPoJo author = mExpEntivity.getAuthor();

        // Seller badge
        if (author.getType() == 1) {
            mIvSeller.setVisibility(View.VISIBLE);
        } else {
            mIvSeller.setVisibility(View.GONE);
        }
        mTvTitle.setText(mExp.getTitle());
        mTvNickName.setText(author.getNickname());
        // The time string is parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException before the rest of the binding runs.
        Constant.getRulesTime(mTvTime, Long.valueOf(mExp.getTime()));
        String avatar = author.getAvatar();
        Uri uri = Uri.parse(avatar);
        mCivAvatar.setImageURI(uri);
        // Only experiences have a content block list; each block is handed to the experience
        // adapter. A null list leaves the adapter unchanged.
        List<Content> contents = mExp.getContent();
        if (contents != null) {
            articleAdapter.addItem(contents);
            articleAdapter.notifyDataSetChanged();
        }
        // Comment count is hidden when there are no comments
        String comment_count = mExp.getComment_count();
        int newCommentSizeState = View.VISIBLE;

        // A count of "0" makes the footer count invisible instead of showing a zero total.
        if (comment_count.equals("0")) {
            newCommentSizeState = View.INVISIBLE;
        }

        // The bottom-bar comment count is always hidden here; the total appears only in the footer
        // text set below.
        mTvCommentSize.setVisibility(View.GONE);
        if (comment_count != null) {
            mTvNewCommentSize.setText("(\u5171" + mExp.getComment_count() + "\u6761)");
        }
        mTvNewCommentSize.setVisibility(newCommentSizeState);

        // The send listener is replaced on every binding. Input that is empty or only whitespace
        // shows a toast and sends nothing.
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentStr = mEtComment.getText().toString();
                if (commentStr == null || commentStr.trim().equals("")) {
                    Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u5185\u5bb9", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment(commentStr);
                }
            }
        });

        // Experiences use the collect/uncollect icon pair; the two show bindings use
        // favourite/unfavourite.
        int isFavouriteState = R.drawable.collect;
        if (mExp.getIs_favourite() == 0) {
            isFavouriteState = R.drawable.uncollect;
        }

        mIvCollect.setImageDrawable(mContext.getResources().getDrawable(isFavouriteState));
        // A zero favourite count is not shown
        String comCount = mExp.getFavourite_count();
        if (comCount.equals("0")) {
            comCount = "";
        }
        // The first label is used when the item is already a favourite, the second when it is not.
        String isFavouriteStrState = "\u5df2\u6536\u85cf";
        if (mExp.getIs_favourite() == 0) {
            isFavouriteStrState = "\u6536\u85cf";
        }
        // Worked cases: count "0" was blanked above, so only the label shows. "7" shows label+"7",
        // "100" shows label+"100", and "150" shows label+"99+".
        if (comCount.equals("")) {
            mTvCollectSize.setText(isFavouriteStrState + comCount);
        } else if (Integer.valueOf(comCount) > 100) {
            mTvCollectSize.setText(isFavouriteStrState + "99+");
        } else {
            mTvCollectSize.setText(isFavouriteStrState + comCount);
        }

        mBtnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scale animation runs on every tap, including taps ignored by the throttle
                // below.
                scaleOutAnimation(mIvCollect);
                // Ignore clicks less than 500 ms apart
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    // An ignored tap still moves lastClick forward, so rapid taps keep extending
                    // the window. With taps at 0, 400 and 800 ms, the 400 tap is ignored and
                    // resets the clock, so the 800 tap is ignored too (800 − 400 = 400 ≤ 500).
                    lastClick = System.currentTimeMillis();
                } else {
                    lastClick = System.currentTimeMillis();
                    // isLoginState opens the login page and returns false when the user is not
                    // logged in, so the toggle is skipped.
                    if (isLoginState()) {
                        toggleFavourite(mIvCollect, mTvCollectSize, mExp);
                    }
                }
            }
        });

        // Builds the footer comment rows and wires the comment buttons for this entity.
        comment(mExp);
    }

    /**
     * Binds a show to the views.
     */
    private void initData(ShowListPoJo mShowEntivity) {
        final ShowListPoJo mShow = mShowEntivity;
        // The picker views live in the base layout rather than in this page's list, so they are
        // looked up through the activity.
        activity = (BaseSimpleActivity) mContext;
        demadImageAdapter = new DemandImageAdapter(mContext);
        mBtnNext = (Button) activity.findViewById(R.id.home_btn_next);
        mGvImage = (MyGridView) activity.findViewById(R.id.home_gv_image);
        mLlSame = (LinearLayout) activity.findViewById(R.id.home_ll_bottom);
        mIvClose = (RelativeLayout) activity.findViewById(R.id.home_btn_close);
        // The grid shows the show's images for the same-style picker; the adapter tracks the
        // chosen data and position that the next button forwards.
        mGvImage.setAdapter(demadImageAdapter);

        mListView.setVisibility(View.VISIBLE);
        AuthorPoJo author = mShow.getAuthor();
        // Seller badge
        if (author.getType() == 1) {
            mIvSeller.setVisibility(View.VISIBLE);
        } else {
            mIvSeller.setVisibility(View.GONE);
        }
        // Shows have no title
        mTvTitle.setVisibility(View.GONE);
        mTvNickName.setText(author.getNickname());
        Constant.getRulesTime(mTvTime, Long.valueOf(mShow.getTime()));
        String avatar = author.getAvatar();
        Uri uri = Uri.parse(avatar);
        mCivAvatar.setImageURI(uri);

        String comment_count = mShow.getComment_count();
        int newCommentSizeState = View.VISIBLE;
        if (comment_count.equals("0")) {
            newCommentSizeState = View.INVISIBLE;
        }

        // Unlike experiences, the show itself is the adapter's item rather than a list of content
        // blocks.
        showAdapter.addItem(mShow);
        showAdapter.notifyDataSetChanged();
        mTvCommentSize.setVisibility(View.GONE);
        if (comment_count != null) {
            mTvNewCommentSize.setText("(\u5171" + mShow.getComment_count() + "\u6761)");
        }
        mTvNewCommentSize.setVisibility(newCommentSizeState);
        // Shows the empty-comments prompt when the count string is "0". comment() later sets it
        // again from the actual list size when the list is non-null.
        mTvIsComment.setVisibility(comment_count.equals("0") ? View.VISIBLE : View.GONE);

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentStr = mEtComment.getText().toString();
                if (commentStr == null || commentStr.trim().equals("")) {
                    Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u5185\u5bb9", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment(commentStr);
                }
            }
        });

        int isFavouriteState = R.drawable.favourite;
        if (mShow.getIs_favourite() == 0) {
            isFavouriteState = R.drawable.unfavourite;
        }
        mIvCollect.setImageResource(isFavouriteState);
        // A zero favourite count is not shown
        String comCount = mShow.getFavourite_count();
        if (comCount.equals("0")) {
            comCount = "";
        }
        String isFavouriteStrState = "\u5df2\u79cd\u8349";
        if (mShow.getIs_favourite() == 0) {
            isFavouriteStrState = "\u79cd\u8349";
        }
        if (comCount.equals("")) {
            mTvCollectSize.setText(isFavouriteStrState + comCount);
        } else if (Integer.valueOf(comCount) > 100) {
            mTvCollectSize.setText(isFavouriteStrState + "99+");
        } else {
            mTvCollectSize.setText(isFavouriteStrState + comCount);
        }

        mBtnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.scaleOutAnimation(mIvCollect);
                // Constant.isGoToTime(500) throttles the taps. Because && short-circuits, the
                // login check, and with it any jump to the login page, only happens for taps that
                // pass the throttle.
                if (Constant.isGoToTime(500) && Constant.isLoginState(mContext)) {
                    toggleFavourite(mIvCollect, mTvCollectSize, mShow);
                }
            }
        });

        // Shows the image picker for a same-style demand
        mBtnSamestyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the show's images into the picker grid before it slides in, then refreshes
                // the grid.
                demadImageAdapter.addItem(mShow.getImages());
                // operationView toggles the dim overlay and the picker together, sliding the
                // picker in or out.
                operationView(activity.main_fuzzy, mLlSame);
                demadImageAdapter.notifyDataSetChanged();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only moves on when the picker adapter has data. It passes that data, a Selection
                // wrapping the show id, the chosen position, and type 2 if the show has an order,
                // otherwise 1.
                if (demadImageAdapter.getData() != null) {
                    Intent intent = new Intent(mContext, PanelSendDemand.class);
                    intent.putExtra("caverImage", demadImageAdapter.getData());
                    intent.putExtra("selection", new Selection(mShow.getId()));
                    intent.putExtra("imageId", demadImageAdapter.getPosition());
                    intent.putExtra("type", mShow.isHas_order() ? 2 : 1);
                    mContext.startActivity(intent);
                }
            }
        });

        // Tapping the dim overlay while the picker is open toggles both views back to GONE.
        main_fuzzy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operationView(main_fuzzy, mLlSame);
            }
        });

        // The close button hides both views directly, without the slide animation that
        // operationView applies.
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main_fuzzy.setVisibility(View.GONE);
                mLlSame.setVisibility(View.GONE);
            }
        });

        comment(mShow);

    }

    /**
     * Binds a seller show to the views.
     *
     * @param mSellerShowEntivity the seller show
     */
    private void initData(SellerShowListPojo mSellerShowEntivity) {
        final SellerShowListPojo mShow = mSellerShowEntivity;
        activity = (BaseSimpleActivity) mContext;
        demadImageAdapter = new DemandImageAdapter(mContext);
        mBtnNext = (Button) activity.findViewById(R.id.home_btn_next);
        mGvImage = (MyGridView) activity.findViewById(R.id.home_gv_image);
        mLlSame = (LinearLayout) activity.findViewById(R.id.home_ll_bottom);
        mIvClose = (RelativeLayout) activity.findViewById(R.id.home_btn_close);
        mGvImage.setAdapter(demadImageAdapter);

        mListView.setVisibility(View.VISIBLE);
        AuthorPoJo author = mShow.getAuthor();
        // Seller badge
        if (author.getType() == 1) {
            mIvSeller.setVisibility(View.VISIBLE);
        } else {
            mIvSeller.setVisibility(View.GONE);
        }
        // Shows have no title
        mTvTitle.setVisibility(View.GONE);
        mTvNickName.setText(author.getNickname());

        // The price label is written only for a non-empty price. The value goes through
        // Constant.formatPrice and gets a fixed symbol in front; otherwise the view keeps its
        // layout text.
        String price = mShow.getPrice();
        if (price != null && !price.equals("")) {
            price = "\u00a5" + Constant.formatPrice(price);
            mTvPrice.setText(price);
        }

        Constant.getRulesTime(mTvTime, Long.valueOf(mShow.getTime()));
        String avatar = author.getAvatar();
        Uri uri = Uri.parse(avatar);
        mCivAvatar.setImageURI(uri);

        String comment_count = mShow.getComment_count();
        int newCommentSizeState = View.VISIBLE;
        if (comment_count.equals("0")) {
            newCommentSizeState = View.INVISIBLE;
        }

        sellerShowAdapter.addItem(mShow);
        sellerShowAdapter.notifyDataSetChanged();
        mTvCommentSize.setVisibility(View.GONE);
        if (comment_count != null) {
            mTvNewCommentSize.setText("(\u5171" + mShow.getComment_count() + "\u6761)");
        }
        mTvNewCommentSize.setVisibility(newCommentSizeState);

        // Shows the empty-comments prompt only when the count string is "0", as in the show
        // binding.
        mTvIsComment.setVisibility(comment_count.equals("0") ? View.VISIBLE : View.GONE);

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentStr = mEtComment.getText().toString();
                if (commentStr == null || commentStr.trim().equals("")) {
                    Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u5185\u5bb9", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment(commentStr);
                }
            }
        });

        // Seller shows use the same icons, labels and count rules as shows.
        int isFavouriteState = R.drawable.favourite;
        if (mShow.getIs_favourite() == 0) {
            isFavouriteState = R.drawable.unfavourite;
        }
        mIvCollect.setImageResource(isFavouriteState);
        // A zero favourite count is not shown
        String comCount = mShow.getFavourite_count();
        if (comCount.equals("0")) {
            comCount = "";
        }
        String isFavouriteStrState = "\u5df2\u79cd\u8349";
        if (mShow.getIs_favourite() == 0) {
            isFavouriteStrState = "\u79cd\u8349";
        }
        if (comCount.equals("")) {
            mTvCollectSize.setText(isFavouriteStrState + comCount);
        } else if (Integer.valueOf(comCount) > 100) {
            mTvCollectSize.setText(isFavouriteStrState + "99+");
        } else {
            mTvCollectSize.setText(isFavouriteStrState + comCount);
        }

        mBtnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.scaleOutAnimation(mIvCollect);
                // Same throttle and login gate as the show binding.
                if (Constant.isGoToTime(500) && Constant.isLoginState(mContext)) {
                    toggleFavourite(mIvCollect, mTvCollectSize, mShow);
                }
            }
        });

        // Opens the product detail for this seller show
        mLlBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown and dismissed within this same click, just before
                // startActivity.
                progressDialog = ProgressDialog.show(mContext, null, "\u8bf7\u7a0d\u540e", false);
                // Copies the seller-show fields into a ProductPojo for the product page. Both
                // showId and id are set to the show's id.
                ProductPojo productPojo = new ProductPojo();
                productPojo.setShowId(mShow.getId());
                productPojo.setId(mShow.getId());
                productPojo.setTitle(mShow.getTitle());
                productPojo.setIntroduction(mShow.getIntroduction());
                productPojo.setPrice(mShow.getPrice());
                productPojo.setMaterialId(mShow.getMaterial_id());
                productPojo.setTags(mShow.getTags());
                productPojo.setFavourite_count(mShow.getFavourite_count());
                productPojo.setTime(mShow.getTime());
                productPojo.setIs_favourite(mShow.getIs_favourite());
                productPojo.setSeller(mShow.getSeller());
                productPojo.setImages(mShow.getImages());
                productPojo.setShare_url(mShow.getShare_url());
                // The cover thumbnail is copied only when the show has a cover image, so a missing
                // cover leaves the product's cover unset.
                if (mShow.getCover_image() != null) {
                    productPojo.setCover_image(mShow.getCover_image().getThumb_image());
                }

                productPojo.setSupport_zsb(mShow.getSupport_zsb());
                productPojo.setReturn_deadline(mShow.getReturn_deadline());
                productPojo.setZsb_price(mShow.getZsb_price());
                productPojo.setZsb_description(mShow.getZsb_description());

                Intent intent = new Intent(mContext, PanelProductDetail.class);

                intent.putExtra("sellerProduct", productPojo);
                // The SELLERSHOW marker under "detailState" is passed along with the product so
                // the product page receives where it was opened from.
                intent.putExtra("detailState", "SELLERSHOW");
                progressDialog.dismiss();
                startActivity(intent);
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same hand-off as the show picker, but without the "type" extra.
                if (demadImageAdapter.getData() != null) {
                    Intent intent = new Intent(mContext, PanelSendDemand.class);
                    intent.putExtra("caverImage", demadImageAdapter.getData());
                    intent.putExtra("selection", new Selection(mShow.getId()));
                    intent.putExtra("imageId", demadImageAdapter.getPosition());
                    mContext.startActivity(intent);
                }
            }
        });

        main_fuzzy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operationView(main_fuzzy, mLlSame);
            }
        });

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main_fuzzy.setVisibility(View.GONE);
                mLlSame.setVisibility(View.GONE);
            }
        });

        comment(mShow);


    }

    /**
     * Toggles the overlay and the sliding layout together.
     *
     * @param view      the overlay view
     * @param viewGroup the sliding layout
     */
    private void operationView(final View view, final LinearLayout viewGroup) {
        // The target visibility is the opposite of the overlay's current state. Both views receive
        // it, so the picker follows the overlay even if the two had drifted apart. Example:
        // overlay GONE, so tag becomes VISIBLE for both.
        int tag = View.GONE;
        if (view.getVisibility() == View.GONE) {
            tag = View.VISIBLE;
        }

        // The animation is chosen from the picker's own state: slide_in_top when it is about to
        // appear, slide_in_buttom when it is about to go.
        if (viewGroup.getVisibility() == View.GONE) {
            Animation mBigAnimation = AnimationUtils.loadAnimation(
                    mContext, R.anim.slide_in_top);
            viewGroup.setAnimation(mBigAnimation);
        } else {
            Animation mBigAnimation = AnimationUtils.loadAnimation(
                    mContext, R.anim.slide_in_buttom);
            viewGroup.setAnimation(mBigAnimation);
        }

        view.setVisibility(tag);
        viewGroup.setVisibility(tag);

    }

    /**
     * Rebuilds the comment list of the given experience, show or seller show.
     */
    public void comment(Object object) {
        List<Comment> comments;
        // Anything that is neither an experience nor a show is cast to SellerShowListPojo, so
        // passing any other type throws ClassCastException.
        if (object instanceof ExperienceListPoJo) {
            ExperienceListPoJo mExp = (ExperienceListPoJo) object;
            comments = mExp.getComments();
        } else if (object instanceof ShowListPoJo) {
            ShowListPoJo mShow = (ShowListPoJo) object;
            comments = mShow.getComments();
        } else {
            SellerShowListPojo mShow = (SellerShowListPojo) object;
            comments = mShow.getComments();
        }
        // Clearing first lets comment() be called again after a new comment is posted without
        // duplicating rows.
        mLlComment.removeAllViews();
        if (comments != null) {
            // Example: 9 comments hide the "more" link and 10 show it. The link opens
            // PanelCommentList with this page's subjectId and plazaType.
            int moreCommentState = comments.size() >= 10 ? View.VISIBLE : View.GONE;
            mTvIsMoreComment.setVisibility(moreCommentState);
            mTvIsMoreComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PanelCommentList.class);
                    intent.putExtra("subject_id", subjectId);
                    intent.putExtra("plaza_type", plazaType);
                    mContext.startActivity(intent);
                }
            });

            // Rows follow list order, so a comment inserted at index 0 by sendComment appears at
            // the top.
            for (int i = 0; i < comments.size(); i++) {
                final Comment comment = comments.get(i);
                String createTime = comment.getTime();
                CharSequence content = comment.getContent();
                final String reply_user = comment.getReply_user();

                View view = View.inflate(mContext, R.layout.panel_comment_item, null);
                SimpleDraweeView mCiaAvatar = (SimpleDraweeView) view.findViewById(R.id.comment_cia_avatar);
                TextView mTvCommentNickName = (TextView) view.findViewById(R.id.comment_tv_nickname);
                TextView mTvCommentTime = (TextView) view.findViewById(R.id.comment_tv_time);
                TextView mTvCommentContent = (TextView) view.findViewById(R.id.comment_tv_content);
                ImageView mIvCommentSeller = (ImageView) view.findViewById(R.id.comment_iv_seller);

                final AuthorPoJo commentAuthorPoJo = comment.getAuthor();
                // Comment authors of type 1 get the same seller badge as the page author.
                if (commentAuthorPoJo.getType() == 1) {
                    mIvCommentSeller.setVisibility(View.VISIBLE);
                } else {
                    mIvCommentSeller.setVisibility(View.GONE);
                }
                String ciaAvatar = commentAuthorPoJo.getAvatar();
                Uri ciaUri = Uri.parse(ciaAvatar);
                mCiaAvatar.setImageURI(ciaUri);

                String commentNickName = commentAuthorPoJo.getNickname();
                mTvCommentNickName.setText(commentNickName);
                // The comment time is parsed with Long.valueOf, so a non-numeric value throws
                // NumberFormatException and stops building the remaining rows.
                Constant.getRulesTime(mTvCommentTime, Long.valueOf(createTime));

                // Replies are prefixed with the replied user in grey
                if (reply_user != null) {
                    // Both the replied user's name and the content are HTML-escaped before
                    // Html.fromHtml, so markup typed in a comment shows as plain text. Only the
                    // prefix gets the grey font.
                    content = Html.fromHtml("<font color=#999999>\u56de\u590d " + TextUtils.htmlEncode(reply_user) + " : </font>"
                            + TextUtils.htmlEncode(String.valueOf(content)));
                }
                mTvCommentContent.setText(content);
                // Clicking a comment starts a reply to it
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Order matters: isShowComment clears commentId, so the id must be
                        // assigned after it. In the reverse order the reply would be sent as a
                        // plain comment.
                        isShowComment(commentAuthorPoJo);
                        commentId = comment.getId();
                    }
                });
                mLlComment.addView(view);
            }
        }

        // The bottom comment button and the empty-comments prompt both open the input with no
        // reply target.
        mBtnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowComment(null);
            }
        });
        mTvIsComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowComment(null);
            }
        });
        // When the list is null, the prompt keeps the visibility that initData set from the count
        // string.
        if (comments != null) {
            int commentSize = comments.size();
            mTvIsComment.setVisibility(commentSize == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the comment input, optionally as a reply to the given author.
     */
    private void isShowComment(AuthorPoJo commentAuthorPoJo) {
        // A null author gives the plain-comment hint. An author gives a reply hint that includes
        // their nickname.
        String reNickName = "\u8bf4\u70b9\u4ec0\u4e48\u5427~";
        // Every opening of the input resets the reply target. A reply sets commentId again right
        // after this call returns.
        commentId = null;
        if (commentAuthorPoJo != null) {
            reNickName = "\u56de\u590d " + commentAuthorPoJo.getNickname() + ":";
        }

        mEtComment.setHint(reNickName);
        // Move the cursor to the end of the text
        CharSequence text = mEtComment.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            android.text.Selection.setSelection(spanText, text.length());
        }

        // The focus calls run before the keyboard is requested so the soft input attaches to the
        // comment field.
        mEtComment.setFocusable(true);
        mEtComment.setFocusableInTouchMode(true);
        mEtComment.requestFocus();
        mEtComment.requestFocusFromTouch();

        // Opens the soft keyboard for the comment field through the Constant helper.
        Constant.showSoftInput(mEtComment);

        // The input bar shows and the action panel hides.
        mRlComment.setVisibility(View.VISIBLE);
        mLlPanel.setVisibility(View.GONE);
    }

    /**
     * Finds the views and adds the list header and footer.
     */
    private void initView() {
        // This layout's resize callback below is what switches the bottom bar back when the
        // keyboard closes.
        mainLayout = (ResizeLayout) findViewById(R.id.experience_detail_detail);
        head = View.inflate(mContext, R.layout.circle_detail_head, null);
        footer = View.inflate(mContext, R.layout.circle_detail_footer, null);
        mListView = (ListView) findViewById(R.id.experience_list);
        mBtnComment = (LinearLayout) findViewById(R.id.experience_btn_comment);
        mBtnSend = (Button) findViewById(R.id.comment_btn_send);
        mBtnSamestyle = (LinearLayout) findViewById(R.id.elaborate_btn_samestyle);
        mEtComment = (EditText) findViewById(R.id.experience_iv_et_comment);
        mLlPanel = (LinearLayout) findViewById(R.id.experience_panel);
        mRlComment = (RelativeLayout) findViewById(R.id.comment_rlayout);
        // Views inside the head and footer must be found on those inflated views, not the
        // activity, because they are not attached to the window until added to the list.
        mTvTitle = (TextView) head.findViewById(R.id.experience_tv_title);
        mTvIsComment = (TextView) footer.findViewById(R.id.experience_tv_iscomment);
        mTvIsMoreComment = (TextView) footer.findViewById(R.id.experience_tv_ismorecomment);
        mTvPrice = (TextView) findViewById(R.id.elaborate_tv_price);
        mLlBuy = (LinearLayout) findViewById(R.id.elaborate_btn_buy);

        mTvNewCommentSize = (TextView) footer.findViewById(R.id.experience_tv_newcommentsize);
        mLlComment = (LinearLayout) footer.findViewById(R.id.experience_ll_comment);
        mCivAvatar = (SimpleDraweeView) head.findViewById(R.id.experience_civ_avatar);
        mIvSeller = (ImageView) head.findViewById(R.id.experience_iv_seller);
        mTvNickName = (TextView) head.findViewById(R.id.experience_tv_nickname);
        mTvTime = (TextView) head.findViewById(R.id.experience_tv_time);
        mBtnCollect = (LinearLayout) findViewById(R.id.experience_btn_collect);
        mIvCollect = (ImageView) findViewById(R.id.experience_iv_collect);
        mTvCollectSize = (TextView) findViewById(R.id.experience_tv_collectsize);
        mTvCommentSize = (TextView) findViewById(R.id.experience_tv_commentsize);
        // The same-style picker sits in the base layout, above its dim overlay main_fuzzy.
        View sameStyle = findViewById(R.id.home_ll_bottom);
        ((ViewGroup) sameStyle.getParent()).removeView(sameStyle);
        ((ViewGroup) main_fuzzy.getParent()).addView(sameStyle);

        // Highlights the send button when there is text
        mEtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The comparison trims the text, so input of only spaces keeps the unselected
                // background, matching the send click's whitespace check.
                if (mEtComment.getText().toString().trim().length() > 0) {
                    mBtnSend.setBackgroundResource(R.drawable.comment_btn_selecter);
                } else {
                    mBtnSend.setBackgroundResource(R.drawable.comment_btn_unselected);
                }
            }
        });


        // Restores the bottom panel when the soft keyboard is closed
        mainLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // The InputMethodManager is looked up on the first resize and cached in imm.
                if (imm == null)
                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                // hideSoftInputFromWindow returns true only if it actually hid a visible keyboard,
                // and the keyboard is then shown again at once. This works as a probe: true means
                // the keyboard is up, false means it is closed.
                if (imm.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0)) {
                    imm.showSoftInput(mEtComment, 0);
                    LogHelper.d(mContext, "\u8f6f\u952e\u76d8\u5df2\u5f39\u51fa", PanelHomeCircleDetail.class);
                } else {
                    // The bar is restored only while the comment input is active (panel GONE), so
                    // resizes during normal browsing change nothing.
                    if (mLlPanel.getVisibility() == View.GONE) {
                        mRlComment.setVisibility(View.GONE);
                        mLlPanel.setVisibility(View.VISIBLE);
                    }
                    LogHelper.d(mContext, "\u8f6f\u952e\u76d8\u672a\u5f39\u51fa", PanelHomeCircleDetail.class);
                }
            }
        });

        // Header and footer are added here, before onCreate calls setAdapter. Android versions
        // before API 19 require addHeaderView to be called before setAdapter.
        mListView.addHeaderView(head);
        mListView.addFooterView(footer);
    }

    /**
     * Posts a comment and prepends it to the comment list on success.
     */
    public void sendComment(String commentStr) {
        // The button is dimmed, relabelled and made unclickable while the request is in flight, so
        // a second tap cannot post the same comment twice.
        mBtnSend.setBackgroundResource(R.drawable.comment_btn_unselected);
        mBtnSend.setText("\u53d1\u9001\u4e2d..");
        mBtnSend.setClickable(false);
        String url = GlobalParams.SEND_COMMENT;
        Map<String, String> drawParams = new HashMap<>();
        drawParams.put("subject_id", subjectId);
        drawParams.put("plaza_type", plazaType);
        // commentId is set by a tap on a comment and cleared when the input opens for a plain
        // comment (isShowComment).
        if (commentId != null) {
            drawParams.put("reply_id", commentId);
        }
        // Parameters sent: subject_id, plaza_type, optional reply_id and the comment text.
        drawParams.put("comment", commentStr);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The button is restored first with its highlighted background. On success the
                // sendBtnState(true) call below switches it to the unselected background, because
                // the input is about to be cleared.
                sendBtnState(false);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // getInt and getString throw JSONException when a key is missing. The
                        // catch below then skips the whole update.
                        int code = jsonObject.getInt("code");
                        String errDesc = jsonObject.getString("errdesc");
                        if (code == 0) {
                            sendBtnState(true);
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            mEtComment.setText("");
                            // The server's result object is converted into the new Comment with
                            // Gson.
                            Comment pojo = GsonUtils.getInstance().jsonToObject(resultJson.toString(), Comment.class);

                            List<Comment> mComments;
                            // detailType picks the live entity. The new comment is inserted at
                            // index 0 and comment() rebuilds the rows, so it shows first. An
                            // unmatched detailType changes nothing here.
                            switch (detailType) {
                                case 1:
                                    mComments = showEntity.getComments();
                                    mComments.add(0, pojo);
                                    showEntity.setComments(mComments);
                                    comment(showEntity);
                                    break;
                                case 2:
                                    mComments = expEntivity.getComments();
                                    mComments.add(0, pojo);
                                    expEntivity.setComments(mComments);
                                    comment(expEntivity);
                                    break;
                                case 3:
                                    mComments = sellerShowEntity.getComments();
                                    mComments.add(0, pojo);
                                    sellerShowEntity.setComments(mComments);
                                    comment(sellerShowEntity);
                                    break;
                            }

                            ((BaseSimpleActivity) mContext).showDialog("\u53d1\u8868\u8bc4\u8bba\u6210\u529f", true);
                            // Closes the keyboard once the comment is posted.
                            Constant.hidSoftInput(mEtComment);
                        } else {
                            ((BaseSimpleActivity) mContext).showDialog(errDesc, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the button is restored and a fixed failure message is
                // shown; the typed text stays.
                sendBtnState(false);
                ((BaseSimpleActivity) mContext).showDialog("\u53d1\u8868\u8bc4\u8bba\u5931\u8d25, \u8bf7\u91cd\u8bd5", false);
            }
        };

        // NetReqManager builds the request from the URL, both listeners and the parameters; queue
        // is the request queue it is added to.
        Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, drawParams);
        queue.add(request);
    }

    /**
     * Restores the send button after a request.
     */
    public void sendBtnState(boolean isSuccess) {
        // true gives the unselected background (used after a successful post clears the input);
        // false gives the selected one. Either way the label is reset and the button becomes
        // clickable again.
        int DrawableResId = R.drawable.comment_btn_selecter;
        if (isSuccess) {
            DrawableResId = R.drawable.comment_btn_unselected;
        }
        mBtnSend.setBackgroundResource(DrawableResId);
        mBtnSend.setText("\u7acb\u5373\u53d1\u9001");
        mBtnSend.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the comment held in the shared DataStorageManager instance when the page is
        // destroyed.
        DataStorageManager.getInstance().setComment(null);
    }

    /**
     * Loads the show detail.
     *
     * @param showId the show id
     */
    private void getShowDetail(String showId) {
        String url = GlobalParams.SHOW_URL;
        final String id = showId;

        Map<String, String> drawParams = new HashMap<>();
        drawParams.put("id", id);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading dialog from onCreate is dismissed on any response, success or not.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        // The errdesc value is discarded, but getString still throws when the key
                        // is missing, which skips the binding through the catch.
                        jsonObject.getString("errdesc");
                        if (code == 0) {
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            // The entity is replaced by the server copy and bound again; the list
                            // adapter holds one show, so binding replaces it.
                            showEntity = GsonUtils.getInstance().jsonToObject(resultJson.toString(), ShowListPoJo.class);
                            initData(showEntity);
                        } else {
                            // A non-zero code shows a toast and leaves whatever was bound from the
                            // extra.
                            Toast.makeText(mContext, "\u83b7\u53d6\u5185\u5bb9\u5931\u8d25, \u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a toast and closes the loading dialog. The page keeps
                // any data bound from the extra.
                Toast.makeText(mContext, "\u7f51\u7edc\u9519\u8bef, \u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };

        Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, drawParams);
        queue.add(request);
    }

    /**
     * Loads the seller show detail.
     *
     * @param sellerShowId the seller show id
     */
    private void getSellerShowDetail(String sellerShowId) {
        String url = GlobalParams.SELLER_SHOW_URL;
        final String id = sellerShowId;
        Map<String, String> drawParams = new HashMap<>();
        drawParams.put("id", id);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Same flow as getShowDetail: dismiss the dialog, and on code 0 replace
                // sellerShowEntity with the server copy and bind it again.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        jsonObject.getString("errdesc");
                        if (code == 0) {
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            // The new object replaces the field, so later toggles, comments and
                            // resetBackData use the server copy.
                            sellerShowEntity = GsonUtils.getInstance().jsonToObject(resultJson.toString(), SellerShowListPojo.class);
                            initData(sellerShowEntity);
                        } else {
                            Toast.makeText(mContext, "\u83b7\u53d6\u5185\u5bb9\u5931\u8d25, \u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "\u7f51\u7edc\u9519\u8bef, \u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };

        Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, drawParams);
        queue.add(request);
    }

    /**
     * Loads the experience detail.
     *
     * @param expId the experience id
     */
    private void getExpDetail(String expId) {
        String url = GlobalParams.EXPERIENCE_DETAIL_URL;
        final String id = expId;

        Map<String, String> drawParams = new HashMap<>();
        drawParams.put("id", id);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Same flow as the other detail loaders, for experiences.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        jsonObject.getString("errdesc");
                        if (code == 0) {
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            // Rebinding the experience passes its content list to articleAdapter
                            // again through addItem.
                            expEntivity = GsonUtils.getInstance().jsonToObject(resultJson.toString(), ExperienceListPoJo.class);
                            initData(expEntivity);
                        } else {
                            Toast.makeText(mContext, "\u83b7\u53d6\u5185\u5bb9\u5931\u8d25, \u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "\u7f51\u7edc\u9519\u8bef, \u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };

        Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, drawParams);
        queue.add(request);
    }

    /**
     * Toggles the favourite state locally, sends it to the server and reverts it on failure.
     */
    private void toggleFavourite(final ImageView favouriteImageView, final TextView favouriteCountTextView, Object object) {
        final ShowListPoJo showPojo;
        final ExperienceListPoJo expPojo;
        final SellerShowListPojo mShowSeller;

        // Each of the three casts yields the object or null, so for these three types exactly one
        // local is non-null and selects a branch below.
        showPojo = object instanceof ShowListPoJo ? (ShowListPoJo) object : null;
        mShowSeller = object instanceof SellerShowListPojo ? (SellerShowListPojo) object : null;
        expPojo = object instanceof ExperienceListPoJo ? (ExperienceListPoJo) object : null;

        // The id, the current state and the count are copied into fields. messageState and
        // collectState describe the state after the toggle: a current state of 0 gives the
        // favourite icon and the add message.
        if (showPojo != null) {
            id = showPojo.getId();
            isFavourite = showPojo.getIs_favourite();
            favouriteSize = showPojo.getFavourite_count();
            messageState = "\u62d4\u8349\u6210\u529f~";
            collectState = R.drawable.unfavourite;
            if (isFavourite == 0) {
                messageState = "\u79cd\u8349\u6210\u529f~";
                collectState = R.drawable.favourite;
            }
            // Worked case: state 0 with count "5" becomes 1 with "6"; state 1 with "6" becomes 0
            // with "5". The entity field is the same object that initData bound and passed in, so
            // the flip shows through both.
            if (isFavourite == 0) {
                showEntity.setIs_favourite(1);
                showEntity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) + 1));
                // isFavourite now holds the new state, which is what the "favourite" parameter
                // sends.
                isFavourite = showEntity.getIs_favourite();
            } else {
                showEntity.setIs_favourite(0);
                showEntity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) - 1));
                isFavourite = showEntity.getIs_favourite();
            }
        } else if (expPojo != null) {
            id = expPojo.getId();
            isFavourite = expPojo.getIs_favourite();
            favouriteSize = expPojo.getFavourite_count();
            messageState = "\u53d6\u6d88\u6536\u85cf\u6210\u529f~";
            collectState = R.drawable.uncollect;
            if (isFavourite == 0) {
                messageState = "\u6536\u85cf\u6210\u529f~";
                collectState = R.drawable.collect;
            }
            if (isFavourite == 0) {
                expEntivity.setIs_favourite(1);
                expEntivity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) + 1));
                isFavourite = expEntivity.getIs_favourite();
            } else {
                expEntivity.setIs_favourite(0);
                expEntivity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) - 1));
                isFavourite = expEntivity.getIs_favourite();
            }
        } else if (mShowSeller != null) {
            id = mShowSeller.getId();
            isFavourite = mShowSeller.getIs_favourite();
            favouriteSize = mShowSeller.getFavourite_count();
            messageState = "\u62d4\u8349\u6210\u529f~";
            collectState = R.drawable.unfavourite;
            if (isFavourite == 0) {
                messageState = "\u79cd\u8349\u6210\u529f~";
                collectState = R.drawable.favourite;
            }
            if (isFavourite == 0) {
                sellerShowEntity.setIs_favourite(1);
                sellerShowEntity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) + 1));
                isFavourite = sellerShowEntity.getIs_favourite();
            } else {
                sellerShowEntity.setIs_favourite(0);
                sellerShowEntity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) - 1));
                isFavourite = sellerShowEntity.getIs_favourite();
            }
        }

        // Experiences are the default; shows and seller shows send "show_id" to their own URLs.
        String idKey = "experience_id";
        String url = GlobalParams.FAVOURITE_EXPERIENCE_URL;

        if (showPojo != null) {
            idKey = "show_id";
            url = GlobalParams.FAVOURITE_SHOW_URL;
        } else if (mShowSeller != null) {
            idKey = "show_id";
            url = GlobalParams.FAVOURITE_SELLER_SHOW_URL;
        }

        Map<String, String> drawParams = new HashMap<>();
        drawParams.put(idKey, id);
        drawParams.put("favourite", String.valueOf(isFavourite));

        // The listeners capture these final copies, because the fields may be overwritten by
        // another toggle before this response arrives.
        final int finalCollectState = collectState;
        final String finalMessageState = messageState;
        final ShowListPoJo finalShowPojo = showPojo;
        final ExperienceListPoJo finalExpPojo = expPojo;

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        jsonObject.getString("errdesc");
                        // On code 0 the icon and message prepared before sending are applied. The
                        // label is rebuilt from the entity, which already holds the new state. A
                        // non-zero code changes no views.
                        if (code == 0) {
                            favouriteImageView.setImageResource(finalCollectState);
                            ((BaseSimpleActivity) mContext).showDialog(finalMessageState, true);

                            String token;
                            String hintCancel;

                            if (finalShowPojo != null) {
                                token = showEntity.getFavourite_count();
                                // A count of "0" becomes empty, so only the label is shown.
                                token = token.equals("0") ? "" : token;
                                hintCancel = "\u5df2\u79cd\u8349";
                                if (showEntity.getIs_favourite() == 0) {
                                    hintCancel = "\u79cd\u8349";
                                }
                            } else if (finalExpPojo != null) {
                                token = expEntivity.getFavourite_count();
                                token = token.equals("0") ? "" : token;
                                hintCancel = "\u5df2\u6536\u85cf";
                                if (expEntivity.getIs_favourite() == 0) {
                                    hintCancel = "\u6536\u85cf";
                                }
                            } else {
                                token = sellerShowEntity.getFavourite_count();
                                token = token.equals("0") ? "" : token;
                                hintCancel = "\u5df2\u79cd\u8349";
                                if (sellerShowEntity.getIs_favourite() == 0) {
                                    hintCancel = "\u79cd\u8349";
                                }
                            }

                            // The rule matches initData: an empty count shows only the label, and
                            // counts over 100 show "99+", so 100 itself is shown as the number.
                            if (token.equals("")) {
                                favouriteCountTextView.setText(hintCancel + token);
                            } else if (Integer.valueOf(token) > 100) {
                                favouriteCountTextView.setText(hintCancel + "99+");
                            } else {
                                favouriteCountTextView.setText(hintCancel + token);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Revert the local favourite toggle
                int resource;
                String tag1;
                String tag2;
                if (finalShowPojo != null) {
                    // Reads the entity's current (toggled) state and flips it back. Example: after
                    // a toggle to 1 with count "6", the error sets 0 and "5" again.
                    favouriteSize = showEntity.getFavourite_count();
                    isFavourite = showEntity.getIs_favourite();
                    if (isFavourite == 0) {
                        showEntity.setIs_favourite(1);
                        showEntity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) + 1));
                    } else {
                        showEntity.setIs_favourite(0);
                        showEntity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) - 1));
                    }
                } else if (finalExpPojo != null) {
                    favouriteSize = expEntivity.getFavourite_count();
                    isFavourite = expEntivity.getIs_favourite();
                    if (isFavourite == 0) {
                        expEntivity.setIs_favourite(1);
                        expEntivity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) + 1));
                    } else {
                        expEntivity.setIs_favourite(0);
                        expEntivity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) - 1));
                    }
                } else {
                    favouriteSize = sellerShowEntity.getFavourite_count();
                    isFavourite = sellerShowEntity.getIs_favourite();
                    if (isFavourite == 0) {
                        sellerShowEntity.setIs_favourite(1);
                        sellerShowEntity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) + 1));
                    } else {
                        sellerShowEntity.setIs_favourite(0);
                        sellerShowEntity.setFavourite_count(String.valueOf(Integer.valueOf(favouriteSize) - 1));
                    }
                }

                // isFavourite still holds the attempted state. When that is 0, the revert makes
                // the item a favourite again, so the favourite icon and label are used. tag1 names
                // the failed action in the message, tag2 is the label for the reverted state.
                if (finalShowPojo != null) {
                    tag1 = "\u79cd\u8349";
                    tag2 = "\u79cd\u8349";
                    resource = R.drawable.unfavourite;
                    if (isFavourite == 0) {
                        tag1 = "\u62d4\u8349";
                        tag2 = "\u5df2\u79cd\u8349";
                        resource = R.drawable.favourite;
                    }
                } else if (finalExpPojo != null) {
                    tag1 = "\u6536\u85cf";
                    tag2 = "\u6536\u85cf";
                    resource = R.drawable.uncollect;
                    if (isFavourite == 0) {
                        tag1 = "\u53d6\u6d88\u6536\u85cf";
                        tag2 = "\u5df2\u6536\u85cf";
                        resource = R.drawable.collect;
                    }
                } else {
                    tag1 = "\u79cd\u8349";
                    tag2 = "\u79cd\u8349";
                    resource = R.drawable.unfavourite;
                    if (isFavourite == 0) {
                        tag1 = "\u62d4\u8349";
                        tag2 = "\u5df2\u79cd\u8349";
                        resource = R.drawable.favourite;
                    }
                }

                String message = "\u54ce\u54df, " + tag1 + "\u6ca1\u6210\u529f, \u518d\u8bd5\u4e00\u6b21\u5427";
                favouriteImageView.setImageResource(resource);
                ((BaseSimpleActivity) mContext).showDialog(message, false);

                // The reverted count decides the text: "0" becomes null so only the label is
                // shown, above 100 gives "99+", and any other count is appended.
                String text = null;

                if (showPojo != null) {
                    text = showEntity.getFavourite_count().equals("0") ? null : showEntity.getFavourite_count();
                } else if (expPojo != null) {
                    text = expEntivity.getFavourite_count().equals("0") ? null : expEntivity.getFavourite_count();
                } else {
                    text = sellerShowEntity.getFavourite_count().equals("0") ? null : sellerShowEntity.getFavourite_count();
                }

                if (text == null || text.equals("")) {
                    favouriteCountTextView.setText(tag2);
                } else if (Integer.valueOf(text) > 100) {
                    favouriteCountTextView.setText(tag2 + "99+");
                } else {
                    favouriteCountTextView.setText(tag2 + text);
                }
            }
        };

        // The request is queued right after the local flip, so the views show the old label until
        // the listener or error listener updates them.
        Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, drawParams);
        queue.add(request);
    }

    @Override
    public View getMainView() {
        // Inflates the page layout that this activity supplies to BaseSimpleActivity as its main
        // view.
        return View.inflate(mContext, R.layout.panel_home_circle_show_detail, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return R.drawable.nav_back;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        return R.drawable.nav_share;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return 2;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The updated entity is sent back before finish(), so the opening list receives
                // any comment or favourite changes.
                resetBackData();
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        };
    }

    @Override
    public View.OnClickListener setRightOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imageUrl;
                String shareUrl;
                String title;
                String content;

                // A seller show shares its own title; any other page that is not a show is shared
                // as an experience.
                if (showEntity != null) {
                    shareUrl = showEntity.getShare_url();
                    title = "\u6316\u6f0f\u513f";
                    content = showEntity.getIntroduction();
                    // Each share branch reads the cover image with getImage. A show shares a fixed
                    // title string, a seller show and an experience share their own title.
                    imageUrl = showEntity.getCover_image().getImage();
                } else if (sellerShowEntity != null) {
                    shareUrl = sellerShowEntity.getShare_url();
                    title = sellerShowEntity.getTitle();
                    content = sellerShowEntity.getIntroduction();
                    imageUrl = sellerShowEntity.getCover_image().getImage();
                } else {
                    imageUrl = expEntivity.getCover_image().getImage();
                    shareUrl = expEntivity.getShare_url();
                    title = expEntivity.getTitle();
                    content = expEntivity.getIntroduction();
                }

                // ShareUtil.init is given the URL, image, title and text chosen above before the
                // platforms are set.
                ShareUtil.init(mContext, mController, shareUrl, imageUrl, title, content);

                // QQ is offered only when it is installed
                if (DataStorageManager.getInstance().isExistQQ()) {
                    mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
                } else {
                    mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                // Opens the share panel with the platforms configured above.
                mController.openShare((BaseSimpleActivity) mContext, false);
            }
        };
    }

    /**
     * Sends the updated entity back to the list that opened this page.
     */
    public void resetBackData() {
        // The position comes from the extras of the intent that opened this page. onlyTag defaults
        // to 404, which means nothing is sent back.
        int index = ((BaseSimpleActivity) mContext).getIntent().getIntExtra("position", 0);
        int onlyTag = getIntent().getIntExtra("onlyTag", 404);

        // onlyTag 0 sends the entity to the plaza callback; any other value sends it to the
        // callback for its own kind. Example: position 3, onlyTag 0, plazaType "1" gives
        // sendPlazaData(3, showEntity).
        if (onlyTag != 404) {
            switch (plazaType) {
                case "1":
                    if (onlyTag == 0) {
                        CallBackManager.getInstance().sendPlazaData(index, showEntity);
                    } else {
                        ShowCallBackManager.getInstance().sendShowData(index, showEntity);
                    }
                    break;
                case "2":
                    if (onlyTag == 0) {
                        CallBackManager.getInstance().sendPlazaData(index, expEntivity);
                    } else {
                        ExpCallBackManager.getInstance().sendExpData(index, expEntivity);
                    }
                    break;
                case "3":
                    if (onlyTag == 0) {
                        CallBackManager.getInstance().sendPlazaData(index, sellerShowEntity);
                    } else {
                        ShowSellerCallBackManager.getInstance().sendShowSellerData(index, sellerShowEntity);
                    }
                    break;
                default:
                    // An unmatched plaza type sends nothing and sets plazaType to "404".
                    plazaType = "404";
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) sends data back, so holding the key does not
        // resend. super.onKeyDown still handles the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            resetBackData();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void scaleOutAnimation(View view) {
        // Grows the view from 1x to 2x around its centre. Without fillAfter the view returns to
        // its normal size when the 200 ms animation ends.
        ScaleAnimation myAnimation_Scale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // The AnimationSet is built with true, so its children share the set's accelerate
        // interpolator.
        myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
        AnimationSet aa = new AnimationSet(true);
        aa.addAnimation(myAnimation_Scale);
        aa.setDuration(200);
        view.startAnimation(aa);
    }

    /**
     * Opens the login page when the user is not logged in.
     *
     * @return whether the user is logged in
     */
    public boolean isLoginState() {
        boolean isLoginState = true;
        // Reads the login flag from the application's setting service. When the flag is false it
        // opens PanelLogin and returns false, so the caller skips the favourite toggle.
        if (!mApplication.getSettingService().getLoginState()) {
            Intent intent = new Intent(mContext, PanelLogin.class);
            mContext.startActivity(intent);
            isLoginState = false;
        }
        return isLoginState;
    }

}
