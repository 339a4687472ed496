package com.ralrovik.ums.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

/**
 * <p>Summary: Output application debug messages to the log utilities</p>
 *
 */
public class LogUtil {
    /**
     * Gates d, i, v, w, wr and systemInfo; the e overloads use DEBUG_ERROR instead.
     */
    public static boolean DEBUG = false;// It is set to true during the debugging period, and before the release it becomes false
    public static final String SAVE_LOG_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/ums_log";
    private static boolean DEBUG_ERROR = false;// It is set to true during the debugging period, and before the release it becomes false
    private static String mLogPath;
    /**
     * SimpleDateFormat is not thread-safe, so every use sits inside synchronized (fmt). The same
     * monitor also serializes the file writes.
     */
    private static final SimpleDateFormat fmt = new SimpleDateFormat("yy-MM-dd_HH-mm-ss_SSS");
    /**
     * Only d, e, i, v and w check this; wr writes to the file whenever DEBUG is true.
     */
    private static boolean SAVE_TO_SD = false;//change to true for  saving to sd card

    /**
     * Store log messages to file
     *
     * @param strModule module where the log is located
     * @param msg log msg
     */
    public static void storeLog(String strModule, String msg) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        File dir = new File(SAVE_LOG_DIR_PATH);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                Log.e(strModule, "Failed to create directory "
                        + SAVE_LOG_DIR_PATH);
                return;
            }
        }
        String time;
        synchronized (fmt) {
            time = fmt.format(System.currentTimeMillis());
        }
        // The file name is fixed at the first write after start or after a rotation, as
        // Log_yy-MM-dd_HH-mm-ss_SSS.txt.
        if (mLogPath == null) {
            mLogPath = SAVE_LOG_DIR_PATH + "/Log_" + time + ".txt";
        }
        File f = new File(mLogPath);
        if(!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Each entry ends in '\r' and then println's line separator.
        String content = time + "  >>" + strModule + "<<  " + msg + '\r';
        try {
            FileOutputStream fos = new FileOutputStream(f, true);
            PrintWriter out = new PrintWriter(fos);
            synchronized (fmt) {
                out.println(content);
                out.flush();
                out.close();
                // Start a new log file once the current one reaches 10 MB
                if (f.length() >= (10 * 1024 * 1024)) {
                    // The next call builds a new file name from its own timestamp.
                    mLogPath = null;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Print Info
     */
    public static void systemInfo() {
        if (DEBUG) {
            // The cast to int is applied before dividing, so each figure is whole megabytes
            // rounded down.
            int fm = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;// Remaining application memory
            int ml = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024; //The application can occupy the maximum memory
            int tm = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;//All memory
            StringBuffer sb = new StringBuffer();
            sb.append("systemInfo:");
            sb.append("freeMemory:");
            sb.append(fm);
            sb.append("M:");
            sb.append("maxMemory:");
            sb.append(ml);
            sb.append("M:");
            sb.append("totalMemory:");
            sb.append(tm);
            sb.append("M.");
            Log.d("LogUtil", sb.toString());
            storeLog("LogUtil", sb.toString());
        }
    }

    /**
     * d
     * @param strModule module where the log is located
     * @param strErrMsg log msg
     */
    public static void d(String strModule, String strErrMsg) {
        if (DEBUG) {
            Log.d(strModule, strErrMsg);
            if(SAVE_TO_SD)
            {
                storeLog(strModule, strErrMsg);
            }
        }
    }

    /**
     * e
     * @param strModule module where the log is located
     * @param strErrMsg log msg
     */
    public static void e(String strModule, String strErrMsg) {
        if (DEBUG_ERROR) {
            Log.e(strModule, strErrMsg);
            if(SAVE_TO_SD)
            {
                storeLog(strModule, strErrMsg);
            }
        }
    }

    /**
     * e
     * @param strModule module where the log is located
     * @param strErrMsg log msg
     */
    public static void e(String strModule, String strErrMsg, Exception e) {
        if (DEBUG_ERROR) {
            Log.e(strModule, strErrMsg, e);
            if(SAVE_TO_SD)
            {
                // The exception goes only to logcat; the file gets the message without a stack
                // trace.
                storeLog(strModule, strErrMsg);
            }
        }
    }

    /**
     * i
     * @param strModule module where the log is located
     * @param strErrMsg log msg
     */
    public static void i(String strModule, String strErrMsg) {
        if (DEBUG) {
            Log.i(strModule, strErrMsg);
            if(SAVE_TO_SD)
            {
                storeLog(strModule, strErrMsg);
            }
        }
    }

    /**
     * v
     * @param strModule module where the log is located
     * @param strErrMsg log msg
     */
    public static void v(String strModule, String strErrMsg) {
        if (DEBUG) {
            Log.v(strModule, strErrMsg);
            if(SAVE_TO_SD)
            {
                storeLog(strModule, strErrMsg);
            }
        }
    }

    /**
     * w
     * @param strModule module where the log is located
     * @param strErrMsg log msg
     */
    public static void w(String strModule, String strErrMsg) {
        if (DEBUG) {
            Log.w(strModule, strErrMsg);
            if(SAVE_TO_SD)
            {
                storeLog(strModule, strErrMsg);
            }
        }
    }

    /**
     * wr
     * @param strModule module where the log is located
     * @param strErrMsg log msg
     */
    public static void wr(String strModule, String strErrMsg) {
        if (DEBUG) {
            Log.w(strModule, strErrMsg);
            // Unlike w, this ignores SAVE_TO_SD.
            storeLog(strModule, strErrMsg);
        }
    }

    public static boolean isDebuggable()
    {
        return DEBUG;
    }
}
