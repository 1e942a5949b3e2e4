package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' video recording client (see {@link Games}): each call fails with the
 * service missing.
 */
public class VideosClient {

    VideosClient() {
    }

    public Task<CaptureState> getCaptureState() {
        return ServiceMissing.task();
    }

    public Task<Intent> getCaptureOverlayIntent() {
        return ServiceMissing.task();
    }
}
