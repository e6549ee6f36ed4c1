package com.evrovan.onlinebase.datareport;

import android.content.Context;

import com.evrovan.onlinebase.net.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the engines' usage records. The code names no report server, so records are stored one a
 * line in a local file and handed to the debug log when the offline data is reported.
 */
public class DataReportEngine {
    private static final String TAG = "DataReport";
    private static final String FILE = "evrovan_data_report";
    private static DataReportEngine sInstance;
    private final File file;

    private DataReportEngine(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), FILE);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new DataReportEngine(context);
        }
    }

    public static DataReportEngine getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("please call init() at first");
        }
        return sInstance;
    }

    public void reportData(String data) {
        reportData(data, false);
    }

    /** Stores the record; an immediate one also goes to the log at once. */
    public synchronized void reportData(String data, boolean immediately) {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(data.replace('\n', ' ') + "\n");
        } catch (IOException e) {
            DebugLog.d(TAG, "store failed: " + e);
        }
        if (immediately) {
            DebugLog.d(TAG, data);
        }
    }

    /** Reports the stored records and clears the store. */
    public synchronized void reportOffLineData(Context context) {
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                DebugLog.d(TAG, line);
            }
        } catch (IOException e) {
            DebugLog.d(TAG, "read failed: " + e);
        }
        file.delete();
    }
}
