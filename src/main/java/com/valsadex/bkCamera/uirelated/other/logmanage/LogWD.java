/*
 * Writes an info-level log line. The tag is the simple class name of who, taken after the last
 * '.', and the message is prefixed with the level, as in "[2] msg".
 */
package com.valsadex.bkCamera.uirelated.other.logmanage;

import android.util.Log;

/**
 * 日志：tag为写日志的类，level为调用者的分类
 */
public class LogWD {

    public static void writeMsg(Object who, int level, String msg) {
        String name = who.getClass().getName();
        Log.i(name.substring(name.lastIndexOf('.') + 1), "[" + level + "] " + msg);
    }
}
