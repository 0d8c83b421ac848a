/*
 * Connects a Cocos2d-x JavaScript layer to the Umeng social SDK for sharing, fetching a platform's
 * user info and removing an authorization. JavaScript calls the public static methods with a
 * platform index and an integer callback id. The index is a position in the SHARE_MEDIA enum
 * order, and the id is kept in a static field. Each SDK call is posted to the main looper after a
 * short delay. SDK listener results are queued back to the GL thread, where a script calls
 * window.jsGlobal.callFunc with the stored id. initSocialSDK must run first; only one pending id
 * per kind is held, so a new request overwrites an older one.
 */
package org.cocos2dx.javascript.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.utils.Utils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UmengUtils {
    // 分享回调的idx
    private static int shareCallback = -1;
    /**
     * Bound to the main looper, so SDK work posted through runOnMainThread runs on the UI thread
     * whatever thread the JavaScript call came in on.
     */
    private static Handler mSDKHandler = new Handler(Looper.getMainLooper());
    // 移除授权回调的idx
    private static int deleteAuthCallBack = -1;
    // 获取授权信息回调的idx
    private static int getPlatformInfoCallback = -1;
    // 延迟调用SDK的时间
    private static final int DELAY_MS = 50;

    /**
     * Shared by getPlatformInfo for every request. Each outcome ends in OnAuthorizeComplete on the
     * GL thread with status 200 for success, 0 for error or -1 for cancel, plus parallel value and
     * key arrays.
     */
    private static UMAuthListener mAuthListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("mAuthListener","onComplete");
            // OnAuthorizeComplete pairs keys[i] with data[i]. Both arrays come from iterating
            // data.keySet(), so the indexes match only as long as both passes visit the keys in
            // the same order.
            runOnOpenGLThread(() -> OnAuthorizeComplete(getPlatformInt(platform), 200, getAuthMap(data), getAuthKey(data)));
        }

        // Returns an empty array unless the bundle holds access_token or access_secret. Otherwise
        // it returns three slots: slot 0 holds the secret, or the token when there is no secret;
        // slot 1 holds uid or ""; slot 2 is left null.
        private String[] getAuthData(Bundle bundle) {
            String[] params = new String[0];
            if (bundle != null && (bundle.containsKey("access_token") || bundle.containsKey("access_secret"))) {
                params = new String[3];
                if (bundle.containsKey("access_secret")) {
                    params[0] = bundle.getString("access_secret");
                } else {
                    params[0] = bundle.getString("access_token");
                }
                if (bundle.containsKey("uid")){
                    params[1] = bundle.getString("uid");
                }else {
                    params[1] = "";
                }
            }
            return params;
        }

        // Collects the map's values in key-set order; an empty map gives an empty array, so only
        // stCode reaches JavaScript.
        private String[] getAuthMap(Map<String,String> data){
            String[] params = new String[data.size()];
            Iterator<String > itr =  data.keySet().iterator();
            int i= 0;
            while (itr.hasNext()){
                params[i] = data.get(itr.next());
                i++ ;
            }
            return params;
        }

        // Collects the keys in the same iteration order that getAuthMap uses for the values.
        private String[] getAuthKey(Map<String,String> data){
            String[] params = new String[data.size()];
            Iterator<String > itr =  data.keySet().iterator();
            int i= 0;
            while (itr.hasNext()){
                params[i] = itr.next();
                i++ ;
            }
            return params;
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.e("mAuthListener","onError");
            // An error becomes a single "error" entry carrying the throwable's message, with
            // status 0.
            runOnOpenGLThread(() -> OnAuthorizeComplete(getPlatformInt(platform), 0, new String[] { t.getMessage() }, new String[] { "error" }));
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.e("mAuthListener","onCancel");
            // A cancel sends status -1 with a "cancel" key whose value is also "cancel".
            runOnOpenGLThread(() -> OnAuthorizeComplete(getPlatformInt(platform), -1, new String[] { "cancel" }, new String[] { "cancel" }));
        }
    };




    /**
     * Share outcomes are queued on the GL surface view through runNativeCallback and mapped to
     * 200, 0 or -1. The message is the platform's text followed directly by the detail, with no
     * separator.
     */
    private static UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            runNativeCallback(() -> OnShareComplete(getPlatformInt(platform), 200, platform.toString() + "share success"));
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            runNativeCallback(() -> OnShareComplete(getPlatformInt(platform), 0, platform.toString() + t.getMessage()));
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            runNativeCallback(() -> OnShareComplete(getPlatformInt(platform), -1, platform.toString() + "share cancle"));
        }
    };
    /**
     * Assigned by the task that initSocialSDK posts, not during the call itself.
     */
    private static UMShareAPI mShareAPI;
    /**
     * Set in initSocialSDK; directShare builds its own local ShareAction instead of reusing this
     * one.
     */
    private static ShareAction shareAction;
    /**
     * Context for every SDK call and every image or resource lookup; checkActivity treats null as
     * not initialized.
     */
    private static Cocos2dxActivity mActivity;

    /**
     * Filled once by the static block in enum declaration order, so platform index n is the n-th
     * SHARE_MEDIA constant.
     */
    private static List<SHARE_MEDIA> mPlatformsList = new ArrayList<>();

    /**
     * Throws IllegalStateException for any share or auth entry point called before initSocialSDK.
     */
    private static void checkActivity() {
        if (mActivity == null) {
            throw new IllegalStateException("必须先调用initSocialSDK函数初始化, 才能使用分享或授权接口. ");
        }
    }
    // 若要使用分享或授权等接口，则必须先初始化，建议App创建时候就初始化
    public static void initSocialSDK(Activity activity) {
        // This post happens before the type check, so mShareAPI is set later on the main thread
        // even when the check below throws. mActivity and shareAction are set synchronously.
        runOnMainThread(() -> mShareAPI = UMShareAPI.get(activity));
        if (activity instanceof Cocos2dxActivity) {
            mActivity = (Cocos2dxActivity) activity;
        } else {
            throw new IllegalArgumentException(
                    "initSocialSDK函数的activity参数必须设置为Cocos2dxActivity类型, 且不为null. ");
        }
        shareAction = new ShareAction(activity);
    }

    static {
        // The JavaScript side must use this same order. getPlatformInt turns a constant back into
        // its index.
        for (int i = 0; i < SHARE_MEDIA.values().length; i++) {
            mPlatformsList.add(i, SHARE_MEDIA.values()[i]);
        }
    }

    /**
     * Hands the host activity's result to the SDK; mShareAPI must already have been set by
     * initSocialSDK's posted task.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
    // 通过index判断平台是否可用。
    private static boolean isPlatformValid(int nPlatform) {
        SHARE_MEDIA platform = getPlatform(nPlatform);
        // An out-of-range index and the GENERIC constant both count as unusable.
        return platform != null && platform != SHARE_MEDIA.GENERIC;
    }

    private static SHARE_MEDIA getPlatform(int nPlatform) {
        int size = mPlatformsList.size();
        // For example, -1 or SHARE_MEDIA.values().length both give null.
        if (nPlatform < 0 || nPlatform >= size) {
            return null;
        }
        return mPlatformsList.get(nPlatform);


    }

    private static int getPlatformInt(SHARE_MEDIA platform){
        // Every enum constant is in the list, so this returns the constant's ordinal.
        return mPlatformsList.indexOf(platform);
    }

    // 移除授权
    public static void deleteAuthorization(final int nPlatform, int jsCallBack) {
        // The id is stored before validation, so an invalid platform replaces the stored id and
        // then returns without ever calling JavaScript.
        deleteAuthCallBack = jsCallBack;
        if (!isPlatformValid(nPlatform)) {
            return;
        }

        checkActivity();

        runOnMainThread(() -> mShareAPI.deleteOauth(mActivity, getPlatform(nPlatform), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int code, Map<String, String> data) {
                // Success passes no parameters. Error and cancel pass a single errorMsg parameter,
                // all through Utils.callJSOnGL with the stored id.
                Utils.callJSOnGL(deleteAuthCallBack, new String[] {}, true);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int code, Throwable t) {
                Utils.callJSOnGL(deleteAuthCallBack, new String[] { Utils.getJsParam("errorMsg", t.getMessage()) }, true);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int code) {
                Utils.callJSOnGL(deleteAuthCallBack, new String[] { Utils.getJsParam("errorMsg", "取消") }, true);
            }
        }));
    }

    // 获取授权信息
    public static void getPlatformInfo(final int nPlatform, int jsCallBack) {
        // checkActivity runs before the id is stored, so a call before initialization leaves the
        // previous id in place. Unlike the other entry points, the index is not range-checked
        // here.
        checkActivity();
        getPlatformInfoCallback = jsCallBack;
        runOnMainThread(() -> mShareAPI.getPlatformInfo(mActivity, getPlatform(nPlatform), mAuthListener));
    }

    private static void OnAuthorizeStart(int platform) {

    }

    private static void OnShareStart() {

    }

    /**
     * Builds window.jsGlobal.callFunc(id,{...}) from stCode followed by one parameter per key.
     * keys.length drives the loop, so data must have at least as many entries. The id is always
     * getPlatformInfoCallback, and unlike OnShareComplete it is never reset.
     */
    private static void OnAuthorizeComplete(int platform, int code, String[] data, String[] keys) {
        String js = "window.jsGlobal.callFunc(" + getPlatformInfoCallback + ",{"
                + Utils.getJsParam("stCode", code);
        for (int i = 0; i < keys.length; i++) {
            js += Utils.getJsParam(keys[i], data[i]);
        }
        js += "});";
        Cocos2dxJavascriptJavaBridge.evalString(js);
    }

    /**
     * 直接分享。
     * @param nPlatform 平台。
     * @param content 内容。
     * @param title 标题。
     * @param msgUrl 链接地址。
     * @param imgUrl 缩略图路径或链接地址。
     * @param jsCallback 分享成功或者失败之后的JS回调。
     */
    public static void directShare(final int nPlatform, final String content, final String title, final String msgUrl, final String imgUrl, int jsCallback) {
        Log.e("reflection","directShare " +imgUrl);
        // 获取回调方法的 IDX
        shareCallback = jsCallback;

        if (!isPlatformValid(nPlatform)) return;

        checkActivity();
        runOnMainThread(() -> {
            ShareAction shareAction = new ShareAction(mActivity);
            // The full image for an image-only share; it is null when imgUrl is empty.
            UMImage image1 = getUmImage(imgUrl);
            if (image1 != null) {
                image1.compressFormat = Bitmap.CompressFormat.PNG;
            }


            // The thumbnail never falls back to null: an empty path uses the default icon, so the
            // web branch always has a thumb.
            UMImage image =getThumbImage(imgUrl);

            image.compressFormat = Bitmap.CompressFormat.PNG;
            image.compressStyle = UMImage.CompressStyle.SCALE;

            // With no msgUrl and non-empty content, only the text is shared and imgUrl is ignored.
            // With neither, image1 is shared. With a msgUrl, a web card carries the thumb, title
            // and description, and the content is also sent as text.
            if (TextUtils.isEmpty(msgUrl) ){
                if (!TextUtils.isEmpty(content)){
                    Log.e("share","text");
                    shareAction.setPlatform(getPlatform(nPlatform))
                            .withText(content).setCallback(umShareListener).share();
                }else {
                    Log.e("share","image1");
                    shareAction.setPlatform(getPlatform(nPlatform))
                            .withMedia(image1)
                            .setCallback(umShareListener).share();
                }
            }else {
                Log.e("share","image2");
                UMWeb web = new UMWeb(msgUrl);
                web.setThumb(image); //缩略图
                web.setTitle(title);
                web.setDescription(content);//描述

                shareAction.setPlatform(getPlatform(nPlatform))
                        .withText(content)
                        .setCallback(umShareListener)
                        .withMedia(web)
                        .share();
            }
        });
    }

    /**
     * 获取缩略图，图片路径为空时使用默认图标。
     */
    private static UMImage getThumbImage(String imgUrl) {
        UMImage image;
        // The prefix checks run in order. "http" also matches "https". An "assets" path goes to
        // getImageFromAssetsFile. For "res/", the rest up to its extension is looked up as a
        // drawable name. Anything else is decoded as a file path.
        if(TextUtils.isEmpty(imgUrl)) {
            // The default path goes through the string constructor, not through the res branch
            // below.
            image = new UMImage(mActivity, "res/icon.png");
        } else if(imgUrl.startsWith("http")) {
            image = new UMImage(mActivity, imgUrl);
        } else if(imgUrl.startsWith("assets")) {
            image = new UMImage(mActivity, getImageFromAssetsFile(imgUrl));
        } else if (imgUrl.startsWith("res")){
            // For example, "res/share.png" becomes the drawable name "share". getIdentifier
            // returns 0 when no such drawable exists.
            int drawableId = mActivity.getResources().getIdentifier(imgUrl.replace("res/", "").split("\\.")[0], "drawable", mActivity.getPackageName());
            image = new UMImage(mActivity,drawableId);
        }else{
            Bitmap photo = BitmapFactory.decodeFile(imgUrl);
            image = new UMImage(mActivity, photo);
        }

        return image;
    }

    /**
     * Uses the same branches as getThumbImage, but returns null for an empty path instead of the
     * default icon.
     */
    private static UMImage getUmImage(String imgUrl) {
        UMImage image;
        if(TextUtils.isEmpty(imgUrl)) {
            return null;
        } else if(imgUrl.startsWith("http")) {
            image = new UMImage(mActivity, imgUrl);
        } else if(imgUrl.startsWith("assets")) {
            image = new UMImage(mActivity, getImageFromAssetsFile(imgUrl));
        } else if (imgUrl.startsWith("res")){
            int drawableId = mActivity.getResources().getIdentifier(imgUrl.replace("res/", "").split("\\.")[0], "drawable", mActivity.getPackageName());
            image = new UMImage(mActivity,drawableId);
        }else{
            Bitmap photo = BitmapFactory.decodeFile(imgUrl);
            image = new UMImage(mActivity, photo);
        }

        return image;
    }

    private static UMImage getShareImage(String shareImage){
        UMImage image = null;
        if (shareImage.startsWith("http://") || shareImage.startsWith("https://")){
            image = new UMImage(mActivity,shareImage);
            image.setThumb(new UMImage(mActivity,shareImage));
        }else {
            if (shareImage.startsWith("assets/")){
                AssetManager assetManager = mActivity.getResources().getAssets();
                InputStream stream  = null;
                // Only the segment right after the prefix is used, for example "assets/a.png"
                // gives "a.png".
                String fileName = getFileName(shareImage);
                if (!TextUtils.isEmpty(fileName)){
                    try {
                        stream  = assetManager.open(fileName);
                        image = new UMImage(mActivity, BitmapFactory.decodeStream(stream));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }finally {
                        if (stream != null){
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }else {
                if (shareImage.startsWith("res/")){
                    String fileName = getFileName(shareImage);
                    if (!TextUtils.isEmpty(fileName)){
                        int idex = fileName.indexOf(".");
                        // idex > 0 requires a dot after at least one character, so "a.png" becomes
                        // "a", while a name without a dot leaves image null.
                        if (idex > 0){
                            fileName = fileName.substring(0 , idex);
                            int id = ResContainer.getResourceId(mActivity,"drawable",fileName);
                            image  = new UMImage(mActivity,id);
                        }
                    }

                }else {
                    File file = new File(shareImage);
                    if (file.exists()){
                        Bitmap bitmap = BitmapFactory.decodeFile(shareImage);
                        image = new UMImage(mActivity,bitmap);
                        UMImage image1 = new UMImage(mActivity,file);
                        image1.compressStyle = UMImage.CompressStyle.SCALE;
                        image1.compressFormat = Bitmap.CompressFormat.PNG;
                        image.setThumb(image1);
                    }
                }
            }
        }
        return image;
    }

    private static String getFileName(String shareImage) {
        if (shareImage.startsWith("assets/") || shareImage.startsWith("res/")){
            String [] data = shareImage.split("/");
            // Splitting on "/" and taking index 1 returns the first segment after the prefix. Any
            // other prefix gives "", which callers treat as no file.
            return data[1];
        }
        return "";
    }

    /**
     * Removes "assets/" and opens the rest relative to the assets root, so "assets/img/a.png"
     * opens "img/a.png". An IOException is logged and null is returned, and decodeStream can also
     * yield null.
     */
    private static Bitmap getImageFromAssetsFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = mActivity.getResources().getAssets();
        try
        {
            InputStream is = am.open( fileName.replace("assets/", ""));
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;
    }


    /* 以下为和JS交互的逻辑 */


    /**
     * 分享结果回调
     * @param nPlatform 平台
     * @param status_code 状态码
     * @param errorMsg 错误信息。
     */
    private static void OnShareComplete(int nPlatform, int status_code, String errorMsg) {
        // A negative id means no share is pending. Resetting it to -1 afterwards drops any later
        // result for the same share.
        if(shareCallback >= 0) {
            // The window.jsGlobal guard skips the call when the global is not yet defined.
            String script = "if(window.jsGlobal){"
                    + "window.jsGlobal.callFunc(" + shareCallback + ",{"
                    + Utils.getJsParam("errorCode", status_code) + Utils.getJsParam("msg", errorMsg) + "});"
                    + "}";
            Log.e("OnShareComplete",script);
            Cocos2dxJavascriptJavaBridge.evalString(script);
            shareCallback = -1;
        }
    }



    /**
     * 上报用户登录，暂时不用处理
     */
    public static void OnUserLogin(String uid, String token) {
    }

    /**
     * 上报用户登出，暂时不用处理
     */
    public static void OnUserLogout() {
    }

    /**
     * 上报错误日志，暂时不做处理
     */
    public static void ReportError(String logString) {
    }

    /**
     * 初始化平台appkey和appSecret
     */
    public static void PlatformConfig(int nPlatform, String appKey, String appSecret, String redirectUrl) {
        // Only the index equal to ThirdParty.WECHAT.Index is configured: it sets the app key and
        // secret and a file provider authority. Any other index does nothing.
        if (nPlatform == ThirdParty.WECHAT.Index){
            PlatformConfig.setWeixin(appKey,appSecret);
            PlatformConfig.setWXFileProvider("com.da2quan.taizhoumj");
        }
    }


    /**
     * Used for authorization results. If AppActivity.instance is null, the task is dropped
     * silently.
     */
    private  static void runOnOpenGLThread(Runnable run) {
        if(AppActivity.instance != null) {
            AppActivity.instance.runOnGLThread(run);
        }
    }
    private static void runOnMainThread(Runnable run) {
        // Every SDK call posted here waits DELAY_MS, 50 ms, on the main looper.
        mSDKHandler.postDelayed(run, DELAY_MS);
    }

    public static void runNativeCallback(Runnable run) {
        // Used for share results. It queues onto the GL surface view instead of going through
        // AppActivity.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(run);
    }

}
