// Stand-in for the Umeng share SDK's resource lookup.
package com.umeng.socialize.common;

import android.content.Context;

public class ResContainer {
    /** The id of the resource of that type and name in the app's own package, 0 when there is none. */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
