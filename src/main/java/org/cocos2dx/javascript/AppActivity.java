/*
 * Hosts the game and connects it to Android. onCreate publishes the activity in the static
 * instance field, sets up Utils, NetWorkUtils and the Umeng SDK, and registers the network
 * receiver that onDestroy removes again. Utils passes clipboard and image jobs in through
 * sendMessageWith, and mHandler runs each one on the main thread, then answers the JS callback
 * whose id travels in arg1. Activity results are forwarded to UmengUtils so that sign-in and share
 * answers reach their listeners.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.cocos2dx.javascript.thirdparty.UmengUtils;
import org.cocos2dx.javascript.utils.ConstDefine;
import org.cocos2dx.javascript.utils.NetWorkUtils;
import org.cocos2dx.javascript.utils.Utils;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It wires the static bridges that the JS layer calls, and runs the jobs that
 * Utils hands it as messages on the main looper; arg1 of each message is the JS callback id.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstDefine.MSG_COPY_CLIPBOARD:
                    // msg.obj must be a String here; once the clip is set, the callback gets an
                    // empty parameter list.
                    getClipboard().setPrimaryClip(ClipData.newPlainText("text", (String) msg.obj));
                    Utils.callJSOnGL(msg.arg1, new String[] {}, true);
                    break;
                case ConstDefine.MSG_GET_CLIPBOARD:
                    ClipData clip = getClipboard().getPrimaryClip();
                    // A missing clip, an empty clip and an item that coerces to null all reach JS
                    // as an empty string, so this callback always carries a text entry.
                    CharSequence text = clip == null || clip.getItemCount() == 0
                            ? null : clip.getItemAt(0).coerceToText(AppActivity.this);
                    Utils.callJSOnGL(msg.arg1,
                            new String[] { Utils.getJsParam("text", text == null ? "" : text.toString()) }, true);
                    break;
                case ConstDefine.MSG_COMPOUND_IMAGE:
                    // The compound work runs on the main thread inside this handler, and its
                    // boolean goes back to JS as result.
                    boolean result = Utils.compound((Utils.CompoundParam) msg.obj);
                    Utils.callJSOnGL(msg.arg1, new String[] { Utils.getJsParam("result", result) }, true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each created activity replaces instance; onDestroy leaves the field set.
        instance = this;
        Utils.initWithContext(this);
        NetWorkUtils.initWithContext(this);
        NetWorkUtils.registerReceiver();
        UmengUtils.initSocialSDK(this);
    }

    @Override
    protected void onDestroy() {
        // This pairs with registerReceiver in onCreate, and after it no connectivity broadcast
        // reaches NetWorkUtils.
        NetWorkUtils.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI hands sign-in and share answers to its listeners through this forwarded call.
        UmengUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The message is handled later on the main looper, and what values outside the three cases are
     * dropped.
     */
    public void sendMessageWith(Message message) {
        mHandler.sendMessage(message);
    }

    private ClipboardManager getClipboard() {
        return (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }
}
