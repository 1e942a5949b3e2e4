/*
 * Single-method callback interface whose onReload takes no arguments and returns nothing.
 */
package com.ixriza.sdk.user.base;

public interface OnSdkReloadListener {
	void onReload();
}
