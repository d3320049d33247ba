/*
 * Static logging helper. logException passes the message and then each stack frame to log one line
 * at a time. log has an empty body, so nothing is written.
 */
package de.prinomex.delayedlock.plugins.location2;

import java.io.FileWriter;
import java.util.Date;

public class ErrorLogger {

    private static FileWriter writer;
    private final static Date startTime = new Date();

    public static void logException(Throwable ex) {
        log(ex.getMessage());
        StackTraceElement[] ste = ex.getStackTrace();
        for (StackTraceElement s : ste) {
            log(s.toString());
        }
    }

    public static void log(String message) {
        // logging is disabled
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (writer != null) {
                writer.close();
            }
        } finally {
            super.finalize();
        }
    }
}
