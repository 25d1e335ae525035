/*
 * Looks up resource IDs by name at run time in the package of a stored context, so code can reach
 * layouts, strings, drawables and other resources without compile-time R constants. setContext
 * must be called first; until then every getter returns 0, or null for the styleable array. Each
 * typed getter passes its resource type to Resources.getIdentifier, which also returns 0 for an
 * unknown name. The styleable getters read fields of the package's R$styleable class by
 * reflection.
 */
package com.dalvoza.game980xsdk.util;

import android.content.Context;

public class ResourceUtil {
    private static Context appContext = null;
    public static int getLayoutId(String name) {
        // For example, getLayoutId("main") resolves like R.layout.main in the context's package. A
        // result of 0 means no match or no context.
        return appContext == null ? 0 : appContext.getResources().getIdentifier(name, "layout",
                appContext.getPackageName());
    }

    public static void setContext(Context context) {
        // A null argument is ignored, so once a context is set it can be replaced but never
        // cleared.
        if (context != null) {
            appContext = context;
        }
    }

    public static int getStringId(String name) {
        return appContext == null ? 0 : appContext.getResources().getIdentifier(name, "string",
                appContext.getPackageName());
    }


    public static int getMipmapId(String name) {
        return appContext == null ? 0 : appContext.getResources().getIdentifier(name, "mipmap",
                appContext.getPackageName());
    }

    public static int getDrawableId(String name) {
        return appContext == null ? 0 : appContext.getResources().getIdentifier(name, "drawable",
                appContext.getPackageName());
    }

    public static int getStyleId(String name) {
        return appContext == null ? 0 : appContext.getResources().getIdentifier(name, "style",
                appContext.getPackageName());
    }

    public static int getViewId(String name) {
        return appContext == null ? 0 : appContext.getResources().getIdentifier(name, "id",
                appContext.getPackageName());
    }

    public static int getColorId(String name) {
        return appContext == null ? 0 : appContext.getResources().getIdentifier(name, "color",
                appContext.getPackageName());
    }

    public static int getDimenId(String name) {
        return appContext == null ? 0 : appContext.getResources().getIdentifier(name, "dimen",
                appContext.getPackageName());
    }

    public static int getAnimId(String name) {
        return appContext == null ? 0 : appContext.getResources().getIdentifier(name, "anim",
                appContext.getPackageName());
    }

    public static final int[] getStyleableArray(String name) {
        int[] result = null;
        try {
            // Styleable arrays are not reachable through getIdentifier, so the static field is
            // read by reflection. Any failure, such as a missing class or field, yields null.
            result = appContext == null ? null : (int[])Class.forName(appContext.getPackageName() + ".R$styleable")
                    .getDeclaredField(name).get(null);
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static final int getStyleableInt(String name) {
        int i = 0;
        try {
            // Reads one attribute index from R$styleable. A missing field, or one that is not an
            // Integer, is swallowed and gives 0, which is also a valid index.
            i = appContext == null ? 0 : ((Integer)Class.forName(appContext.getPackageName() + ".R$styleable")
                    .getDeclaredField(name).get(null)).intValue();
        } catch (Throwable ignored) {
        }
        return i;
    }
}
