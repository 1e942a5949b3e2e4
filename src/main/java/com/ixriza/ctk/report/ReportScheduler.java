/*
 * Runs the periodic upload of stored and cached events and gives one entry point per kind of
 * event. init creates the store and client reporters and a single-thread executor, queues a
 * one-off flush of stored events, and registers with ReportTimer. Each timer tick then calls
 * runTask, which replaces any pending report task with a new one on that same thread. The report
 * methods at the bottom each hand their params to a newly made reporter object.
 */
package com.ixriza.ctk.report;

import android.content.Context;

import com.ixriza.ctk.http.report.ActivateReporter;
import com.ixriza.ctk.http.report.ChannelReporter;
import com.ixriza.ctk.http.report.ClientReporter;
import com.ixriza.ctk.http.report.ErrorStage;
import com.ixriza.ctk.http.report.EventReporter;
import com.ixriza.ctk.http.report.GuideStage;
import com.ixriza.ctk.http.report.LaunchStage;
import com.ixriza.ctk.http.report.LoginStage;
import com.ixriza.ctk.http.report.OnlineStage;
import com.ixriza.ctk.http.report.ReportChain;
import com.ixriza.ctk.http.report.SdkStage;
import com.ixriza.ctk.http.report.StartupStage;
import com.ixriza.ctk.http.report.StoreReporter;
import com.ixriza.ctk.model.DeviceModel;
import com.ixriza.ctk.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ReportScheduler implements ReportTimer.ScheduledTask {

    private static final String TAG = Logger.PREFIX + ReportScheduler.class.getSimpleName();
    /**
     * A single thread means the startup flush and every periodic task run one at a time, in
     * submission order.
     */
    private ExecutorService executor;
    private Future<Void> reportFuture;

    private StoreReporter dbEventReporter;
    private ClientReporter dbClientReporter;

    private ReportChain clientReporter;

    /**
     * A one-time flush of events left in storage, queued ahead of any periodic task.
     */
    private void initReporters() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "curret Thread Name = " + Thread.currentThread().getName());
                if (dbEventReporter != null) {
                    Logger.info(TAG, "initReportDBEvent");
                    dbEventReporter.reportStoredSync();
                }
                if (dbClientReporter != null) {
                    Logger.info(TAG, "initReportDBClientEvent");
                    dbClientReporter.syncClientEvents();
                }
            }
        });
    }

    /**
     * The interrupt flag is checked only once, before any reporter runs, so a cancel arriving
     * later stops the run only if the reporters themselves react to interruption. Exceptions are
     * logged, and the task still returns normally.
     */
    private class ReportTask implements Callable<Void> {
        @Override
        public Void call() {
            Logger.info(TAG, "启动间隔上报，当前执行线程为：" + Thread.currentThread().getName());
            try {
                if (Thread.currentThread().isInterrupted()) {
                    Logger.info(TAG, "间隔上报被中断");
                    return null;
                }
                if (dbEventReporter != null) {
                    dbEventReporter.reportStoredSync();
                }
                if (dbClientReporter != null) {
                    dbClientReporter.syncClientEvents();
                }
                // Created lazily and set back to null by cancel, so the run after a stop builds a
                // fresh chain.
                if (clientReporter == null) {
                    clientReporter = new ReportChain();
                }
                clientReporter.reportCachedEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info(TAG, "间隔上报完毕");
            return null;
        }
    }

    private ReportScheduler() {
    }

    private static class InstanceHolder {
        private static final ReportScheduler instance = new ReportScheduler();
    }

    public static ReportScheduler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Must run before the first tick, because runTask uses the executor created here.
     */
    public void init(Context context) {
        dbEventReporter = new StoreReporter();
        dbClientReporter = new ClientReporter();
        DeviceModel.getInstance().init(context);
        executor = Executors.newSingleThreadExecutor();
        initReporters();
        ReportTimer.getInstance().addTask(this);
    }

    @Override
    public void runTask() {
        if (reportFuture != null) {
            // 若上一次反复上报还未结束，就取消，重新开始
            reportFuture.cancel(true);
        }
        reportFuture = executor.submit(new ReportTask());
    }

    @Override
    public void cancel() {
        if (reportFuture != null) {
            reportFuture.cancel(true);
        }
        clientReporter = null;
    }

    // 以下是上报系统事件的统一出口
    public void reportPlainEvent(Map<String, Object> params) {
        (new ActivateReporter()).report(params);
    }

    /**
     * Like the method above and those below, this builds a new reporter for each call and passes
     * the map on unchanged; nothing is kept between calls here.
     */
    public void reportDeviceEvent(Map<String, Object> params) {
        (new ChannelReporter()).report(params);
    }

    public void reportAppEvent(Map<String, Object> params) {
        (new SdkStage()).report(params);
    }

    public void reportStartupEvent(Map<String, Object> params) {
        (new StartupStage()).report(params);
    }

    public void reportPageEvent(Map<String, Object> params) {
        (new OnlineStage()).report(params);
    }

    public void reportCustomEvent(Map<String, Object> params) {
        (new LaunchStage()).report(params);
    }

    public void reportErrorEvent(Map<String, Object> params) {
        (new GuideStage()).report(params);
    }

    public void reportNetworkEvent(Map<String, Object> params) {
        (new ErrorStage()).report(params);
    }

    public void reportExitEvent(Map<String, Object> params) {
        (new LoginStage()).report(params);
    }

    /**
     * Wraps the two strings under "from_what" and "reason" and sends them as the "client_ctkError"
     * event; any exception is caught, so reporting an error never throws to the caller.
     */
    public void reportClientError(String from, String e) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("from_what", from);
            params.put("reason", e);
            (new EventReporter()).report("client_ctkError", params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reportEvent(String eventId, Map<String, Object> params) {
        (new StoreReporter()).report(eventId, params);
    }

    /**
     * Queues the event with a new ClientReporter, to be sent later through syncClientEvents.
     */
    public void reportClientEvent(String eventId, Map<String, Object> params) {
        (new ClientReporter()).addClientEvent(eventId, params);
    }

}
