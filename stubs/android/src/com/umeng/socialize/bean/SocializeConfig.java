// Stand-in for the Umeng social share SDK (4.x) com.umeng.socialize.bean.SocializeConfig: the share
// platforms offered and the SSO handlers of a share service.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

    public void setPlatforms(SHARE_MEDIA... medias) {
        platforms.clear();
        platforms.addAll(Arrays.asList(medias));
    }

    /**
     * The SSO handler waiting for this request code. Sharing here goes through Android's share
     * chooser and signs in to no platform, so no handler is ever waiting: null.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
