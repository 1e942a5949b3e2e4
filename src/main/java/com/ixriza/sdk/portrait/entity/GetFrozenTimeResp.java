/*
 * Plain mutable holder for three int values, each zero until its setter runs, with getters,
 * setters and a toString for logging.
 */
package com.ixriza.sdk.portrait.entity;

public class GetFrozenTimeResp {

    private int frozenTimes;
    private int status;
    private int uploadTime;

    public int getFrozenTimes() {
        return frozenTimes;
    }

    public int getStatus() {
        return status;
    }

    public int getUploadTime() {
        return uploadTime;
    }


    public void setFrozenTimes(int frozenTimes) {
        this.frozenTimes = frozenTimes;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUploadTime(int uploadTime) {
        this.uploadTime = uploadTime;
    }


    @Override
    public String toString() {
        // The printed order is status, uploadTime, frozenTimes, which differs from the field
        // order, so don't match log output by position.
        return "GetFrozenTimeResp{" +
                "status=" + status +
                ", uploadTime=" + uploadTime +
                ", frozenTimes=" + frozenTimes +
                '}';
    }

}
