/*
 * A tagged logger that does nothing unless the static DEBUG flag is on. When enabled, each call
 * formats the message, appends a line of timestamp, tag and message to a log file in a folder on
 * external storage, and also writes it to logcat. A static lock serializes calls across all
 * instances so lines from different tags do not interleave in the file.
 */
package org.calretro.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Date;

public class Log {

    public static boolean DEBUG = false;

    public static String FilesDir;

    private static Object m_sLock;
    private String tag;

    public Log(String tag) {
        this.tag = tag;

        if (m_sLock == null) {
            m_sLock = new Object();
        }

        // The log folder is created only if DEBUG is already on when the logger is constructed.
        if (DEBUG) {
            new File(Environment.getExternalStorageDirectory() + "/perfect/").mkdir();
        }
    }

    public void log(String format, Object... args) {
        synchronized (m_sLock) {
            if (DEBUG) {
                String message = String.format(format, args);

                try {
                    // A failed file write is printed to stderr and the message still goes to
                    // logcat.
                    internalLog(tag, message);
                } catch (Exception ex) {
                    System.err.println(ex);
                }

                android.util.Log.d(tag, message);
            }
        }
    }

    public void logException(Exception ex) {
        // The message is logged only when DEBUG is on, but the stack trace is printed either way.
        log("Error: %s", ex.getMessage());
        ex.printStackTrace();
    }

    protected void internalLog(final String tag, final String message) throws Exception {
        Date dt = new Date();
        String timeStamp = new Timestamp(dt.getTime()).toString();

        String outFile = Environment.getExternalStorageDirectory() + "/perfect/log.log";

        // The file is opened in append mode and closed after each line, so nothing is buffered
        // between calls; fields are separated by two tabs.
        PrintStream out = new PrintStream(new FileOutputStream(outFile, true));
        out.println(String.format("[%s]\t\t[%s]\t\t%s", timeStamp, tag, message));
        out.close();
    }

}
