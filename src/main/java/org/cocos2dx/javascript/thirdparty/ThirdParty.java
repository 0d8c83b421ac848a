package org.cocos2dx.javascript.thirdparty;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Platforms as the JS layer names them. Index is the platform index that UmengUtils takes, a
 * position in SHARE_MEDIA.values().
 */
public enum ThirdParty {
    WECHAT(SHARE_MEDIA.WEIXIN.ordinal());

    public final int Index;

    ThirdParty(int index) {
        Index = index;
    }
}
