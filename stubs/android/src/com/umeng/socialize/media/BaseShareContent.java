// Stand-in for the Umeng social share SDK (4.x) com.umeng.socialize.media.BaseShareContent: title,
// text, target url and image of a share.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    private String title;
    private String shareContent;
    private String targetUrl;
    private UMImage shareImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }
}
