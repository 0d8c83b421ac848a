/*
 * Drives UmengUtils the way the JS layer does and checks both halves of each exchange. One half is
 * the intent that UMShareAPI opens with startActivityForResult; the other is the JS string that
 * the callback logs under the bridge's tag. opened() idles the looper and takes the next intent
 * started for a result. answer() feeds a result back to the activity, which forwards it to
 * UmengUtils, and idles again so the callback gets logged.
 */
package org.cocos2dx.javascript.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Sign-in and sharing, from the JS-side calls on a launched AppActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UmengUtilsTest {
    /**
     * The SHARE_MEDIA ordinal of WEIXIN, which is the index UmengUtils takes; WECHAT + 1 is simply
     * the next platform.
     */
    private static final int WECHAT = ThirdParty.WECHAT.Index;
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static List<ShadowLog.LogItem> js() {
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
    }

    private static String lastJs() {
        List<ShadowLog.LogItem> logs = js();
        // Throws when nothing has been logged, so tests that expect no call check js().isEmpty()
        // instead.
        return logs.get(logs.size() - 1).msg;
    }

    /** The platform screen that the last call opened, or null when none was opened. */
    private Intent opened() {
        idle();
        // The intent is taken off the queue, so a second opened() without a new request gives
        // null.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private void answer(Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle();
    }

    @Test
    public void platformConfigSetsTheWeChatKeyOnly() {
        // Configuring the following platform with other keys must not change the key that WeChat's
        // sign-in screen carries.
        UmengUtils.PlatformConfig(WECHAT, "wx-key", "wx-secret", "http://redirect");
        UmengUtils.PlatformConfig(WECHAT + 1, "other-key", "other-secret", "");
        UmengUtils.getPlatformInfo(WECHAT, 1);
        Intent signIn = opened();
        assertEquals("WEIXIN", signIn.getStringExtra("platform"));
        assertEquals("wx-key", signIn.getStringExtra("appKey"));
    }

    @Test
    public void signInReportsEachAnswerToTheCallback() {
        UmengUtils.getPlatformInfo(WECHAT, 3);
        answer(opened(), Activity.RESULT_OK, new Intent().putExtra("uid", "u-1").putExtra("name", "Tom \"T\""));
        // stCode is 200 on success, -1 on cancel and 0 on error; each string extra of the answer
        // becomes an entry, with the quotes in the name escaped for JS.
        assertEquals("window.jsGlobal.callFunc(3,{stCode:200,uid:\"u-1\",name:\"Tom \\\"T\\\"\",});", lastJs());

        UmengUtils.getPlatformInfo(WECHAT, 4);
        answer(opened(), Activity.RESULT_CANCELED, null);
        assertEquals("window.jsGlobal.callFunc(4,{stCode:-1,cancel:\"cancel\",});", lastJs());

        UmengUtils.getPlatformInfo(WECHAT, 5);
        // Any code other than OK or CANCELED is an error, and the message carries the code, here
        // 7.
        answer(opened(), 7, null);
        assertEquals("window.jsGlobal.callFunc(5,{stCode:0,error:\"platform answered with result code 7\",});",
                lastJs());
    }

    @Test
    public void signInWithAnIndexOutOfRangeReportsAnErrorWithoutAScreen() {
        // Index 99 resolves to no platform, so the error goes out at once and no screen opens.
        UmengUtils.getPlatformInfo(99, 6);
        assertNull(opened());
        assertEquals("window.jsGlobal.callFunc(6,{stCode:0,error:\"no platform\",});", lastJs());
    }

    @Test
    public void deleteAuthorizationCallsBackForValidPlatformsOnly() {
        // Indexes 0 and 99 produce no callback at all, unlike sign-in, which reports an error for
        // a bad index.
        UmengUtils.deleteAuthorization(0, 8);
        UmengUtils.deleteAuthorization(99, 8);
        idle();
        assertTrue(js().isEmpty());

        UmengUtils.deleteAuthorization(WECHAT, 8);
        idle();
        // Removing the sign-in completes at once with an empty map, so the callback carries an
        // empty object.
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(8,{});}", lastJs());
    }

    @Test
    public void shareTextReportsSuccess() {
        UmengUtils.directShare(WECHAT, "hello", "title", "", "", 9);
        Intent share = opened();
        assertEquals("hello", share.getStringExtra("text"));
        // A text share adds no image extra.
        assertNull(share.getExtras().get("image"));
        answer(share, Activity.RESULT_OK, null);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(9,{errorCode:200,msg:\"WEIXINshare success\",});}",
                lastJs());
    }

    @Test
    public void shareImageWithoutContentReportsCancel() {
        // With text, title and url empty, the image path alone makes an image share that has no
        // text extra.
        UmengUtils.directShare(WECHAT, "", "", "", "https://cdn.example/a.png", 10);
        Intent share = opened();
        assertNull(share.getStringExtra("text"));
        assertEquals("https://cdn.example/a.png", share.getStringExtra("image"));
        answer(share, Activity.RESULT_CANCELED, null);
        // The message is the platform name directly followed by the outcome text.
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(10,{errorCode:-1,msg:\"WEIXINshare cancle\",});}",
                lastJs());
    }

    @Test
    public void shareWebLinkWithDefaultThumbnailReportsError() {
        // A non-empty url makes a web share: the title and text become the link's title and
        // description, and with no image given the thumbnail is res/icon.png.
        UmengUtils.directShare(WECHAT, "come and play", "Table 5", "http://game.example/room/5", "", 11);
        Intent share = opened();
        assertEquals("http://game.example/room/5", share.getStringExtra("url"));
        assertEquals("Table 5", share.getStringExtra("title"));
        assertEquals("come and play", share.getStringExtra("description"));
        assertEquals("res/icon.png", share.getStringExtra("thumb"));
        answer(share, 3, null);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(11,"
                + "{errorCode:0,msg:\"WEIXINplatform answered with result code 3\",});}", lastJs());
    }

    @Test
    public void shareWithGenericOrOutOfRangeIndexDoesNothing() {
        // Neither index 0 nor index 99 opens a screen or calls back.
        UmengUtils.directShare(0, "hello", "", "", "", 12);
        assertNull(opened());
        UmengUtils.directShare(99, "hello", "", "", "", 12);
        assertNull(opened());
        assertTrue(js().isEmpty());
    }

    @Test
    public void imagePathsResolveToResourceOrDecodedFile() throws Exception {
        // A path under res/ resolves to the drawable with the same base name, with or without
        // .png, and is passed as an android.resource URI; a web share's thumbnail resolves the
        // same way.
        UmengUtils.directShare(WECHAT, "", "", "", "res/icon", 13);
        assertEquals("android.resource://com.da2quan.taizhoumj/" + com.da2quan.taizhoumj.R.drawable.icon,
                opened().getStringExtra("image"));
        UmengUtils.directShare(WECHAT, "", "", "", "res/icon.png", 13);
        assertEquals("android.resource://com.da2quan.taizhoumj/" + com.da2quan.taizhoumj.R.drawable.icon,
                opened().getStringExtra("image"));
        UmengUtils.directShare(WECHAT, "", "", "http://game.example/room/5", "res/icon.png", 13);
        assertEquals("android.resource://com.da2quan.taizhoumj/" + com.da2quan.taizhoumj.R.drawable.icon,
                opened().getStringExtra("thumb"));

        // Any other path is decoded from the file, so the extra is a Bitmap of the file's 3 by 2
        // size.
        File png = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UmengUtils.directShare(WECHAT, "", "", "", png.getPath(), 14);
        Bitmap shared = opened().getParcelableExtra("image", Bitmap.class);
        assertEquals(3, shared.getWidth());
        assertEquals(2, shared.getHeight());
    }
}
