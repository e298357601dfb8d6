package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (a sign-in network). showUser signs in at once as the user
 * that the system properties sharesdk.<name>.id and sharesdk.<name>.name set, with the access token
 * sharesdk.<name>.token (getDb; empty when not set), and reports that profile to the listener with
 * action 8; with no id set it reports onError.
 */
public class Platform {
    /** The action code of showUser. */
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;
    private boolean authorized;
    private PlatformDb db = new PlatformDb(null);

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Web authorisation instead of the network's app; there is nothing to switch here. */
    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        String id = System.getProperty("sharesdk." + name + ".id");
        if (id == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no " + name + " user"));
            return;
        }
        authorized = true;
        db = new PlatformDb(System.getProperty("sharesdk." + name + ".token", ""));
        HashMap<String, Object> res = new HashMap<String, Object>();
        boolean wechat = "Wechat".equals(name);
        res.put(wechat ? "unionid" : "id", id);
        res.put(wechat ? "nickname" : "name", System.getProperty("sharesdk." + name + ".name"));
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }
}
