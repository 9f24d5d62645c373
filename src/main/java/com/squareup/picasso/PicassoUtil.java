package com.squareup.picasso;

/**
 * Picasso工具类
 *
 * @classname PicassoUtil
 */
public class PicassoUtil {

    // Picasso 清除缓存
    public static void clearPicassoCache(Picasso picasso) {
        // Lives in Picasso's package because the cache field is package-private; every cached
        // bitmap is dropped, so later loads fetch again.
        picasso.cache.clear();
    }


}
