/*
 * Writes each report to its own file, named by the caller, in the app's files directory, and can
 * read it back or delete it. Fields become XML properties keyed by the field's enum name, so load
 * maps each key back with valueOf. Every method is synchronized on the store, so a save and a load
 * on one instance do not interleave.
 */
package com.kakao.adfit.common.diagnostics;

import android.content.Context;

import com.kakao.adfit.common.util.AdLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps crash reports as XML property files in the app's files directory.
 */
public final class CrashReportStore {
    private final File directory;

    public CrashReportStore(Context context) {
        directory = context.getFilesDir();
    }

    public synchronized void save(CrashReportData report, String name) {
        Properties properties = new Properties();
        for (Map.Entry<ReportField, String> entry : report.entrySet()) {
            // Properties refuses null values, so unset fields are left out and come back absent on
            // load.
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey().name(), entry.getValue());
            }
        }
        // An existing file of that name is overwritten.
        try (OutputStream out = new FileOutputStream(new File(directory, name))) {
            properties.storeToXML(out, null);
        } catch (IOException e) {
            AdLogger.error("Failed to save the crash report", e);
        }
    }

    /**
     * Returns null when no report is kept under name or it can't be read.
     */
    public synchronized CrashReportData load(String name) {
        File file = new File(directory, name);
        if (!file.exists()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.loadFromXML(in);
        } catch (IOException e) {
            AdLogger.error("Failed to load the crash report", e);
            return null;
        }
        CrashReportData report = new CrashReportData();
        for (String key : properties.stringPropertyNames()) {
            report.put(ReportField.valueOf(key), properties.getProperty(key));
        }
        return report;
    }

    public synchronized void delete(String name) {
        new File(directory, name).delete();
    }
}
