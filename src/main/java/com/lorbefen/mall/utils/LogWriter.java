/*
 * write opens the file in append mode, writes a separator line with the local time and then the
 * exception's stack trace, and closes the file. Each call stands alone, so entries pile up across
 * crashes.
 */
package com.lorbefen.mall.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends crash stack traces to the file "crash.log" in the app's files dir.
 */
public class LogWriter {

    public static final String FILE_NAME = "crash.log";

    private Context context;

    public LogWriter(Context context) {
        this.context = context;
    }

    public void write(Throwable ex) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        PrintWriter writer = null;
        try {
            // The true flag appends; if the file cannot be opened the error is only printed and
            // nothing reaches the caller.
            writer = new PrintWriter(new FileWriter(file, true));
            writer.println("---- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                // Closing also flushes the buffered text, and it runs in finally so the handle is
                // released whatever happens above.
                writer.close();
            }
        }
    }
}
