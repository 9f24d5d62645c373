// Stand-in for the Easemob chat SDK 2.x helper com.easemob.util.DensityUtil (sp to pixel conversion).
package com.easemob.util;

import android.content.Context;

public class DensityUtil {

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
