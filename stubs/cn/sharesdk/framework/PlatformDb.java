// Stand-in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb).
package cn.sharesdk.framework;

public class PlatformDb {
    /**
     * Kept only in memory and empty until showUser runs, unlike ShareSDK, which persists
     * authorised accounts.
     */
    String userId = "";
    String userName = "";
    String userIcon = "";
    String token = "";

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getToken() {
        return token;
    }
}
