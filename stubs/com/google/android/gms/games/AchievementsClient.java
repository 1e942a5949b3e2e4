package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' achievements client (see {@link Games}): each call fails with the service
 * missing.
 */
public class AchievementsClient {

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return ServiceMissing.task();
    }

    public Task<Void> unlockImmediate(String id) {
        return ServiceMissing.task();
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return ServiceMissing.task();
    }
}
