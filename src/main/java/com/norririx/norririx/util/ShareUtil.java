package com.norririx.norririx.util;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Puts what a share shows (title, text, link, picture) on the Umeng share service before the
 * caller picks the platforms and opens the share panel.
 */
public class ShareUtil {

	public static void init(Context context, UMSocialService mController, String shareUrl, String imageUrl,
			String title, String content) {
		// The plain text is set on the service itself; title, link and picture go in a
		// WeiXinShareContent set as the share media.
		mController.setShareContent(content);
		WeiXinShareContent shareContent = new WeiXinShareContent();
		shareContent.setTitle(title);
		shareContent.setShareContent(content);
		shareContent.setTargetUrl(shareUrl);
		shareContent.setShareImage(new UMImage(context, imageUrl));
		mController.setShareMedia(shareContent);
	}
}
