// Stand-in for the Umeng share SDK's share builder: share() opens the platform's share screen with
// what is shared in its intent; the answer reaches the listener through UMShareAPI.onActivityResult.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        // This stub puts the content into extras of an intent that is opened for a result, where
        // the Umeng SDK passes it to the platform's app; parts that are not set add no extra.
        Intent intent = UMShareAPI.platformIntent(UMShareAPI.ACTION_SHARE, platform);
        if (text != null) {
            intent.putExtra("text", text);
        }
        if (image != null) {
            image.putInto(intent, "image");
        }
        if (web != null) {
            web.putInto(intent);
        }
        UMShareAPI.get(activity).share(activity, platform, intent, callback);
    }
}
