// Stand-in for com.black.tools.res.DensityUtils (vendor utility jar): dp to px.
package com.black.tools.res;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
