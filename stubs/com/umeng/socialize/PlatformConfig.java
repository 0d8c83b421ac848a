// Stand-in for the Umeng share SDK's platform settings: it keeps what it is given.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {
    private static String weixinKey;
    private static String weixinSecret;
    private static String weixinFileProvider;

    public static void setWeixin(String appKey, String appSecret) {
        weixinKey = appKey;
        weixinSecret = appSecret;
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
