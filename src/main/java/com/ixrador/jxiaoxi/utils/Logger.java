/*
 * Static wrapper around android.util.Log whose level methods all route through printLog. printLog
 * drops everything while SHOW_LOG is false and falls back to the shared TAG when the given tag is
 * null or empty. init replaces both globals, so it affects every later call from any caller.
 * Several arguments are formatted as numbered "Param[i] = value" lines, and json logs each line of
 * a text as its own entry.
 */
package com.ixrador.jxiaoxi.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 封装日志工具类
 */
public final class Logger {

    private static String TAG = "Logger";
    private static boolean SHOW_LOG = true;
    private static final String NULL = "null";
    private static final String PARAM = "Param";
    /**
     * Internal level codes, used only to pick the branch in printLog.
     */
    private static final int V = 0x0;
    private static final int D = 0x1;
    private static final int I = 0x2;
    private static final int W = 0x3;
    private static final int E = 0x4;
    private static final int A = 0x5;
    private static final int JSON = 0x6;

    public static void init(boolean isShowLog) {
        init(isShowLog, null);
    }

    /**
     * A null or empty tag leaves the current TAG unchanged, while SHOW_LOG is always replaced.
     */
    public static void init(boolean isShowLog, String tag) {
        SHOW_LOG = isShowLog;
        if (!TextUtils.isEmpty(tag)) {
            TAG = tag;
        }
    }

    public static void v(Object msg) {
        printLog(V, null, msg);
    }

    /**
     * A call with one argument, such as v("text"), binds to v(Object) rather than this overload,
     * so the text becomes the message under the default tag.
     */
    public static void v(String tag, Object... objects) {
        printLog(V, tag, objects);
    }

    public static void d(Object msg) {
        printLog(D, null, msg);
    }

    public static void d(String tag, Object... objects) {
        printLog(D, tag, objects);
    }

    public static void i(Object msg) {
        printLog(I, null, msg);
    }

    public static void i(String tag, Object... objects) {
        printLog(I, tag, objects);
    }

    public static void w(Object msg) {
        printLog(W, null, msg);
    }

    public static void w(String tag, Object... objects) {
        printLog(W, tag, objects);
    }

    public static void e(Object msg) {
        printLog(E, null, msg);
    }

    public static void e(String tag, Object... objects) {
        printLog(E, tag, objects);
    }

    public static void a(Object msg) {
        printLog(A, null, msg);
    }

    public static void a(String tag, Object... objects) {
        printLog(A, tag, objects);
    }

    public static void json(String jsonFormat) {
        printLog(JSON, null, jsonFormat);
    }

    public static void json(String tag, String jsonFormat) {
        printLog(JSON, tag, jsonFormat);
    }

    /**
     * Logs the current call stack at warning level under tag "MethodStack". The exception is only
     * created for its stack trace and is never thrown.
     */
    public static void methodStack() {
        if (!SHOW_LOG) {
            return;
        }
        RuntimeException runtimeException = new RuntimeException("MethodStack");
        runtimeException.fillInStackTrace();
        Log.w("MethodStack", runtimeException);
    }

    private static void printLog(int type, String tagStr, Object... objects) {

        if (!SHOW_LOG) {
            return;
        }

        String tag = TextUtils.isEmpty(tagStr) ? TAG : tagStr;

        switch (type) {
            case V:
                Log.v(tag, objects2String(objects));
                break;

            case D:
                Log.d(tag, objects2String(objects));
                break;

            case I:
                Log.i(tag, objects2String(objects));
                break;

            case W:
                Log.w(tag, objects2String(objects));
                break;

            case E:
                Log.e(tag, objects2String(objects));
                break;

            case A:
                Log.wtf(tag, objects2String(objects));
                break;

            case JSON:
                String message = objects[0].toString();
                // The text is split by regex on the line.separator system property, and every
                // resulting line is logged at error level, whatever level the caller might expect.
                String[] lines = message.split(System.getProperty("line.separator"));
                if (lines == null) {
                    break;
                }
                for (String line : lines) {
                    Log.e(tag, line);
                }
                break;

            default:
                break;
        }
    }

    private static String objects2String(Object... objects) {
        // Example: arguments ("a", null) give "\nParam[0] = a\nParam[1] = null\n". A single
        // argument is logged as its toString, or as "null".
        if (objects.length > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object == null) {
                    sb.append(PARAM).append("[").append(i).append("]").append(" = ").append(NULL).append("\n");
                } else {
                    sb.append(PARAM).append("[").append(i).append("]").append(" = ").append(object.toString()).append("\n");
                }
            }
            return sb.toString();
        } else {
            Object object = objects[0];
            return object == null ? NULL : object.toString();
        }
    }
}
