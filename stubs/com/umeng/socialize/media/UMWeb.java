// Stand-in for the Umeng share SDK's web link: url, title, description and thumbnail.
package com.umeng.socialize.media;

import android.content.Intent;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Puts the link, its title, description and thumbnail into a share screen's intent. */
    public void putInto(Intent intent) {
        intent.putExtra("url", url).putExtra("title", title).putExtra("description", description);
        if (thumb != null) {
            thumb.putInto(intent, "thumb");
        }
    }
}
