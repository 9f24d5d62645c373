// Stand-in for the Umeng social share SDK (4.x) com.umeng.socialize.controller.UMSocialService. There
// is no Umeng share panel here: openShare hands the content the app set to Android's share chooser
// (ACTION_SEND, text/plain, subject = title, text = text + " " + target url).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private BaseShareContent shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * Keeps a share content (title, text, url, image) for the next openShare; other media are not
     * shared through the chooser.
     */
    public void setShareMedia(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            this.shareMedia = (BaseShareContent) media;
        }
    }

    public void openShare(Activity activity, boolean isDirectShare) {
        String title = null;
        String text = shareContent;
        String url = null;
        if (shareMedia != null) {
            title = shareMedia.getTitle();
            if (shareMedia.getShareContent() != null) {
                text = shareMedia.getShareContent();
            }
            url = shareMedia.getTargetUrl();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The image given to setShareImage is not sent here, unlike the Umeng share panel, which
        // shares it with the text.
        send.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + " " + (url == null ? "" : url));
        activity.startActivity(Intent.createChooser(send, title));
    }
}
