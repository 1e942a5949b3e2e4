/*
 * Logout callback that starts a fresh Facebook login on the given activity, after the base class
 * has logged out and dispatched the change.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;

import com.facebook.GraphResponse;

class LoginAfterLogoutCallback extends FacebookApi.LogoutCallback {

	final FacebookApi facebookApi;
	final Activity activity;

	LoginAfterLogoutCallback(FacebookApi facebookApi, Activity activity)
	{
		// The qualified superclass call binds the inner LogoutCallback to this FacebookApi as its
		// enclosing instance.
		facebookApi.super();
		this.facebookApi = facebookApi;
		this.activity = activity;
	}

	@Override
	public void onCompleted(GraphResponse graphresponse)
	{
		super.onCompleted(graphresponse);
		facebookApi.startLogin(activity);
	}
}
