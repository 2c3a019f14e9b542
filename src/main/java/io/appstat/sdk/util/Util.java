package io.appstat.sdk.util;

import android.content.Context;

public class Util {

    /**
     * For example 30 dp at density 3 gives 90 px.
     */
    public static int convertDpToPixel(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
