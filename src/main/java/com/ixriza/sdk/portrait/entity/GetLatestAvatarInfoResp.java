package com.ixriza.sdk.portrait.entity;

/**
 * Response model for avatar/getLatestAvatarInfo: the review status and upload time of the
 * player's latest avatar. Fields that are never set read as 0.
 */
public class GetLatestAvatarInfoResp {

    private int status;
    private int uploadTime;

    public int getStatus() {
        return status;
    }

    public int getUploadTime() {
        return uploadTime;
    }

    @Override
    public String toString() {
        return "GetLatestAvatarInfoResp{" +
                "status=" + status +
                ", uploadTime=" + uploadTime +
                '}';
    }
}
