// Stand-in for the Umeng share SDK's image: it keeps where the image comes from (a url or path, an
// app resource, a file) or the bitmap itself, and hands that on in a share screen's intent.
package com.umeng.socialize.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    public enum CompressStyle { SCALE }

    public Bitmap.CompressFormat compressFormat;
    public CompressStyle compressStyle;
    private String source;
    private Bitmap bitmap;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int drawableId) {
        source = "android.resource://" + context.getPackageName() + "/" + drawableId;
    }

    public UMImage(Context context, File file) {
        source = file.getPath();
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** Puts the image under key: the bitmap where there is one, else its source. */
    public void putInto(Intent intent, String key) {
        if (bitmap != null) {
            intent.putExtra(key, bitmap);
        } else {
            intent.putExtra(key, source);
        }
        if (thumb != null) {
            thumb.putInto(intent, key + "Thumb");
        }
    }
}
