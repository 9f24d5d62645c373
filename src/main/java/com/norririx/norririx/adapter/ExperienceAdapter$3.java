package com.norririx.norririx.adapter;

import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.util.ShareUtil;

/**
 * Shares a captured experience item through ShareUtil.
 */
class ExperienceAdapter$3 implements View.OnClickListener {
    final ExperienceAdapter this$0;
    final ExperienceListPoJo val$item;

    ExperienceAdapter$3(ExperienceAdapter adapter, ExperienceListPoJo item) {
        this.this$0 = adapter;
        this.val$item = item;
    }

    public void onClick(View view) {
        // Throws if the item's cover image is null, since getImage is called on it directly.
        ShareUtil.init(ExperienceAdapter.access$1200(this.this$0), ExperienceAdapter.access$1300(this.this$0), this.val$item.getShare_url(), this.val$item.getCover_image().getImage(), this.val$item.getTitle(), this.val$item.getIntroduction());
        // QQ is offered as a share target only when DataStorageManager reports it
        if (DataStorageManager.getInstance().isExistQQ()) {
            // Platforms are set before openShare, so the list applies to the panel opened just
            // after.
            ExperienceAdapter.access$1300(this.this$0).getConfig().setPlatforms(new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ});
        } else {
            ExperienceAdapter.access$1300(this.this$0).getConfig().setPlatforms(new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE});
        }
        ExperienceAdapter.access$1300(this.this$0).openShare((BaseSimpleActivity) ExperienceAdapter.access$1200(this.this$0), false);
    }
}
