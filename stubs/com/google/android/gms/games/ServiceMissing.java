package com.google.android.gms.games;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Part of the Play Games stand-in: the answer of a client whose service is not installed, a task
 * failed with the API exception a GoogleApi gives when it cannot connect.
 */
final class ServiceMissing {

    private ServiceMissing() {
    }

    static <T> Task<T> task() {
        return Tasks.forException(new ApiException(
                new Status(new ConnectionResult(ConnectionResult.SERVICE_MISSING), "Play Games services are not installed")));
    }
}
