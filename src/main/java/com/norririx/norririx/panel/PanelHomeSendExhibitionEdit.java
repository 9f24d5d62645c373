/*
 * Lets the user place labels over a picture received as bytes, then uploads a stored image file
 * and passes the result to the exhibition show screen. One second after start, the handler
 * measures the image and adds three default tag views: category, shape and price. Long presses add
 * free-text tags, and every tag view can be dragged through this activity's onTouch. Category and
 * shape are chosen in two full-screen dialogs filled from a serialized material list, and each
 * choice writes straight into the shared SendShowEntity. The done button reads every tag view into
 * that entity, starts the upload and continues in the image-id callback once the server returns an
 * id.
 */
package com.norririx.norririx.panel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.DemandAdapter;
import com.norririx.norririx.base.BaseApplication;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.SendShowEntity;
import com.norririx.norririx.entity.material.MaterialResultPojo;
import com.norririx.norririx.entity.material.MaterialsPoJo;
import com.norririx.norririx.entity.material.SubPoJo;
import com.norririx.norririx.entity.plaza.Tag;
import com.norririx.norririx.util.ActivityUtils;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.LogHelper;
import com.norririx.norririx.view.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑器型页面
 */
public class PanelHomeSendExhibitionEdit extends BaseSimpleActivity implements OnTouchListener {
    private TextView mBtnSuccess;
    private RelativeLayout mRlImage;
    private ImageView mIvImage;
    private TextView mBtnBack;

    private ProgressDialog mProgressDialog;
    /**
     * sWidth and sHeight hold the image view's size in pixels, measured by the handler's runnable.
     * They stay 0 until it runs, and the done button divides tag positions by them.
     */
    int sWidth, sHeight, screenWidth, screenHeight;
    private ImageIdCallBack imageIdCallBack;
    private TextView mTvCategoryContent;
    private TextView mTvTypeContent;
    /**
     * Id for the next tag view, incremented after each tag is added. If no long-press tag is added
     * before the defaults, category, shape and price get ids 0, 1 and 2, and the done button finds
     * the price tag by id 2.
     */
    private int index;
    private ListView mLvMaterial;
    private ListView mLvSub;
    private DemandAdapter materialAdapter;
    private DemandAdapter subAdapter;
    /**
     * The chosen material. It is null until a material row is tapped, and the shape dialog will
     * not open while it is null.
     */
    private MaterialsPoJo materialsPoJo;
    private Bitmap bitmap;
    /**
     * Filled in across the screen: material and shape from dialog choices, price and tags from the
     * done button, and the id from the upload callback.
     */
    private SendShowEntity sendShowEntity = new SendShowEntity();
    private List<Tag> tags = new ArrayList<Tag>();
    /**
     * A single RequestParams for the activity; uploadFile adds its body parameters to it on every
     * call.
     */
    private RequestParams params = new RequestParams();
    /**
     * Read from the intent with false as the default. It decides whether the done flow closes
     * activities from the stack or starts the show screen.
     */
    private boolean isExistShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is requested only when none is held in memory and the device is online.
        // Otherwise the picker uses the file read in initMaterialDiaLog.
        if (DataStorageManager.getInstance().getMaterial() == null) {
            // 获取材质列表
            if (Constant.isNet(mContext))
                DataStorageManager.getInstance().setMaterialList(queue, mContext);
        }
        // initView must come first, because initData uses the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        // Both dialogs must exist before initMaterialDiaLog sets the picker's content and before
        // handler message 1 dismisses them.
        materialDiaLog = new Dialog(mContext, R.style.dialog_fullscreen);
        tagDiaLog = new Dialog(mContext, R.style.dialog_fullscreen);
        materialAdapter = new DemandAdapter(mContext, true);
        subAdapter = new DemandAdapter(mContext, false);

        isExistShow = getIntent().getBooleanExtra("isExistShow", isExistShow);
        Intent in = getIntent();
        if (in != null) {
            byte[] bis = in.getByteArrayExtra("bitmap");
            if (bis != null)
                bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        }
        // Without a decodable bitmap the activity finishes and shows a toast. finish does not
        // return, so the rest of initData still runs.
        if (bitmap != null) {
            mIvImage.setImageBitmap(bitmap);
        } else {
            finish();
            Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
        }
        // Message 0 adds the three default tags one second later, after the image has had time to
        // be laid out.
        mHandler.sendEmptyMessageDelayed(0, 1000);
        // 长按添加文字标签
        mRlImage.setOnTouchListener(new OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each press installs a fresh long-click listener that captures this press's
                // event, so the new tag appears where the finger went down. Returning false lets
                // the layout carry on to long-click detection.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mRlImage.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                final View tagView = View.inflate(mContext, R.layout.show_tag, null);
                                EditText mEtTag = (EditText) tagView.findViewById(R.id.edit);
                                tagView.setOnTouchListener(PanelHomeSendExhibitionEdit.this);
                                mEtTag.setHint("请填写标签");
                                ImageView mBtnTagClose = (ImageView) tagView.findViewById(R.id.close);
                                mBtnTagClose.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Constant.showDiaLog(mContext, null, "确定删除该标签?")
                                                .setNegativeButton("删除", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        mRlImage.removeView(tagView);
                                                    }
                                                }).setPositiveButton("不删除", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    }
                                });
                                // The id is set before addView here; the default tags in the
                                // handler set it after.
                                tagView.setId(index);
                                mRlImage.addView(tagView);

                                // The tag is placed 100 px left of and 200 px above the press
                                // point: a press at (300, 500) puts it at (200, 300).
                                tagView.setX(event.getX() - 100);
                                tagView.setY(event.getY() - 200);
                                index++;
                                return false;
                            }
                        });
                        break;
                }
                return false;
            }
        });
        initMaterialDiaLog();
        mBtnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PanelHomeSendExhibitionEdit.this.finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        mBtnSuccess.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 完成标签编辑
                mProgressDialog = ProgressDialog.show(mContext, null, "正在操作, 请稍后", false);
                // Tags are rebuilt from the current views on every tap, so deleted tag views drop
                // out.
                tags.clear();
                for (int i = 0; i < mRlImage.getChildCount(); i++) {
                    Tag tag = null;
                    String tagValue = null;
                    // Only LinearLayout children are read as tag views; any other child of the
                    // layout is skipped.
                    if (mRlImage.getChildAt(i) instanceof LinearLayout) {
                        LinearLayout layout = (LinearLayout) mRlImage.getChildAt(i);
                        // The view with id 2 is handled as the price; every other id is read as a
                        // text tag.
                        switch (layout.getId()) {
                            case 2:
                                // 如为价格标签
                                String price = viewValue(layout);
                                // The price is sent in whole cents; text that is not a number
                                // (the phone keypad allows symbols) is refused.
                                if (!price.trim().equals(""))
                                    try {
                                        // For example, "12.5" becomes 1250. A blank price leaves
                                        // whatever price the entity already held.
                                        sendShowEntity.setPrice(String.valueOf(Math.round(Double.valueOf(price.trim()) * 100)));
                                    } catch (NumberFormatException e) {
                                        mProgressDialog.dismiss();
                                        ((BaseSimpleActivity) mContext).showDialog("您输入的价格有误", false);
                                        return;
                                    }
                                break;
                            default:
                                // 文字标签
                                tagValue = viewValue(layout);
                                // A Tag is created only for non-blank text, so empty tag views are
                                // not sent.
                                if (tagValue != null && !tagValue.trim().equals(""))
                                    tag = new Tag();
                                break;
                        }
                        // The position is sent as a fraction of the image size. A view at x = 270
                        // in a 900 px wide image gives 0.3 before Constant.roundHalfUp is applied.
                        float x = layout.getX() / sWidth;
                        float y = layout.getY() / sHeight;
                        if (tag != null) {
                            tag.setX(String.valueOf(Constant.roundHalfUp(x)));
                            tag.setY(String.valueOf(Constant.roundHalfUp(y)));
                            if (tagValue != null && !tagValue.trim().equals("")) {
                                tag.setText(tagValue);
                                tags.add(tag);
                            }
                        }
                    }
                }
                sendShowEntity.setTags(tags);
                // Uploads the file at the path kept in DataStorageManager; the returned id arrives
                // through imageIdCallBack.
                uploadFile(DataStorageManager.getInstance().getFilePath(), 0);
                // The listener is set right after the request starts. It is read only in
                // onSuccess, which runs after the response arrives.
                setImageIdListener(new ImageIdCallBack() {

                    @Override
                    public void imageId(String id, int index) {
                        mProgressDialog.dismiss();
                        sendShowEntity.setId(id);
                        Intent intent = new Intent(mContext, PanelHomeSendExhibitionShow.class);
                        intent.putExtra("SendShowEntity", sendShowEntity);

                        // Hands the bitmap and entity over through DataStorageManager. It then
                        // finishes every activity in actList above index 1, from the top down, so
                        // the first two stay. The intent built above is not started in this
                        // branch.
                        if (isExistShow) {
                            DataStorageManager.getInstance().setBitmap(bitmap);
                            DataStorageManager.getInstance().setSendShowEntity(sendShowEntity);
                            for (int i = BaseApplication.actList.size() - 1; i > 1; i--) {
                                Activity act = BaseApplication.actList.get(i);
                                if (act != null)
                                    act.finish();
                            }
                        } else {
                            // Closes this screen and opens the show screen with the entity as an
                            // extra.
                            ActivityUtils.closeActivity(mContext);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    // 取布局中输入框的文字
    private String viewValue(LinearLayout layout) {
        // Returns the text of the last EditText that is a direct child, or "" if there is none.
        // EditTexts nested deeper are not searched.
        String value = "";
        for (int j = 0; j < layout.getChildCount(); j++) {
            if (layout.getChildAt(j) instanceof EditText) {
                value = ((TextView) layout.getChildAt(j)).getText().toString();
            }
        }
        return value;
    }

    private void initView() {
        mBtnSuccess = (TextView) findViewById(R.id.edit_success);
        mRlImage = (RelativeLayout) findViewById(R.id.edit_rl_image);
        mIvImage = (ImageView) findViewById(R.id.edit_image);
        mBtnBack = (TextView) findViewById(R.id.edit_back);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        // No title buttons or title text are set; getMainView hides the title bar.
        return 0;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        return 0;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return 0;
    }

    @Override
    public OnClickListener setLeftOnClickListener() {
        return null;
    }

    @Override
    public OnClickListener setRightOnClickListener() {
        return null;
    }

    @Override
    public View getMainView() {
        // main_title must be hidden before the content view is returned.
        main_title.setVisibility(View.GONE);
        return View.inflate(mContext, R.layout.panel_home_send_exhibition_edit, null);
    }

    /**
     * Raw screen coordinates of the last press on a tag view.
     */
    int lastX;
    int lastY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The drag handler shared by every tag view. On a move, the view's top-left goes 100 px
        // left of and above the finger in raw screen coordinates: a finger at (500, 800) puts it
        // at (400, 700). It returns false, so the view's own click handling still runs.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                screenWidth = sWidth + (v.getWidth() - 30);
                screenHeight = sHeight + (v.getHeight() - 30);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                v.setX(event.getRawX() - 100);
                v.setY(event.getRawY() - 100);
                break;
        }
        return false;
    }

    /**
     * Message 0 builds the default tags and message 1 closes both picker dialogs. onDestroy clears
     * both.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Posting to the image view reads its width and height after it has been laid
                    // out.
                    mIvImage.post(new Runnable() {

                        @Override
                        public void run() {
                            sWidth = mIvImage.getWidth();
                            sHeight = mIvImage.getHeight();
                            screenWidth = sWidth;
                            screenHeight = sHeight;
                            final View categoryView = View.inflate(mContext, R.layout.show_tag, null);
                            mTvCategoryContent = (TextView) categoryView.findViewById(R.id.textView);
                            categoryView.setOnTouchListener(PanelHomeSendExhibitionEdit.this);
                            mTvCategoryContent.setHint("请选择品类");
                            ImageView mBtnCategoryClose = (ImageView) categoryView.findViewById(R.id.close);
                            mTvCategoryContent.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 品类标签编辑
                                    materialDiaLog.show();
                                }
                            });
                            // Default spots are fractions of the image size: in a 1000 × 800 image
                            // the category tag goes to (200, 240).
                            categoryView.setX(0.2f * sWidth);
                            categoryView.setY(0.3f * sHeight);
                            mRlImage.addView(categoryView);
                            categoryView.setId(index);
                            index++;

                            final View typeView = View.inflate(mContext, R.layout.show_tag, null);
                            mTvTypeContent = (TextView) typeView.findViewById(R.id.textView);
                            typeView.setOnTouchListener(PanelHomeSendExhibitionEdit.this);
                            mTvTypeContent.setHint("请选择器型");
                            mTvTypeContent.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 器型标签编辑
                                    if (materialsPoJo != null) {
                                        // The dialog is rebuilt on every tap, so it shows the
                                        // current material's tags and highlights the current
                                        // choice.
                                        initTagDiaLog();
                                        tagDiaLog.show();
                                    } else
                                        ((BaseSimpleActivity) mContext).showDialog("请先选择品类", false);
                                }
                            });
                            ImageView mBtnTypeClose = (ImageView) typeView.findViewById(R.id.close);
                            mBtnTypeClose.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Constant.showDiaLog(mContext, null, "确定删除器型标签?")
                                            .setNegativeButton("删除", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Clearing the shape keeps a deleted shape tag from
                                                    // being sent.
                                                    sendShowEntity.setShape("");
                                                    mRlImage.removeView(typeView);
                                                }
                                            }).setPositiveButton("不删除", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                            });
                            typeView.setX(0.64f * sWidth);
                            typeView.setY(0.48f * sHeight);
                            mRlImage.addView(typeView);
                            typeView.setId(index);
                            index++;

                            mBtnCategoryClose.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Deleting the category also removes the shape tag and clears
                                    // both material and shape. typeView is a final local, so the
                                    // null check always passes.
                                    Constant.showDiaLog(mContext, null, "删除品类标签的同时删除器型标签, 是否同时删除?")
                                            .setNegativeButton("删除", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mRlImage.removeView(categoryView);
                                                    if (typeView != null) {
                                                        sendShowEntity.setMaterial("");
                                                    }
                                                    sendShowEntity.setShape("");
                                                    mRlImage.removeView(typeView);
                                                }
                                            }).setPositiveButton("不删除", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                            });

                            final View priceView = View.inflate(mContext, R.layout.show_tag, null);
                            EditText mEtPriceContent = (EditText) priceView.findViewById(R.id.edit);
                            priceView.setOnTouchListener(PanelHomeSendExhibitionEdit.this);
                            mEtPriceContent.setHint("请输入价格");
                            // The phone keypad allows symbols as well as digits; the done button
                            // rejects text that does not parse as a number.
                            mEtPriceContent.setInputType(InputType.TYPE_CLASS_PHONE);
                            ImageView mBtnPriceClose = (ImageView) priceView.findViewById(R.id.close);
                            mBtnPriceClose.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Constant.showDiaLog(mContext, null, "确定删除价格标签?")
                                            .setNegativeButton("删除", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mRlImage.removeView(priceView);
                                                }
                                            }).setPositiveButton("不删除", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                            });
                            priceView.setX(0.33f * sWidth);
                            priceView.setY(0.7f * sHeight);
                            mRlImage.addView(priceView);
                            // Placed at (0.33, 0.7) of the image, the price tag takes id 2 when it
                            // is the third view added with index starting at 0.
                            priceView.setId(index);
                            index++;
                        }
                    });
                    break;
                // Drops any pending default-tag message and closes both picker dialogs. Selection
                // handlers send this with a 300 ms delay.
                case 1:
                    mHandler.removeMessages(0);
                    materialDiaLog.dismiss();
                    tagDiaLog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages so no delayed message touches views after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    private Dialog materialDiaLog;

    /**
     * Builds the category picker: a material list on one side and its sub-items on the other, in
     * one full-screen dialog.
     */
    public void initMaterialDiaLog() {
        View materialView = View.inflate(mContext, R.layout.demand_list, null);
        mLvMaterial = (ListView) materialView.findViewById(R.id.material);
        mLvSub = (ListView) materialView.findViewById(R.id.sub);
        materialDiaLog.setContentView(materialView);
        mLvMaterial.setAdapter(materialAdapter);
        mLvSub.setAdapter(subAdapter);

        // 数据赋值
        String path = Constant.getDataPath(mContext.getApplicationContext(), "MATERIAL");
        // Reads the serialized material list from the app's data file and keeps it in
        // DataStorageManager when present.
        final MaterialResultPojo materialResult = (MaterialResultPojo) Constant.antiSerializableClass(path);
        if (materialResult != null)
            DataStorageManager.getInstance().setMaterial(materialResult);
        List<MaterialsPoJo> materials = materialResult == null ? null : materialResult.getMaterials();
        // When the cache file or its material list is missing (first launch, before the list has
        // been written), no item listeners are installed and the picker stays empty.
        if (materials != null) {
            materialAdapter.addMaterialItem(materials);
            materialAdapter.notifyDataSetChanged();
            mLvMaterial.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 重新赋值tag
                    tagValue = "";
                    mTvTypeContent.setText("");
                    // The shape belongs to the old category, so it is not submitted either.
                    sendShowEntity.setShape("");
                    String path = Constant.getDataPath(mContext.getApplicationContext(), "MATERIAL");
                    // The file is read again on every tap, and position indexes the same list the
                    // adapter was filled with.
                    final MaterialResultPojo materialResult = (MaterialResultPojo) Constant.antiSerializableClass(path);
                    DataStorageManager.getInstance().setMaterial(materialResult);
                    MaterialsPoJo materials = materialResult.getMaterials().get(position);
                    PanelHomeSendExhibitionEdit.this.materialsPoJo = materials;
                    List<SubPoJo> subs = PanelHomeSendExhibitionEdit.this.materialsPoJo.getSub();
                    String categoryContent = null;
                    // If there are sub-items, the label shows the first one, as in "A-B" for
                    // material A with first sub B. The material is not set until a sub-item is
                    // tapped.
                    if (subs != null) {
                        if (subs.size() > 0)
                            categoryContent = PanelHomeSendExhibitionEdit.this.materialsPoJo.getName() + "-"
                                    + subs.get(0).getName();
                        else {
                            // subs is taken again from the same material object. If it is empty,
                            // the label shows only the material name.
                            subs = materials.getSub();
                            if (subs.size() > 0)
                                categoryContent = PanelHomeSendExhibitionEdit.this.materialsPoJo.getName() + "-"
                                        + subs.get(0).getName();
                            else
                                categoryContent = PanelHomeSendExhibitionEdit.this.materialsPoJo.getName();
                        }
                        subAdapter.addSubItem(subs);
                    } else {
                        // With no sub-item list, the material itself is the choice: its id is
                        // stored and the dialog closes after 300 ms.
                        subAdapter.clear();
                        categoryContent = PanelHomeSendExhibitionEdit.this.materialsPoJo.getName();
                        sendShowEntity.setMaterial(PanelHomeSendExhibitionEdit.this.materialsPoJo.getId());
                        mHandler.sendEmptyMessageDelayed(1, 300);
                    }
                    subAdapter.notifyDataSetChanged();
                    mTvCategoryContent.setText(categoryContent);
                }
            });
            mLvSub.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen sub's id becomes the material sent, and the label shows
                    // "material-sub".
                    SubPoJo subPoJo = (SubPoJo) subAdapter.getItem(position);
                    mTvCategoryContent.setText(materialsPoJo.getName() + "-" + subPoJo.getName());
                    sendShowEntity.setMaterial(subPoJo.getId());
                    mHandler.sendEmptyMessageDelayed(1, 300);
                }
            });
        }
    }

    private Dialog tagDiaLog;
    private String tagValue = "";

    @SuppressWarnings("deprecation")
    private void initTagDiaLog() {
        View tagView = View.inflate(mContext, R.layout.tag_list, null);
        // One LayoutParams with 20 px margins on every side is shared by all tag items.
        final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 20, 20, 20);
        final FlowLayout mFlowLayout = (FlowLayout) tagView.findViewById(R.id.flowlayout);
        // Each tag id of the material is turned into a display name through DataStorageManager's
        // material tags.
        for (int i = 0; i < materialsPoJo.getTags().size(); i++) {
            final String tagName = DataStorageManager.getInstance().getMaterialTags()
                    .get(materialsPoJo.getTags().get(i));
            final TextView textView = (TextView) View.inflate(mContext, R.layout.tag_item, null);
            // The tag matching the current choice is drawn red with white text; the others are
            // white with black text.
            if (tagValue.equals(tagName)) {
                textView.setBackgroundResource(R.drawable.shape_edittext_red);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setBackgroundResource(R.drawable.shape_edittext_white);
                textView.setTextColor(getResources().getColor(R.color.black));
            }
            textView.setText(tagName);
            textView.setLayoutParams(lp);
            final int finalI = i;
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Resets every item to the unselected style before highlighting the tapped
                    // one.
                    upTagColor(mFlowLayout);
                    mTvTypeContent.setText(tagName);
                    tagValue = tagName;
                    ((TextView) v).setTextColor(getResources().getColor(R.color.white));
                    v.setBackgroundResource(R.drawable.shape_edittext_red);
                    // The shape sent is the tag id, not its display name.
                    sendShowEntity.setShape(materialsPoJo.getTags().get(finalI));
                    mHandler.sendEmptyMessageDelayed(1, 300);
                }
            });
            mFlowLayout.addView(textView);
        }
        tagDiaLog.setContentView(tagView);
    }

    @SuppressWarnings("deprecation")
    private void upTagColor(FlowLayout mFlowLayout) {
        for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
            if (mFlowLayout.getChildAt(i) instanceof TextView) {
                mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_edittext_white);
                ((TextView) mFlowLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    // 拿到localUrl上传到服务器
    private void uploadFile(final String filePath, final int index) {
        // Multipart fields for the upload: type "2", field name "image", the user's uid and token,
        // and the image file itself.
        params.addBodyParameter("type", "2");
        params.addBodyParameter("name", "image");
        params.addBodyParameter("uid", mApplication.getUserInfo().getuId());
        params.addBodyParameter("token", mApplication.getUserInfo().getToken());
        File file = new File(filePath);
        params.addBodyParameter("image", file);
        HttpUtils http = new HttpUtils();
        // An asynchronous POST to the image upload URL; its result goes through the callback
        // below.
        http.send(HttpRequest.HttpMethod.POST, GlobalParams.UPLOAD_IMAGE_URL, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    LogHelper.i(mContext, object.toString(), PanelHomeSendExhibitionEdit.class);
                    int code = object.getInt("code");
                    String errdesc = object.getString("errdesc");
                    // Only code 0 yields an image id and continues the flow; any other code closes
                    // the progress dialog and shows errdesc. The "errdesc" field must still be
                    // present, or getString throws and takes the error branch.
                    if (code == 0) {
                        JSONObject result = object.getJSONObject("result");
                        String id = result.getString("id");
                        // index is passed through unchanged to the listener.
                        imageIdCallBack.imageId(id, index);
                    } else {
                        mProgressDialog.dismiss();
                        Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    mProgressDialog.dismiss();
                    Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                LogHelper.d(mContext, "reply: " + responseInfo.result, PanelHomeSendExhibitionShow.class);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a transport failure the user gets a retry toast and the progress dialog
                // closes, so the done button can be tapped again.
                Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * A single slot: each call replaces the previous listener.
     */
    public void setImageIdListener(ImageIdCallBack back) {
        this.imageIdCallBack = back;
    }

    /**
     * Receives the server's image id together with the index given to uploadFile.
     */
    public interface ImageIdCallBack {
        void imageId(String id, int index);
    }
}
