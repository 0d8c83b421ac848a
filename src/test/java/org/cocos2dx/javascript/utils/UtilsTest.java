package org.cocos2dx.javascript.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.da2quan.taizhoumj.KillSelfService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.thirdparty.alipay.PayResult;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Device jobs that the JS calls through Utils, on a launched AppActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static String lastJs() {
        idle(0);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        return logs.get(logs.size() - 1).msg;
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void copyPutsTextOnTheClipboardAndCallsBack() {
        Utils.setClipboardData("room 5", 2);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(2,{});}", lastJs());
        assertEquals("room 5", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void readGivesTheClipboardTextOrEmpty() {
        clipboard().setPrimaryClip(ClipData.newPlainText("", "say \"hi\""));
        Utils.getClipboardText(3);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(3,{text:\"say \\\"hi\\\"\",});}", lastJs());

        clipboard().clearPrimaryClip();
        Utils.getClipboardText(4);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(4,{text:\"\",});}", lastJs());
    }

    private File png(String name, int width, int height, int color) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    @Test
    public void watermarkDrawsTheScaledMarkAtItsPlace() throws Exception {
        String img = png("img.png", 20, 10, Color.RED).getPath();
        String mark = png("mark.png", 4, 4, Color.BLUE).getPath();
        String out = new File(activity.getCacheDir(), "out.png").getPath();

        Utils.compoundImg(img, mark, out, 2, 3, 1.5f, 5);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(5,{result:true,});}", lastJs());
        Bitmap result = BitmapFactory.decodeFile(out);
        assertEquals(20, result.getWidth());
        assertEquals(10, result.getHeight());
        assertEquals(Color.RED, result.getPixel(1, 3));
        assertEquals(Color.BLUE, result.getPixel(2, 3));
        assertEquals(Color.BLUE, result.getPixel(7, 8));
        assertEquals(Color.RED, result.getPixel(8, 8));
        assertEquals(Color.RED, result.getPixel(7, 9));

        Utils.compoundImg(img, mark, activity.getCacheDir() + "/missing/out.png", 0, 0, 1, 6);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(6,{result:false,});}", lastJs());
        Utils.compoundImg(img, activity.getCacheDir() + "/none.png", out, 0, 0, 1, 7);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(7,{result:false,});}", lastJs());
    }

    @Test
    public void restartKillsTheProcessAndTheServiceRelaunchesTheGame() {
        Utils.restartAPP(activity, 500);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(KillSelfService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.da2quan.taizhoumj", started.getStringExtra("PackageName"));

        ServiceController<KillSelfService> service =
                Robolectric.buildService(KillSelfService.class, started).create().startCommand(0, 1);
        idle(499);
        assertNull(shadowOf(activity.getApplication()).peekNextStartedActivity());
        idle(1);
        Intent relaunch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void machineIdFollowsAndroidIdAndSettingsKeepValues() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String id = Utils.getMachineID(activity);
        assertEquals(id, Utils.getMachineID(activity));
        assertTrue(id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertNotEquals(id, Utils.getMachineID(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        String appId = Utils.getMachineID(activity);
        assertNotEquals("", appId);
        assertEquals(appId, Utils.getSP(activity, "uuid"));

        Utils.setSP(activity, "lastRoom", "5");
        assertEquals("5", Utils.getSP(activity, "lastRoom"));
        assertEquals("", Utils.getSP(activity, "neverSet"));
    }

    @Test
    public void vibrateRunsForTheGivenTime() {
        Utils.vibrate(200);
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void jsParamsAreEscapedObjectEntries() {
        assertEquals("k:\"a\\\\b\\\"c\\'d\\ne\\rf\\tg\\u0001\\u2028\",",
                Utils.getJsParam("k", "a\\b\"c'd\ne\rf\tg\u0001\u2028"));
        assertEquals("k:\"null\",", Utils.getJsParam("k", (String) null));
        assertEquals("n:-1,", Utils.getJsParam("n", -1));
        assertEquals("b:false,", Utils.getJsParam("b", false));

        Utils.callJS(7, new String[] { "a:1,", "b:2," }, false);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(7,{a:1,b:2,},false);}", lastJs());
        Utils.callJSOnGL(-1, new String[] {}, true);
        assertEquals("if(window.jsGlobal){window.jsGlobal.callFunc(7,{a:1,b:2,},false);}", lastJs());
    }

    @Test
    public void payResultGivesItsThreeFields() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("memo", "paid");
        raw.put("result", "ok");
        raw.put("other", "ignored");
        assertEquals("{resultStatus:\"9000\",memo:\"paid\",result:\"ok\",}", new PayResult(raw).toString());
        assertEquals("{resultStatus:\"null\",memo:\"null\",result:\"null\",}", new PayResult(null).toString());
    }
}
