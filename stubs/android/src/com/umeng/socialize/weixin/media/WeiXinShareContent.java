// Stand-in for the Umeng social share SDK (4.x) com.umeng.socialize.weixin.media.WeiXinShareContent
// (share content for WeChat).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
