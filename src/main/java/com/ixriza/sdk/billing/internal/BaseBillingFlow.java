/*
 * Runs purchases and a background restore (replenishment) worker for one billing backend, leaving
 * product queries, restore and consume flow creation and the actual purchase to subclasses. The
 * single-slot restoreQueue holds the restore flow being processed. processRestore peeks that flow
 * and runs it, waits on restoreCondition until processNext signals that validation has finished,
 * then removes it. notifyRestore wakes a worker parked on an empty queue. init must run before
 * purchase or subscribe, because both of them use purchaseCallback.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.repository.PayCacheRepository;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * 支付/补单流程
 *
 */

abstract class BaseBillingFlow<T> implements Loading {
    private WeakReference<Activity> activityRef;//Activity弱引用
    protected PurchaseCallbackProxy purchaseCallback;
    /**
     * Capacity 1: the head stays in the queue while it runs and is polled only afterwards, so at
     * most one restore flow is pending or active at a time.
     */
    BlockingQueue<BaseRestoreFlow<T>> restoreQueue = new LinkedBlockingQueue<>(1);
    private Lock lock = new ReentrantLock();
    private Condition emptyCondition = lock.newCondition();
    private Condition restoreCondition = lock.newCondition();
    private SimpleProgressDialogHelper mSimpleProgressHelper;

    public BaseBillingFlow(){
        mSimpleProgressHelper = new SimpleProgressDialogHelper();
        // The restore loop starts here on the IO pool, before init has supplied an activity or a
        // callback.
        startLoop();
    }

    //added data
    final void notifyRestore() {
        lock.lock();
        try{
            emptyCondition.signalAll();
            LogUtil.e("队列不为空，唤醒补单处理线程：" + restoreQueue.size());
        }finally {
            lock.unlock();
        }
    }

    //核心：队列取出工作任务并执行
    final void processRestore() throws InterruptedException {
        // Holding the lock while execute runs means processNext, which also takes the lock, can
        // only signal once this thread is inside await, so the wake-up cannot be missed.
        lock.lock();
        try {
            BaseRestoreFlow<T> work = restoreQueue.peek();
            LogUtil.e("补单队列开始执行:" + restoreQueue.size());
            if (work == null) {
                // Returns after waking instead of looping, so the caller must call processRestore
                // again to pick up the new work.
                emptyCondition.await();
                return;
            }
            if (work.execute()) {
                LogUtil.e("等待补单流程完成。。。" + restoreQueue.size());
                // Waits only when execute found purchases; with none, no validation task ends in
                // processNext, so awaiting would not be released.
                restoreCondition.await();
            } else {
                // No pending purchases were found, so the locally cached orders are reported
                // instead.
                reportCache();
            }
            restoreQueue.poll();
            LogUtil.e("补单流程完成。。。" + restoreQueue.size());
        } finally {
            lock.unlock();
        }
    }

    private void reportCache(){
        PayCacheRepository.getInstance().reportUnconsumedOrders();
    }

    //子线程启动工作任务，线程池执行runable
    private void startLoop() {
        ThreadPool.ioScheduler().execute(new RestoreLoop(this));
    }

    abstract void requestSubscriptionList(List<String> productIds, IxriZaPayment.ProductCallback productCallback);

    abstract void requestProductList(List<String> productIds, IxriZaPayment.ProductCallback productCallback);

    abstract BaseRestoreFlow<T> createRestoreFlow(PayInfo autoConsumePayInfo, boolean fromPlay);

    abstract BaseConsumeFlow<T> createConsumeFlow();

    BillingValidateFlow<T> createValidateFlow(BaseRestoreFlow<T> restoreFlow) {
        return new BillingValidateFlow<>(this, restoreFlow);
    }

    protected void deleteCache(String orderId){
        PayCacheRepository.getInstance().remove(orderId);
    }

    void doRestoreTransaction() {
        Thread restoreThread = ThreadPool.newNamedThread("restoreThread", new RestoreEnqueueTask(this));
        restoreThread.start();
    }

    protected void init(Activity activity, PurchaseCallbackProxy purchaseCallback) {
        this.activityRef = new WeakReference<>(activity);
        this.purchaseCallback = purchaseCallback;
    }

    /**
     * Called by BillingValidateFlow after its last validation task completes, releasing the worker
     * parked in processRestore.
     */
    void processNext() {
        lock.lock();
        try{
            restoreCondition.signalAll();
        }catch (Exception e) {
        }finally {
            lock.unlock();
        }
    }

    @Override
    public void showDialog(){
    }

    @Override
    public void hideDialog(){
    }

    protected void saveCache(String orderId, String payCacheInfo){
        PayCacheRepository.getInstance().save(orderId, payCacheInfo);
    }

    /**
     * Same checks as purchase: a null pay info or an empty product id completes with code 1 and
     * makes no purchase; otherwise the current user id is stamped before doPurchase.
     */
    protected void subscribe(PayInfo payInfo) {
        if (payInfo == null || TextUtils.isEmpty(payInfo.getProductId())) {
            purchaseCallback.onComplete(1);
        } else {
            showDialog();
            payInfo.setUserId(AccountProvider.getUserId());
            doPurchase(payInfo);
        }
    }

    void submitRestoreFlow(BaseRestoreFlow<T> restoreFlow) {
        ThreadPool.ioScheduler().execute(new RestoreFlowTask(this, restoreFlow));
    }
    void purchase(PayInfo payInfo) {
        if (payInfo == null || TextUtils.isEmpty(payInfo.getProductId())) {
            purchaseCallback.onComplete(1);
        } else {
            showDialog();
            payInfo.setUserId(AccountProvider.getUserId());
            doPurchase(payInfo);
        }
    }

    protected abstract void doPurchase(PayInfo payInfo);

    protected abstract void getSubscriptionStatus(String orderId);

    protected abstract String getPaySdkVersion();
}
