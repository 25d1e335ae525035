/*
 * Thin wrapper over android.util.Log that prints only when the static switch for that level is on.
 * Every switch starts false, so nothing is logged until a caller enables one. getInstance lazily
 * creates one shared logger tagged "980xsdk_log", while the public constructor allows other tags.
 * Each level has plain, format and throwable overloads; the format overloads call String.format
 * only after the level check passes.
 */
package com.dalvoza.game980xsdk.util;

import android.util.Log;

public class Logger {

    /**
     * The switches are static, so they apply to every Logger instance whatever its tag.
     */
    public static boolean debugEnabled = false;

    public static boolean infoEnabled = false;

    public static boolean errorEnabled = false;

    public static boolean warnEnabled = false;

    public static boolean verboseEnabled = false;

    private static Logger instance = null;

    private String tag;

    public Logger(String tag) {

        if (tag == null) {
            // A null tag is rejected here, so later Log calls never receive one.
            throw new NullPointerException("tag non-null");
        }

        this.tag = tag;
    }

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger("980xsdk_log");
        }
        return instance;
    }

    public void debug(String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * The pattern follows String.format rules. A bad pattern throws IllegalFormatException at the
     * call site, but only while debug is enabled.
     */
    public void debug(String format, Object... args) {
        if (debugEnabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public void debug(Throwable error, String format, Object... args) {
        if (debugEnabled) {
            Log.d(tag, String.format(format, args), error);
        }
    }

    /**
     * trace has no switch of its own: it follows debugEnabled and writes at debug level.
     */
    public void trace(String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public void trace(String format, Object... args) {
        if (debugEnabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public void trace(Throwable error, String format, Object... args) {
        if (debugEnabled) {
            Log.d(tag, String.format(format, args), error);
        }
    }

    public void info(String message) {
        if (infoEnabled) {
            Log.i(tag, message);
        }
    }

    public void info(String format, Object... args) {
        if (infoEnabled) {
            Log.i(tag, String.format(format, args));
        }
    }

    public void info(Throwable error, String format, Object... args) {
        if (infoEnabled) {
            Log.i(tag, String.format(format, args), error);
        }
    }

    public void warn(String message) {
        if (warnEnabled) {
            Log.w(tag, message);
        }
    }

    public void warn(String format, Object... args) {
        if (warnEnabled) {
            Log.w(tag, String.format(format, args));
        }
    }

    public void warn(Throwable error, String format, Object... args) {
        if (warnEnabled) {
            Log.w(tag, String.format(format, args), error);
        }
    }

    /**
     * Errors are dropped like any other level unless errorEnabled is set.
     */
    public void error(String message) {
        if (errorEnabled) {
            Log.e(tag, message);
        }
    }

    public void error(String format, Object... args) {
        if (errorEnabled) {
            Log.e(tag, String.format(format, args));
        }
    }

    public void error(Throwable error, String format, Object... args) {
        if (errorEnabled) {
            Log.e(tag, String.format(format, args), error);
        }
    }

    /**
     * verbose writes through Log.v when verboseEnabled is set. ApkInstaller's progress messages
     * come through here.
     */
    public void verbose(String message) {
        if (verboseEnabled) {
            Log.v(tag, message);
        }
    }

    public void verbose(String format, Object... args) {
        if (verboseEnabled) {
            Log.v(tag, String.format(format, args));
        }
    }

    public void verbose(Throwable error, String format, Object... args) {
        if (verboseEnabled) {
            Log.v(tag, String.format(format, args), error);
        }
    }
}
