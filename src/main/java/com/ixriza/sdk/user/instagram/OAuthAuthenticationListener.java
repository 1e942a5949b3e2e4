/*
 * Receives the access token when Instagram authorization succeeds, or an error message.
 */
package com.ixriza.sdk.user.instagram;

public interface OAuthAuthenticationListener {

    void onSuccess(String token);

    void onFail(String error);
}
