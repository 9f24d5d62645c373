/*
 * Full-screen image browser: onCreate reads a product or "other like" record from the launching
 * Intent. It builds one zoomable page per image thumbnail in a ViewPager and adds one indicator
 * dot per image to a LinearLayout. A delayed Handler message hides the dot row three seconds after
 * setup. Every page change slides the row back in, moves the enabled state from the old dot to the
 * new one, and restarts that three-second timer. lastPosition carries state between listener
 * calls, and a tap on any photo closes the screen with a fade.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ViewPagerAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.hx.photoviews.PhotoView;
import com.norririx.norririx.hx.photoviews.PhotoViewAttacher;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.view.SeeViewPager;

import java.util.List;

/**
 * @ClassName: PanelSeeImage
 * @Description:查看图片
 */
public class PanelSeeImage extends BaseSimpleActivity {

    /**
     * Starts as the "count" extra and is replaced on every page change, so it names the dot to dim
     * on the next change.
     */
    protected int lastPosition;//此时ViewPager选中的下标
    private LinearLayout linearLayout;//显示几个点的布局
    /**
     * Any message hides the dot row with the bottom_out animation; only what code 0 is ever sent
     * here, always delayed by 3000 ms.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (linearLayout != null) {
                Animation mBigAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_out);
                linearLayout.startAnimation(mBigAnimation);
                linearLayout.setVisibility(View.INVISIBLE);
            }   // 隐藏圆点
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        List<CoverImagePoJo> images = null;

        ViewPagerAdapter mImageAdapter = new ViewPagerAdapter();//固定写法
        SeeViewPager mSeeImageViewPager = (SeeViewPager) findViewById(R.id.seeimage_im_viewpager);//固定写法
        mSeeImageViewPager.setAdapter(mImageAdapter);//固定写法

        linearLayout = ((LinearLayout) findViewById(R.id.see_ll));//找到显示点点的布局文件

        Intent intent = getIntent();//得到上个页面传过来的数据
        OtherLikePojo otherLikePojo = (OtherLikePojo) intent.getSerializableExtra("otherLikePojo");
        ProductPojo product = (ProductPojo) intent.getSerializableExtra("product");
        // The starting page arrives as a string extra and is parsed here; a missing or non-numeric
        // value throws NumberFormatException before any page is built.
        int currentItem = Integer.valueOf(intent.getStringExtra("count"));
        lastPosition = currentItem;

        //判断传过来的是list集合还是实体对象，然后得到图片集合
        if (otherLikePojo != null) {
            images = otherLikePojo.getImages();
        } else if (product != null) {
            images = product.getImages();
        }

        //清空所有的点点
        linearLayout.removeAllViews();

        // Each pass builds one page and one dot at the same index, so dot i belongs to page i,
        // which the index lookups below rely on.
        for (int i = 0; i < images.size(); i++) {//循环操作集合
            View item = View.inflate(mContext, R.layout.seeimage_item, null);//填充出ViewPager装载的viewPager
            PhotoView photoView = ((PhotoView) item.findViewById(R.id.seeimage_item));//找到PhotoView控件
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() { // 绑定图片的单击时间

                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            });
            // Only the thumbnail URL is loaded, with the same placeholder drawable shown while
            // loading and on failure.
            String url = images.get(i).getThumb_image();//得到缩略图地址
            Picasso.with(mContext) // 利用源获取一张图片的小
                    .load(url) // 加载远程图片
                    .placeholder(R.drawable.product_image_big) // 占位符
                    .error(R.drawable.product_image_big)//报错时显示的图片
                    .into(photoView);//显示到imageView
            mImageAdapter.addItem(item);//填充viewPager装载的布局文件

            linearLayout.addView(Constant.pointView(mContext, R.drawable.point_white_selecter));//给线性布局添加空间

            // Scheduling only on the first pass queues a single hide message rather than one per
            // image.
            if (i == 0) {//如果是第一个则执行发送任务
                mHandler.sendEmptyMessageDelayed(0, 3000L);
            }

        }

        // With one image there is nothing to page through, so the dots stay hidden; otherwise the
        // starting dot is enabled, e.g. count "2" with four images lights the third dot, so count
        // must be below the image count.
        if (images.size() == 1) {
            linearLayout.setVisibility(View.INVISIBLE);//隐藏点
        } else {//more设置第几个圆点被选中
            linearLayout.getChildAt(currentItem).setEnabled(true);
        }
        mImageAdapter.notifyDataSetChanged();//更新Adapter
        mSeeImageViewPager.setCurrentItem(currentItem);//固定写法,设置viewpager选中第几项

        //添加ViewPager监听事件
        mSeeImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            //选择切换监听事件
            @Override
            public void onPageSelected(int position) {

                //显示渐进动画，并显示圆点
                Animation mBigAnimation = AnimationUtils.loadAnimation(mContext, R.anim.top_in);
                linearLayout.startAnimation(mBigAnimation);
                linearLayout.setVisibility(View.VISIBLE);
                // Removing the pending hide first restarts the three-second countdown from this
                // page change, so an earlier message cannot hide the dots early.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 3000L);
                //显示第几个点亮
                linearLayout.getChildAt(position).setEnabled(true);
                linearLayout.getChildAt(lastPosition).setEnabled(false);
                lastPosition = position;
            }


            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    @Override
    public View getMainView() {
        // The title bar is hidden, and the title callbacks below supply no icons, text or
        // listeners.
        main_title.setVisibility(View.GONE);//隐藏导航栏
        return View.inflate(mContext, R.layout.see_image_content, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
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
    public android.view.View.OnClickListener setLeftOnClickListener() {
        return null;
    }

    @Override
    public android.view.View.OnClickListener setRightOnClickListener() {
        return null;
    }

    @Override
    protected int startAnimation() {
        return 4;
    }

    //清楚消息队列
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops a pending hide from running after the screen is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

}
