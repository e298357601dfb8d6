package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK, used here for third-party sign-in only: initSDK does nothing and
 * getPlatform gives one Platform per name (see Platform for where the identities come from).
 */
public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context, String appKey) {
    }

    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
