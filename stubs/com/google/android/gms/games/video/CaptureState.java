package com.google.android.gms.games.video;

/**
 * Stand-in for Play Games' video capture state (see com.google.android.gms.games.Games). The
 * stand-in's VideosClient never reports one, as no capture can run without the service.
 */
public final class CaptureState {

    private boolean overlayVisible;
    private boolean capturing;

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
