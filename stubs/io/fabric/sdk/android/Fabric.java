package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric: with() only logs the kits it is given; nothing is reported anywhere.
 */
public class Fabric {
    private static final String TAG = "Fabric";
    private static final Fabric singleton = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits)
            Log.d(TAG, "with " + kit.getClass().getSimpleName());
        return singleton;
    }
}
