package com.ixriza.picture.lib.entity;

/**
 * One picture or video on the device, as the selector lists and returns it.
 */
public class LocalMedia {

    /** The content Uri on Android 10 and later, else the file path. */
    private String path;
    /** The file path (MediaStore's DATA column). */
    private String realPath;
    private String compressPath;
    private String androidQToPath;
    private String cutPath;
    private String mimeType;
    private long duration;
    private int chooseModel;
    private boolean compressed;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public void setAndroidQToPath(String androidQToPath) {
        this.androidQToPath = androidQToPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setChooseModel(int chooseModel) {
        this.chooseModel = chooseModel;
    }

    /** Whether compressPath is a compressed copy. */
    public boolean isCompressed() {
        return compressed;
    }

    /** Whether the media was cropped. */
    public boolean isCut() {
        return cutPath != null;
    }

    /** The cropped copy's path, null when it was not cropped. */
    public String getCutPath() {
        return cutPath;
    }

    /** Whether the original picture was asked for; this selector has no such choice. */
    public boolean isOriginal() {
        return false;
    }

    /** The original picture's path; none, as this selector has no such choice. */
    public String getOriginalPath() {
        return null;
    }

    /** On Android 10 and later, the path of a copy in the app's own files that it can read. */
    public String getAndroidQToPath() {
        return androidQToPath;
    }

    /** The kind (MediaTypeConfig) the media is of. */
    public int getChooseModel() {
        return chooseModel;
    }

    /** Duration in milliseconds, 0 for a picture. */
    public long getDuration() {
        return duration;
    }
}
