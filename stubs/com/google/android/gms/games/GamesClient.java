package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' games client (see {@link Games}): fails with the service missing.
 */
public class GamesClient {

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View gamesContentView) {
        return ServiceMissing.task();
    }
}
