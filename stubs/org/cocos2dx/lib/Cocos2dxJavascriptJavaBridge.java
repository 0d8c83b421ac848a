// Stand-in for the Cocos2d-x engine's JS bridge: there is no JS engine here. Each script is written
// to the log, so a reader (or a test through ShadowLog) sees exactly what the game's JS would run.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
