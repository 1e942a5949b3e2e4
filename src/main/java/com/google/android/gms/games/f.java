/*
 * Client whose methods each build a small operation object and submit it through the base class.
 * The two methods that take an int or a View go through doWrite and return Task<Void>. The five
 * no-argument methods go through doRead and yield a Bundle, a String, an Integer or an Intent.
 * Both constructors pass a Context or an Activity, with the options, straight to the base class.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

public class f extends com.google.android.gms.internal.games.a3 {
    f(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    f(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<Void> a(int i) {
        return doWrite(new g3(this, i));
    }

    public Task<Void> a(@NonNull View view) {
        return doWrite(new h3(this, view));
    }

    public Task<Bundle> a() {
        return doRead(new l3(this));
    }

    public Task<String> b() {
        return doRead(new j3(this));
    }

    /**
     * Callers must hold GET_ACCOUNTS, and the annotation lets lint flag calls made without it; the
     * i3 operation this submits reads a String from the client.
     */
    @RequiresPermission("android.permission.GET_ACCOUNTS")
    public Task<String> c() {
        return doRead(new i3(this));
    }

    @KeepForSdk
    public Task<Integer> d() {
        return doRead(new m3(this));
    }

    public Task<Intent> e() {
        return doRead(new k3(this));
    }
}
