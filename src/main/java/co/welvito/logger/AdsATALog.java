/*
 * Gates android.util.Log behind a static on/off flag and a minimum priority, always writing under
 * one fixed tag. Each level method writes only when logging is enabled and lowestLevel is at or
 * below that method's Android priority (VERBOSE lowest, ERROR highest). The one-argument forms
 * pass a null Throwable.
 */
package co.welvito.logger;

import android.util.Log;

final public class AdsATALog {
    private static String TAG = "WelviTo-1.3.1";
    public static boolean logEnabled = false;
    /**
     * The default is INFO, so d and v calls are dropped until the level is lowered.
     */
    public static int lowestLevel = Log.INFO;

    public static void logLongText(String message) {
    	// Runs only at verbose level; for example, a 2500-character message is written as v calls
    	// of 1000, 1000 and 500 characters, and an empty one writes nothing.
    	if (!logEnabled || lowestLevel > Log.VERBOSE) return;

    	// Log the text in chunks of 1000 characters
    	while (message.length() > 0) {
          if (message.length() > 1000) {
              String logPart = message.substring(0, 1000);
              message = message.substring(1000, message.length());
              v(logPart);
          }
          else {
        	 v(message);
        	 message = "";
          }
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogLevel(int eventLevel) {
    	// Zero turns logging off entirely; any other value turns it on and becomes the threshold,
    	// so Log.WARN lets only w and e through.
    	logEnabled = eventLevel==0 ? false:true;
    	lowestLevel = eventLevel;
    }

    public static void d(String msg) {
        d(msg, null);
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void i(String msg) {
        i(msg, null);
    }

    public static void w(String msg) {
        w(msg, null);
    }

    public static void v(String msg) {
        v(msg, null);
    }

    public static void d(String msg, Throwable t) {
        if (logEnabled && lowestLevel <= Log.DEBUG) {
            Log.d(TAG, msg, t);
        }
    }

    public static void e(String msg, Throwable t) {
        if (logEnabled && lowestLevel <= Log.ERROR) {
            Log.e(TAG, msg, t);
        }
    }

    public static void i(String msg, Throwable t) {
        if (logEnabled && lowestLevel <= Log.INFO) {
            Log.i(TAG, msg, t);
        }
    }

    public static void w(String msg, Throwable t) {
        if (logEnabled && lowestLevel <= Log.WARN) {
            Log.w(TAG, msg, t);
        }
    }

    public static void v(String msg, Throwable t) {
        if (logEnabled && lowestLevel <= Log.VERBOSE) {
            Log.v(TAG, msg, t);
        }
    }
}
