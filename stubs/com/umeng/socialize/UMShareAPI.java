// Stand-in for the Umeng share SDK's entry point. There is no Umeng server and no platform app on
// this machine: a sign-in or a share opens the platform's screen with startActivityForResult, and
// the outcome is whatever that screen answers, handed back through onActivityResult.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMShareAPI {
    public static final String ACTION_AUTH = "com.umeng.socialize.action.AUTH";
    public static final String ACTION_SHARE = "com.umeng.socialize.action.SHARE";
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_FILE_PROVIDER = "fileProvider";
    static final int REQUEST_AUTH = 0x7501;
    static final int REQUEST_SHARE = 0x7502;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_INFO = 2;

    private static UMShareAPI sInstance;

    private SHARE_MEDIA authPlatform;
    private UMAuthListener authListener;
    private SHARE_MEDIA sharePlatform;
    private UMShareListener shareListener;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (platform == null) {
            listener.onError(null, ACTION_GET_INFO, new IllegalArgumentException("no platform"));
            return;
        }
        listener.onStart(platform);
        authPlatform = platform;
        authListener = listener;
        activity.startActivityForResult(platformIntent(ACTION_AUTH, platform), REQUEST_AUTH);
    }

    /** The stored sign-in lives on this device only, so removing it completes at once. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, Collections.emptyMap());
    }

    void share(Activity activity, SHARE_MEDIA platform, Intent intent, UMShareListener listener) {
        listener.onStart(platform);
        sharePlatform = platform;
        shareListener = listener;
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    static Intent platformIntent(String action, SHARE_MEDIA platform) {
        return new Intent(action)
                .putExtra(EXTRA_PLATFORM, platform.name())
                .putExtra(EXTRA_APP_KEY, PlatformConfig.getAppKey(platform))
                .putExtra(EXTRA_FILE_PROVIDER, PlatformConfig.getFileProvider(platform));
    }

    /** Hands the platform screen's answer to the listener of the request that opened it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AUTH && authListener != null) {
            UMAuthListener listener = authListener;
            authListener = null;
            if (resultCode == Activity.RESULT_OK) {
                listener.onComplete(authPlatform, ACTION_GET_INFO, stringExtras(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancel(authPlatform, ACTION_GET_INFO);
            } else {
                listener.onError(authPlatform, ACTION_GET_INFO, answerError(resultCode));
            }
        } else if (requestCode == REQUEST_SHARE && shareListener != null) {
            UMShareListener listener = shareListener;
            shareListener = null;
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult(sharePlatform);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancel(sharePlatform);
            } else {
                listener.onError(sharePlatform, answerError(resultCode));
            }
        }
    }

    private static Throwable answerError(int resultCode) {
        return new Throwable("platform answered with result code " + resultCode);
    }

    private static Map<String, String> stringExtras(Intent data) {
        Map<String, String> map = new LinkedHashMap<>();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        return map;
    }
}
