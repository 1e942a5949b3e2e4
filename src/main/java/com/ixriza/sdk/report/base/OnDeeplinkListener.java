/*
 * Callback that receives a deep link's query and its source as plain strings.
 */
package com.ixriza.sdk.report.base;

public interface OnDeeplinkListener {

    void onDeepLinkReceived(String deeplinkQuery, String deeplinkSource);

}
