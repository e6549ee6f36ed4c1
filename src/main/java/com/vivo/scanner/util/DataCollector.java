/*
 * Queues analytics events onto a dedicated background thread, so reporting does not run on the
 * caller's thread. The singleton constructor binds the report SDK to the application, starts a
 * HandlerThread and posts an init message first. The looper handles messages in order, so
 * initialize() runs before any event queued later. traceEvent and singleEvent validate their
 * key-value parameters, pack them into the SDK's event objects and post them to that handler,
 * which dispatches by message code.
 */
package com.vivo.scanner.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.scanner.ScanApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报的类
 * 初始化 getInstance() 默认的构造方法
 * EventParam 参数类
 */
public class DataCollector {

    private static final String TAG = "VivoScan:VivoDataCollector";

    private static final int MSG_INIT_DATA_REPORT = 0;
    private static final int MSG_TRACE_IMMEDIATE_EVENT = 1;
    private static final int MSG_SINGLE_IMMEDIATE_EVENT = 2;

    /**
     * Inner, non-static handler so it can reach the enclosing instance's dataReport; it runs on
     * the collector's HandlerThread, not on the thread that posted the message.
     */
    class DataCollectorHandler extends Handler {

        DataCollectorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_DATA_REPORT:
                    DataCollector.this.dataReport.initialize();
                    break;
                case MSG_TRACE_IMMEDIATE_EVENT:
                    DataCollector.this.dataReport.onTraceImediateEvent((TraceEvent) msg.obj);
                    break;
                case MSG_SINGLE_IMMEDIATE_EVENT:
                    DataCollector.this.dataReport.onSingleImmediateEvent((SingleEvent) msg.obj);
                    break;
                default:
                    Logger.error(TAG, "unknown msg what of DataCollector"
                            + "Handler " + msg.what);
                    break;
            }
        }
    }

    private VivoDataReport dataReport;
    private Handler dataCollectorHandler;
    /**
     * init runs synchronously on whichever thread first calls getInstance, while initialize is
     * deferred to the background thread through the first queued message.
     */
    private DataCollector() {
        dataReport = VivoDataReport.getInstance();
        dataReport.init(ScanApplication.getInstance());
        HandlerThread handlerThread = new HandlerThread("vivo-data-collector");
        handlerThread.start();
        dataCollectorHandler = new DataCollectorHandler(handlerThread.getLooper());
        Message msg = dataCollectorHandler.obtainMessage(MSG_INIT_DATA_REPORT);
        msg.sendToTarget();
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * collector to other threads; only the first caller pays for construction inside the lock.
     */
    private static volatile DataCollector INSTANCE = null;

    public static DataCollector getInstance() {
        if (INSTANCE == null) {
            synchronized (DataCollector.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataCollector();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Rejects an empty id or no parameters, and drops the whole event if any parameter is null,
     * even after earlier ones were added; duplicate keys keep the last value. The debug string is
     * built only after the event has been queued.
     */
    public void traceEvent(String eventId, EventParam... eventParams) {
        if (TextUtils.isEmpty(eventId) || eventParams == null || eventParams.length == 0) {
            Logger.error(TAG, "onTraceEvent, eventId is empty or params is null");
            return;
        }

        Map<String, String> params = new HashMap<>();
        for (EventParam eventParam : eventParams) {
            if (eventParam == null) {
                Logger.error(TAG, "onTraceEvent, param is null");
                return;
            }
            params.put(eventParam.key, eventParam.value);
        }
        TraceEvent traceEvent = new TraceEvent(eventId, 2, params);
        Message msg = dataCollectorHandler.obtainMessage(MSG_TRACE_IMMEDIATE_EVENT, traceEvent);
        msg.sendToTarget();

        Logger.debug(TAG, "onTraceEvent " + eventId + " : " + buildParamString(eventParams));
    }


    /**
     * Same validation as traceEvent; the event carries the current wall-clock time in milliseconds
     * as a string, and the actual report happens later on the background thread.
     */
    public void singleEvent(String eventId, EventParam... eventParams) {
        if (TextUtils.isEmpty(eventId) || eventParams == null || eventParams.length == 0) {
            Logger.error(TAG, "onSingleEvent, eventId is empty or params is null");
            return;
        }

        Map<String, String> params = new HashMap<>();
        for (EventParam eventParam : eventParams) {
            if (eventParam == null) {
                Logger.error(TAG, "onSingleEvent, param is null");
                return;
            }
            params.put(eventParam.key, eventParam.value);
        }
        long currentTime = System.currentTimeMillis();
        SingleEvent singleEvent = new SingleEvent(eventId, String.valueOf(currentTime), "0", params);
        Message msg = dataCollectorHandler.obtainMessage(MSG_SINGLE_IMMEDIATE_EVENT, singleEvent);
        msg.sendToTarget();

        Logger.debug(TAG, "onSingleEvent " + eventId + " : " + buildParamString(eventParams));
    }

    /**
     * Joins parameters as key=value pairs separated by &, e.g. (a,1),(b,2) gives "a=1&b=2". An
     * empty array returns null, which the callers here never pass because they reject it first.
     */
    private String buildParamString(EventParam... eventParams) {
        StringBuilder stringBuilder = null;
        String finalResult = null;
        for (EventParam param : eventParams) {
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
                stringBuilder.append(param.key)
                        .append("=")
                        .append(param.value);
            } else {
                stringBuilder.append("&")
                        .append(param.key)
                        .append("=")
                        .append(param.value);
            }
        }

        if (stringBuilder != null) {
            finalResult = stringBuilder.toString();
        }
        return finalResult;
    }

    /**
     * 埋点参数封装类
     * 表示每一个参数 键值对
     */
    public static class EventParam {
        /**
         * Read directly by DataCollector, which as the enclosing class can access these private
         * fields; there are no getters.
         */
        private String key;
        private String value;

        public EventParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
