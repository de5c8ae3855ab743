/*
 * Looks resource ids up by name at run time, in the app's own package.
 */
package com.mirorix.sj.utils;

import android.content.Context;

/**
 * 按名称查找资源ID
 */
public class ResourceHelper {

    /**
     * The id of the app's string resource of that name, or 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

}
