package com.sytelio.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Patterns;

import com.sytelio.SyteLioApplication;

public class Utils {

    /**
     * Width in pixels of the app's display, read from the application singleton, so no Context
     * is needed.
     */
    public static int getScreenWidth() {
        return SyteLioApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return SyteLioApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True when the text is a syntactically valid email address.
     */
    public static boolean EmailFormat(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
