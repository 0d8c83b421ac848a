// Stand-in for the Umeng share SDK's platform list: only the platforms that the game's code names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    GENERIC,
    WEIXIN
}
