package com.talnefen.popuprate.dialogParameters;

import android.content.Context;

/**
 * Holds the application context of the first context that the rating library is started with, so
 * that no activity is kept after it is gone.
 */
public class ContextSingleton {

    private static ContextSingleton instance = null;
    private Context context;

    private ContextSingleton(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ContextSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new ContextSingleton(context);
        }
        return instance;
    }
}
