package com.sytelio.tool;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewSizeCalculator {

    /**
     * Screen height divided by screen width.
     */
    public static float getScreenRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (float) metrics.heightPixels / metrics.widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Films are square, so the thumbnail of a one-column film cell is as wide as it is high,
     * but never wider than the screen.
     */
    public static int oneColFilmCellWidth(Context context, int cellHeight) {
        return Math.min(cellHeight, getScreenWidth(context));
    }
}
