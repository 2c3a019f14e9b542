package com.talnefen.popuprate.dialogParameters;

import android.content.Context;

/**
 * Holds the first context that the rating library is started with.
 */
public class ContextSingleton {

    private static ContextSingleton instance = null;
    private Context context;

    private ContextSingleton(Context context) {
        this.context = context;
    }

    public static ContextSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new ContextSingleton(context);
        }
        return instance;
    }
}
