/*
 * Keeps one process-wide crash reporter that, once init gets a non-null Context, opens a session
 * log and a file store and starts CrashHandler. Each submit call either saves or uploads. With no
 * active connection it saves the given report to crash_info.xml. With a connection it sends the
 * given report or, if none was given, the one saved earlier, deleting that file first. Uploads run
 * on an AsyncTask thread and go through AdRequestQueue as a form POST, and an upload error writes
 * the report back to the file for a later submit. init must come before store, submit and
 * clearStored, since context and crashStore stay null until then.
 */
package com.kakao.adfit.common.diagnostics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;

import com.kakao.adfit.common.network.RequestError;
import com.kakao.adfit.common.network.request.SimpleRequest;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CrashReporter {
    /**
     * Shared instance, used by getInstance and by the upload callbacks, which call store through
     * it.
     */
    public static final CrashReporter INSTANCE = new CrashReporter();
    public boolean initialized = false;          // 초기화 여부
    public boolean enabled = false;              // 리포트 사용 여부
    public Context context;
    public SessionLog sessionLog = null;
    public CrashReportStore crashStore = null;

    // 장애 리포트 저장 파일명
    public static final String CRASH_INFO_FILE = "crash_info.xml";
    // 리포트 전송 서비스의 URL
    public static final String REPORT_URL = "https://report.example/api/put/YOUR_APP_ID";

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once: a call after a successful init returns early. A null context leaves the reporter
     * uninitialized, so a later call can still succeed. The session time is taken at this moment
     * and handed to SessionLog.
     */
    public void init(Context context) {
        // 이미 초기화드어 있는 경우, 아무것 작업도 하지 않음
        if (initialized) {
            return;
        }

        if (context == null) {
            return;
        }
        this.context = context;
        Time sessionTime = new Time();
        sessionTime.setToNow();
        sessionLog = new SessionLog(this.context, sessionTime);
        crashStore = new CrashReportStore(this.context);
        CrashHandler.INSTANCE.start(this.context);
        // Set only after every constructor above and CrashHandler.start have returned, so if one
        // of them throws, initialized stays false.
        initialized = true;
    }

    // 초기화된 경우에만 CrashHandler를 중지한다.
    public void stop() {
        if (!initialized) {
            return;
        }
        // initialized is left true, so calling init after stop returns early and does not restart
        // the handler.
        CrashHandler.INSTANCE.stop(context);
    }

    /**
     * In this class only isEnabled reads enabled, so setting it does not change what store or
     * submit do.
     */
    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void store(CrashReportData report) {
        // 장애 리포트 저장 파일에 데이터 저장
        if (report.get(ReportField.SERVICE) != null) {
            crashStore.save(report, CRASH_INFO_FILE);
        }
    }

    public void submit(CrashReportData report) {
        CrashReportData sendReport = report;

        // Connectivity is checked on the calling thread on each call, and a null NetworkInfo,
        // meaning no active network, is handled like a disconnected one.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info == null) || (!info.isConnected())) {
            // 네트워크가 연결되지 않은 경우, 리포트 데이터가 있다면 파일에 저장한다.
            if (sendReport != null) {
                INSTANCE.store(sendReport);
            }
        } else {
            // A null report with a connection means flush mode: the saved report is loaded and its
            // file deleted before the upload, and if the upload fails the error listener saves it
            // again.
            if (sendReport == null) {
                // 리포트 데이터 객체가 없다면 파일에 저장한 리포트 데이터 확인
                sendReport = crashStore.load(CRASH_INFO_FILE);
                if (sendReport == null) {
                    return;
                } else {
                    crashStore.delete(CRASH_INFO_FILE);
                }
            }

            // SERVICE 값이 세팅되지 않았다면 해당 데이터는 처리하지 않음
            if (sendReport.getValue(ReportField.SERVICE) == null) {
                return;
            }

            // Copied into a final local so the anonymous Runnable can capture it; the request is
            // queued from the background thread.
            final CrashReportData fReport = sendReport;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    postReport(fReport);
                }
            });
        }
    }

    public void clearStored() {
        crashStore.delete(CRASH_INFO_FILE);
    }

    /**
     * Builds a form POST whose body fields come from buildParams and whose headers carry the
     * library User-Agent, plus REFERER when the report has one. The error listener re-saves the
     * report, which store keeps only if SERVICE is set.
     */
    private void postReport(final CrashReportData reportCopy) {
        com.kakao.adfit.ads.AdRequestQueue.getInstance(INSTANCE.context).add(new SimpleRequest(
                1, // POST
                REPORT_URL,
                null,
                new com.kakao.adfit.common.network.HttpResponse.ErrorListener() {
                    @Override
                    public void onError(RequestError error) {
                        INSTANCE.store(reportCopy);
                    }
                }) {
            // Apply Header parameters here
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headerParams = new HashMap<String, String>();
                headerParams.put("User-Agent", buildUserAgent());
                headerParams.put("Content-Type", "application/x-www-form-urlencoded;");

                if (reportCopy.getValue(ReportField.REFERER) != null) {
                    headerParams.put("REFERER", reportCopy.getValue(ReportField.REFERER));
                }

                return headerParams;
            }

            @Override
            public Map<String, String> getParams() {
                return buildParams(reportCopy);
            }
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        });
    }

    public static HashMap toParams(EnumMap<ReportField, String> report) {
      return buildParams(report);
    }

    /**
     * Turns each entry into its lower-cased field name and value, with null values as empty
     * strings, and skips REFERER, which postReport sends as a header. Locale.ROOT keeps the names
     * the same on any device locale. Example: SERVICE mapped to null becomes the pair "service"
     * and "".
     */
    public static HashMap<String, String> buildParams(EnumMap<ReportField, String> report) {
      HashMap<String, String> params = new HashMap<>();
      for (Map.Entry<ReportField, String> e : report.entrySet()) {
        if(e.getKey() == ReportField.REFERER) {
            continue;
        }
        String key = e.getKey().toString().toLowerCase(Locale.ROOT);
        String value = e.getValue() == null ? "" : e.getValue();
        params.put(key, value);
      }
      return params;
    }

    public static String getUserAgent() {
        return buildUserAgent();
    }

    /**
     * Fills in the release string, then the default locale's language and country joined by a
     * hyphen, such as en-US; an empty country leaves a trailing hyphen, as in en-.
     */
    public static String buildUserAgent() {
        return String.format("MobileReportLibrary (Linux; U; Android %s; %s-%s)",
                Build.VERSION.RELEASE,
                Locale.getDefault().getLanguage(),
                Locale.getDefault().getCountry());
    }

    public SessionLog getSessionLog() {
        return sessionLog;
    }
}
