/*
 * Drives periodic reporting: one RxJava interval calls runTask on each registered task every
 * configured period. init registers for app background and network changes and tries to start at
 * once. start subscribes only when the timer is not running, the app is in the foreground and the
 * network is reachable. Going to the background or losing the network calls stop, which disposes
 * the interval and cancels every task, and the opposite changes call start again.
 */
package com.ixriza.ctk.report;

import android.content.Context;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.config.LogConfig;
import com.ixriza.ctk.network.ErrorFormatter;
import com.ixriza.ctk.util.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ReportTimer implements CTKLibrary.BackgroundStatusListener, CTKLibrary.NetworkStatusListener {

    private static final String TAG = Logger.PREFIX + ReportTimer.class.getSimpleName();

    private Context context;

    private CompositeDisposable disposables;

    /**
     * volatile because start and stop can be called from the UI thread and from listener
     * callbacks.
     */
    private volatile boolean running;

    /**
     * runTask is called on the interval's worker thread at each tick; cancel is called by stop.
     */
    public interface ScheduledTask {

        @WorkerThread
        void runTask();

        void cancel();
    }

    /**
     * Not synchronized; tick iterates it on the worker thread while addTask and removeTask may
     * change it.
     */
    private ArrayList<ScheduledTask> tasks = new ArrayList<>();

    private ReportTimer() {
    }

    private static class InstanceHolder {
        private static final ReportTimer instance = new ReportTimer();
    }

    public static ReportTimer getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        this.context = context;
        this.disposables = new CompositeDisposable();
        this.running = false;
        CTKLibrary.getInstance().registerAppBackgroundStatusListener(this);
        CTKLibrary.getInstance().registerAppNetworkStatusListener(this);
        start();
    }

    public void addTask(ScheduledTask task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    public void removeTask(ScheduledTask task) {
        tasks.remove(task);
    }

    /**
     * All three must hold: not already running, app in the foreground, and network reachable.
     */
    private boolean canStart() {
        return !running && !CTKLibrary.getInstance().isOnBackground() && ErrorFormatter.isNetworkAvailable(context);
    }

    @UiThread
    public synchronized void start() {
        Logger.info(TAG, "准备启动调度器");
        if (!canStart()) {
            Logger.info(TAG, "调度器不启动，原因是："
                    + (running ? "调度器已经在运行中了" : CTKLibrary.getInstance().isOnBackground() ? "应用在后台":"网络无法访问"));
            return;
        }
        final DisposableObserver<Object> observer = new DisposableObserver<Object>() {

            @Override
            public void onNext(Object o) {
                tick((Long)o);
            }

            public void tick(Long time) {
                Logger.info(TAG, "调度器开始执行第" + time + "次。当前执行的线程名是："
                        + Thread.currentThread().getName());
                for (final ScheduledTask task : tasks) {
                    task.runTask();
                }

            }

            @Override
            public void onError(Throwable t) {
                Logger.info(TAG, "调度器发生异常：\n" + t);
            }

            @Override
            public void onComplete() {
                Logger.info(TAG, "调度器结束");
            }

            @Override
            protected void onStart() {
                super.onStart();
                Logger.info(TAG, "调度器开始启动。当前启动的线程名是：" + Thread.currentThread().getName());
            }
        };

        Observable.interval(LogConfig.getInstance().getPeriod(), LogConfig.getInstance().getPeriod(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
        disposables.add(observer);
        running = true;
        Logger.info(TAG, "调度器启动成功");
    }


    @Override
    public void onBackgroundStatusChanged(boolean isBackground) {
        if (isBackground) {
            stop();
        } else {
            start();
        }
    }

    @Override
    public void onNetworkStatusChanged(boolean isAvailable) {
        if (isAvailable) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Clearing the disposables ends the interval, and resetting running lets a later start
     * subscribe again.
     */
    public synchronized void stop() {
        Logger.info(TAG, "调度器关闭");
        running = false;
        disposables.clear();
        for (ScheduledTask task : tasks) {
            task.cancel();
        }
    }
}
