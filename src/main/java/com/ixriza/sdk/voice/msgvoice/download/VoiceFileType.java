/*
 * Registers each supported download file type with its numeric code and the helper that handles
 * it. getFileTypeHelper turns a stored code back into that helper.
 */
package com.ixriza.sdk.voice.msgvoice.download;

public enum VoiceFileType {
    Voice(1, new VoiceFileHelper());

    private int mType;
    private AbstractFileTypeHelper mHelper;

    VoiceFileType(int type, AbstractFileTypeHelper helper) {
        mType = type;
        mHelper = helper;
    }

    public int getType() {
        return mType;
    }

    public AbstractFileTypeHelper getHelper() {
        return mHelper;
    }

    /**
     * Linear scan over the constants. Code 1 returns the Voice helper; any other code, such as 2,
     * returns null.
     */
    public static AbstractFileTypeHelper getFileTypeHelper(int fileType) {
        for (VoiceFileType temp : values()) {
            if (temp.getType() == fileType) {
                return temp.getHelper();
            }
        }
        return null;
    }
}
