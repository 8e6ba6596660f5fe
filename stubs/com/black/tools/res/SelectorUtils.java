// Stand-in for com.black.tools.res.SelectorUtils (vendor utility jar): normal/pressed colour selector.
package com.black.tools.res;

import android.content.Context;
import android.content.res.ColorStateList;

public final class SelectorUtils {
    private SelectorUtils() {
    }

    /** Pressed (and selected) state shows pressedColorRes; every other state shows normalColorRes. */
    public static ColorStateList getColorSelector(Context context, int normalColorRes, int pressedColorRes) {
        int normal = context.getColor(normalColorRes);
        int pressed = context.getColor(pressedColorRes);
        int[][] states = {
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {}
        };
        return new ColorStateList(states, new int[]{pressed, pressed, normal});
    }
}
