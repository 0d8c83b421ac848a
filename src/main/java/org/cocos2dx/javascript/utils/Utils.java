/*
 * Static helpers that link the Android side of a Cocos2d-x game to its JavaScript layer. A machine
 * ID is derived from ANDROID_ID, or else from a random UUID kept in SharedPreferences. The
 * getJsParam overloads build `key:value,` fragments that callJS and callJSOnGL wrap in braces and
 * pass to `window.jsGlobal.callFunc`. Clipboard and image-merge requests are posted as Messages to
 * AppActivity, with the JS callback id in arg1. initWithContext must run before any method that
 * uses the stored activity.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import com.da2quan.taizhoumj.KillSelfService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Utils {

    /**
     * Set only by initWithContext; until then vibrate, the clipboard and compound requests, and
     * callJSOnGL dereference null.
     */
    private static AppActivity app;
    private static final String SP_NAME = "Da2quan";
    public static String sMachineID = "";

    public static void initWithContext(AppActivity _app) {
        app = _app;
    }

    /**
     * Prefers the ID derived from ANDROID_ID, so it stays the same for a device, and falls back to
     * the persisted app UUID only when ANDROID_ID is empty.
     */
    public static String getMachineID(Activity context) {
        String uuid = getDeviceUUid(context);
        if (TextUtils.isEmpty(uuid)) {
            return getAppUUid(context);
        }
        return uuid;
    }

    public static String getAndroidID(Activity context) {
        String ANDROID_ID = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Normalising null to "" lets callers test a single empty case.
        if (ANDROID_ID == null) ANDROID_ID = "";
        return ANDROID_ID;
    }

    private static String getDeviceUUid(Activity context) {
        String androidId = getAndroidID(context);
        // With no ANDROID_ID the result is empty, so getMachineID falls back to the app's own UUID.
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        // Both halves come from the same 32-bit hash, so the same ANDROID_ID always yields the
        // same UUID. For example, hash 1 gives high bits 0x1 and low bits 0x100000000, which is
        // "00000000-0000-0001-0000-000100000000".
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) androidId.hashCode()) << 32);
        return deviceUuid.toString();
    }

    private static String getAppUUid(Activity context) {
        // The first call generates and stores the UUID under "uuid"; later calls read back the
        // same value.
        String uuid = getSP(context, "uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            setSP(context, "uuid", uuid);
        }
        return uuid;
    }

    public static void setSP(Activity context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getSP already sees the value.
        editor.apply();
    }

    public static String getSP(Activity context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key yields "", which is what the emptiness checks above rely on.
        return sp.getString(key, "");
    }


    /**
     * The value is quoted and escaped, but the key is inserted as is. A null value becomes the
     * quoted text "null" through String.valueOf. The trailing comma lets fragments be joined
     * directly inside callJS's braces.
     */
    public static String getJsParam(String key, String value) {
        return key + ":\"" + escapeJsString(String.valueOf(value)) + "\",";
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Numbers and booleans go in unquoted, so JS receives real number and boolean values.
     */
    public static String getJsParam(String key, int value) {
        return key + ":" + value + ",";
    }

    public static String getJsParam(String key, boolean value) {
        if (value) {
            return key + ":" + "true,";
        } else {
            return key + ":" + "false,";
        }
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Only queues the request; the activity's handler does the clipboard work and uses arg1 to
     * report back to JS.
     */
    public static void setClipboardData(String string, int jsCallback) {
        Message message = Message.obtain();
        message.what = ConstDefine.MSG_COPY_CLIPBOARD;
        message.obj = string;
        message.arg1 = jsCallback;
        app.sendMessageWith(message);
    }

    public static void getClipboardText(int jsCallback) {
        Message message = Message.obtain();
        message.what = ConstDefine.MSG_GET_CLIPBOARD;
        message.arg1 = jsCallback;
        app.sendMessageWith(message);
    }

    /**
     * Carries the arguments of a compound request through Message.obj. l and t are the watermark's
     * top-left position in pixels on the base image, and scale multiplies the watermark's size.
     */
    public static class CompoundParam {
        CompoundParam(String imgName, String markName, String outPath, float l, float t, float scale) {
            this.imgName = imgName;
            this.markName = markName;
            this.outPath = outPath;
            this.l = l;
            this.t = t;
            this.scale = scale;
        }
        public String imgName;
        public String markName;
        public String outPath;
        float l, t, scale;
    }

    public static void compoundImg(String name1, String name2, String out, float l, float t, float scale, int jsCallback) {
        Message message = Message.obtain();
        message.what = ConstDefine.MSG_COMPOUND_IMAGE;
        message.arg1 = jsCallback;
        message.obj = new CompoundParam(name1, name2, out, l, t, scale);
        app.sendMessageWith(message);
    }

    /**
     * Returns false if either file fails to decode or the PNG cannot be written, and true once the
     * merged image is saved to outPath.
     */
    public static boolean compound(CompoundParam param) {
        //获取要水印的图片
        Bitmap markBitmap = BitmapFactory.decodeFile(param.markName);
        //获取原图片
        Bitmap imgBitmap = BitmapFactory.decodeFile(param.imgName);
        if (markBitmap == null || imgBitmap == null) {
            return false;
        }
        //创建一个和原图等大的、相同体积的、空白Bitmap
        Bitmap cf = Bitmap.createBitmap(imgBitmap.getWidth(), imgBitmap.getHeight(), imgBitmap.getConfig());
        //创建canvas画笔绑定到新创建的空白Bitmap
        Canvas canvas = new Canvas(cf);
        //创建矩阵
        Matrix matrix = new Matrix();
        //将原图画到（0，0）上
        canvas.drawBitmap(imgBitmap, matrix, null);
        //原始图平铺在新图上
        //水印图的完整区域，我们将水印图画在原图上
        Rect rectSrc = new Rect(0, 0, markBitmap.getWidth(), markBitmap.getHeight());
        // Float coordinates are truncated by the int casts. For example, l=10, t=20, a 100x50 mark
        // and scale 0.5 give Rect(10,20,60,45).
        Rect rectDest = new Rect((int)param.l, (int)param.t, (int)(param.l + markBitmap.getWidth() * param.scale), (int)(param.t + markBitmap.getHeight() * param.scale));//在原始图(画布)中的位置
        canvas.drawBitmap(markBitmap, rectSrc, rectDest, null);

        //保存新生成的图片
        File file = new File(param.outPath);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            cf.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close returns false even after a successful compress, because a
                    // return in finally overrides the normal path.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 重启整个APP
     *
     * @param context
     * @param delayMillis 延迟多长时间（单位：毫秒）
     */
    public static void restartAPP(Context context, int delayMillis) {
        // The package name and delay go to KillSelfService as extras before this process is
        // killed, so the service must be started first.
        Intent intent = new Intent(context, KillSelfService.class);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("Delayed", delayMillis);
        context.startService(intent);//启动服务，随后杀死当前进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void restartAPP(Context context) {
        // Defaults to a 2000 ms delay.
        restartAPP(context, 2000);
    }

    /**
     * Evaluates on the calling thread. With funcId 3, args {"a:1,"} and release true, the script
     * is `if(window.jsGlobal){window.jsGlobal.callFunc(3,{a:1,});}`; with release false, `,false`
     * is added after the object. The jsGlobal guard keeps the script harmless when that object is
     * not yet defined.
     */
    public static void callJS(final int funcId, final String[] args, final boolean release) {
        String str = "if(window.jsGlobal){window.jsGlobal.callFunc(" + funcId + ",{";
        for(String s : args) {
            str += s;
        }
        if (!release) {
            str += "},false);}";
        } else {
            str += "});}";
        }
        Cocos2dxJavascriptJavaBridge.evalString(str);
    }

    public static void callJSOnGL(final int funcId, final String[] args, final boolean release) {
        // A negative id means no callback, so nothing is posted.
        if (funcId < 0) {
            return;
        }
        // Builds the same script as callJS, but the building and evaluation are deferred to the GL
        // thread instead of running on the caller's thread.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String str = "if(window.jsGlobal){window.jsGlobal.callFunc(" + funcId + ",{";
                for(String s : args) {
                    str += s;
                }
                if (!release) {
                    str += "},false);}";
                } else {
                    str += "});}";
                }
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }
}
