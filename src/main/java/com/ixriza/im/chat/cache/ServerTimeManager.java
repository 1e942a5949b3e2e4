/*
 * Keeps the offset between the server clock and the device clock, and limits how often reports are
 * sent, using a stored last-report time and an interval in seconds. setDiffServerTime sets the
 * offset that getTimeStamp adds to device time. isCanReport compares the time since
 * setLastReportTime against getIntervalTime, which loads the interval lazily from SpManager.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

/**
 * 管理服务端时间和本地时区时间差值，然后设置与服务端时间相同
 */
public class ServerTimeManager {
    private static final String SP_KEY_LAST_TIME = "last_report_time";
    private static final String SP_KEY_INTERVAL_TIME = "interval_report_time";
    private long mReportIntervalTimeDefault;
    private long mReportIntervalTime;
    /**
     * Server time minus device time in ms; it is 0 until setDiffServerTime runs, so getTimeStamp
     * returns plain device time.
     */
    private long diffTime;

    private ServerTimeManager() {
        // 180 seconds. This is used when no interval is stored or a negative one is set.
        mReportIntervalTimeDefault = 3 * 60;//秒
        mReportIntervalTime = -1;
        diffTime = 0;

    }

    public static ServerTimeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private long getIntervalTime() {
        // -1 means not loaded yet; a stored negative value also falls back to the default.
        if (mReportIntervalTime < 0) {
            mReportIntervalTime = SpManager.getInstance().getLongValue(SP_KEY_INTERVAL_TIME);
            if (mReportIntervalTime < 0) {
                mReportIntervalTime = mReportIntervalTimeDefault;
            }
        }
        return mReportIntervalTime;
    }

    public long getTimeStamp() {
        long timeStamp = System.currentTimeMillis();
        String timeStampLog = "timeStamp=" + timeStamp;
        timeStamp = timeStamp + diffTime;
        final String diffTimeLog = "diffTime=" + diffTime;
        final String timeStampLogRes = "timeStamp=" + timeStamp;
        return timeStamp;

    }

    public boolean isCanReport() {
        try {
            // Example: last report at 1,000,000 ms and now 1,100,000 ms give 100 s, below the
            // default 180, so false. A missing stored time, or one that fails to parse, gives
            // true.
            String lastTimeStr = SpManager.getInstance().getValue(SP_KEY_LAST_TIME);
            if (TextUtils.isEmpty(lastTimeStr)) {
                return true;
            }

            long lastTime = Long.valueOf(lastTimeStr);
            long nowTime = System.currentTimeMillis();
            long tmpTime = nowTime - lastTime;
            long interval = tmpTime / 1000;
            if (interval < getIntervalTime()) {
                return false;
            } else {
                return true;
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setLastReportTime(long lastTime) {
        SpManager.getInstance().putStringApply(SP_KEY_LAST_TIME, String.valueOf(lastTime));
    }

    private static final class SingletonHolder {
        private static final ServerTimeManager INSTANCE = new ServerTimeManager();
    }

    public void setDiffServerTime(long serverTime) {
        // Example: server 1,000,500 ms against device 1,000,000 ms gives a diff of 500, so
        // getTimeStamp runs 500 ms ahead of the device. The stored copy is not read back here.
        final long diff = serverTime - System.currentTimeMillis();
        final String diignLog = "diff=" + diff;
        diffTime = diff;
        SpManager.getInstance().putLongApply("diff_server_time", diff);

    }

    public void setSaveReportIntervalTime(long time) {
        // The raw value is saved even when negative; memory holds the default instead, and
        // getIntervalTime applies the same fallback after a reload.
        mReportIntervalTime = time;
        if (mReportIntervalTime < 0) {
            mReportIntervalTime = mReportIntervalTimeDefault;
        }
        SpManager.getInstance().putLongApply(SP_KEY_INTERVAL_TIME, time);
    }

}
