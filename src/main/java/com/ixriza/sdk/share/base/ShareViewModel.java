package com.ixriza.sdk.share.base;

/**
 * How a share platform is shown to the player: its name (a string resource).
 */
public class ShareViewModel {
    private final int nameResId;

    public ShareViewModel(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }
}
