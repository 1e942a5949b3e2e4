/*
 * Client with one write operation: a(int) wraps the given int in an f0 task and submits it with
 * doWrite. The no-argument a() delegates with the value 19, which equals the public constant d, so
 * both calls return the Void task from doWrite.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public class l extends com.google.android.gms.internal.games.a3 {
    public static final int b = 2;
    public static final int c = 16;
    public static final int d = 19;
    public static final int e = 3;
    public static final int a = 1;

    l(@NonNull Activity activity, @NonNull Games.a_2 clientParams) {
        super(activity, clientParams);
    }

    l(@NonNull Context context, @NonNull Games.a_2 clientParams) {
        super(context, clientParams);
    }

    public Task<Void> a() {
        return a(19);
    }

    public Task<Void> a(int i) {
        return doWrite(new f0(this, i));
    }
}
