// Stand-in for the Umeng social share SDK (4.x) com.umeng.socialize.media.UMImage (an image to share,
// here given by its url).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
