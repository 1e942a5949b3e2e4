/*
 * Plain mutable holder for an avatar URL and three int values, with getters, setters and a
 * toString; the ints start at zero and the URL at null until set.
 */
package com.ixriza.sdk.portrait.entity;

public class SubmitAvatarResp  {

    private String avatarUrl;
    private int status;
    private int uploadTime;
    private int frozenTimes;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getFrozenTimes() {
        return frozenTimes;
    }

    public int getStatus() {
        return status;
    }

    public int getUploadTime() {
        return uploadTime;
    }



    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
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
        // avatarUrl is wrapped in single quotes, so a null URL prints as 'null' and an empty one
        // as ''; the three ints print bare.
        return "SubmitAvatarResp{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", status=" + status +
                ", uploadTime=" + uploadTime +
                ", frozenTimes=" + frozenTimes +
                '}';
    }
}
