/*
 * Filters android.util.Log calls by one level shared by all instances, which starts at DEBUG, so
 * everything is logged until setLevel is called. A message is logged only when that level is at
 * least the level of the call. Each instance tags its messages with the simple name of the class
 * that constructed it, found from the call stack.
 */
package com.telvadex.app.ecosnapp.utils;

import android.util.Log;

public class Logger {
    /**
     * Severity order is ERROR 1 < WARN 2 < INFO 3 < DEBUG 4, with NONE 0 below all of them, so the
     * numbers are not in declaration order.
     */
    public static final int NONE = 0;
    public static final int INFO = 3;
    public static final int ERROR = 1;
    public static final int WARN = 2;
    public static final int DEBUG = 4;

    private String tag;
    /**
     * Static, so a setLevel call changes every Logger at once.
     */
    private static int level = DEBUG;

    /**
     * Walks the stack to this class's "<init>" frame and takes the frame right after it as the
     * creator. If no frame matches, the tag stays "Logger".
     */
    public Logger() {
        tag = "Logger";
        Thread thread = Thread.currentThread();
        StackTraceElement[] stack = thread.getStackTrace();
        String me = getClass().getName();
        // search me
        boolean found = false;
        for (int i = 0; i < stack.length; i++) {
            if (!found) {
                if (me.equals(stack[i].getClassName())) {
                    String methodName = stack[i].getMethodName();
                    if (methodName != null && methodName.equals("<init>"))
                        found = true;
                }
            } else {
                String callerClass = stack[i].getClassName();
                int index = callerClass.lastIndexOf('.');
                // With no dot, lastIndexOf gives -1 and the whole name is kept; otherwise
                // "com.telvadex.app.ecosnapp.utils.HttpClient" gives "HttpClient".
                index = (index < 0) ? 0 : index + 1;
                tag = callerClass.substring(index);
                return;
            }
        }
    }

    /**
     * For example, ERROR keeps only the error calls, and NONE silences all of them.
     */
    public static void setLevel(int level) {
        Logger.level = level;
    }

    public void error(String message) {
        if (level >= ERROR)
            Log.e(tag, message);
    }

    public void error(Throwable t) {
        if (level >= ERROR)
            Log.e(tag, t.getMessage(), t);
    }

    public void error(String message, Throwable t) {
        if (level >= ERROR)
            Log.e(tag, message, t);
    }

    public void debug(String message) {
        if (level >= DEBUG)
            Log.d(tag, message);
    }

    public void debug(Throwable t) {
        if (level >= DEBUG)
            Log.d(tag, t.getMessage(), t);
    }

    public void debug(String message, Throwable t) {
        if (level >= DEBUG)
            Log.d(tag, message, t);
    }

    public void warn(String message) {
        if (level >= WARN)
            Log.w(tag, message);
    }

    public void warn(Throwable t) {
        if (level >= WARN)
            Log.w(tag, t.getMessage(), t);
    }

    public void info(String message) {
        if (level >= INFO)
            Log.i(tag, message);
    }

    public void info(Throwable t) {
        if (level >= INFO)
            Log.i(tag, t.getMessage(), t);
    }
}
