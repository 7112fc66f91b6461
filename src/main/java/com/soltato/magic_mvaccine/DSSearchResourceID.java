/*
 * Resolves resource IDs at run time by type and name, so SDK code needs no compiled R references;
 * every lookup goes through find with one resource type.
 */
package com.soltato.magic_mvaccine;

import android.content.Context;

/**
 * Looks resources up by name in the context's package, where the host app's build merges them.
 */
final class DSSearchResourceID {
    private final Context context;

    DSSearchResourceID(Context context) {
        this.context = context;
    }

    int getLayoutResourceID(String name) {
        return find(name, "layout");
    }

    int getResourceID(String name) {
        return find(name, "id");
    }

    int getDrawableResourceID(String name) {
        return find(name, "drawable");
    }

    int getStringID(String name) {
        return find(name, "string");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
     * rather than an exception.
     */
    private int find(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
