package cn.sharesdk.framework;

/** Stand-in for ShareSDK's PlatformDb: what a sign-in network keeps of the signed-in user, here its access token. */
public class PlatformDb {
    private final String token;

    PlatformDb(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
