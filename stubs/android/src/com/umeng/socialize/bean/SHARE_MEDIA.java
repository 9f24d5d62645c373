// Stand-in for the Umeng social share SDK (4.x) platform list com.umeng.socialize.bean.SHARE_MEDIA.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only three platforms here; the Umeng enum also lists others, such as SINA and QZONE.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ
}
