/*
 * Data holder for one row of the download task table, with one field per column. Every field is a
 * boxed type, so a null field is stored as SQL NULL and read back as null. The DAO builds
 * instances through the full constructor, in column order, when reading rows, and reads them
 * through the getters when binding values for writes.
 */
package com.ixriza.sdk.voice.msgvoice.download;

/**
 * Entity mapped to table "DOWNLOAD_TASK_ENTITY".
 */
public class DownloadTaskEntity {

    /**
     * Primary key of the row. The DAO treats only a null iden as unset. The column is NOT NULL, so
     * an insert without an iden fails.
     */
    private String iden;
    /**
     * Type code looked up through VoiceFileType.getFileTypeHelper; code 1 is the voice type.
     */
    private Integer fileType;
    private String title;
    private String thumbPath;
    /**
     * Kept as text, not a number, so it is stored and returned unchanged.
     */
    private String fileSize;
    private String savePath;
    /**
     * Stored in a REAL column. The DAO widens it to double when binding and narrows it back to
     * float when reading.
     */
    private Float progress;
    /**
     * Counts stored in INTEGER columns, read back with getLong.
     */
    private Long curLength;
    private Long totalLength;
    private String downloadUrl;
    private String addition;

    /**
     * The DAO's fillEntity can populate an instance made this way.
     */
    public DownloadTaskEntity() {
    }

    public DownloadTaskEntity(String iden) {
        this.iden = iden;
    }

    /**
     * Parameter order is the column order 0 to 10, which createEntity relies on when it passes
     * cursor values positionally.
     */
    public DownloadTaskEntity(String iden, Integer fileType, String title, String thumbPath, String fileSize, String savePath, Float progress, Long curLength, Long totalLength, String downloadUrl, String addition) {
        this.iden = iden;
        this.fileType = fileType;
        this.title = title;
        this.thumbPath = thumbPath;
        this.fileSize = fileSize;
        this.savePath = savePath;
        this.progress = progress;
        this.curLength = curLength;
        this.totalLength = totalLength;
        this.downloadUrl = downloadUrl;
        this.addition = addition;
    }

    public String getIden() {
        return iden;
    }

    public void setIden(String iden) {
        this.iden = iden;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public Float getProgress() {
        return progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public Long getCurLength() {
        return curLength;
    }

    public void setCurLength(Long curLength) {
        this.curLength = curLength;
    }

    public Long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(Long totalLength) {
        this.totalLength = totalLength;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAddition() {
        return addition;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }

}
