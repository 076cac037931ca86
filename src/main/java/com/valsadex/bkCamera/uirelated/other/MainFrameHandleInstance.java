/*
 * A lazily created singleton holding one Context. MainActivity.onCreate sets it and AppPathInfo
 * reads it. The getter returns null until it is set.
 */
package com.valsadex.bkCamera.uirelated.other;

import android.content.Context;

/**
 * 持有主页面的context
 */
public class MainFrameHandleInstance {
    private static MainFrameHandleInstance mInstance;
    private Context mCurrentContext;

    public static synchronized MainFrameHandleInstance getInstance() {
        if (mInstance == null) {
            mInstance = new MainFrameHandleInstance();
        }
        return mInstance;
    }

    public Context getmCurrentContext() {
        return mCurrentContext;
    }

    public void setmCurrentContext(Context currentContext) {
        mCurrentContext = currentContext;
    }
}
