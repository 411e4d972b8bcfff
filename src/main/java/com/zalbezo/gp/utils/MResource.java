/*
 * Every dialog here finds its layouts, views, strings and styles by name through getIdentifier.
 * Renaming a resource therefore breaks them without any compile error.
 */
package com.zalbezo.gp.utils;

import android.content.Context;

/**
 * Resources are looked up by name at run time, in the application's own package.
 */
public class MResource {

    /** The id of the resource of that type ("layout", "id", "string", "style", ...) and name; 0 if none. */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
