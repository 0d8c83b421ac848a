// Stand-in for the Umeng share SDK's platform settings: it keeps the app key and file provider that
// a platform's screen is opened with. There is no Umeng server here, so the secret goes nowhere.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {
    private static String weixinKey;
    private static String weixinFileProvider;

    public static void setWeixin(String appKey, String appSecret) {
        weixinKey = appKey;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    /** The app key configured for the platform, null when none is. */
    static String getAppKey(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN ? weixinKey : null;
    }

    /** The file provider authority through which the platform reads shared files, null when none is set. */
    static String getFileProvider(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN ? weixinFileProvider : null;
    }
}
