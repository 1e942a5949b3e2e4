/*
 * Lazily created process-wide singleton holding one OAuthDialogListener, so code that opens the
 * login screen can leave a callback there for InstagramActivity to read; each setListener replaces
 * the previous listener.
 */
package com.ixriza.sdk.user.instagram;

class InsCallBackManager {

    private static volatile InsCallBackManager instance;

    public interface OAuthDialogListener {
        void onComplete(String access_token);
        void onError(String error);
    }

    public static InsCallBackManager getInstance(){

        if(instance == null){
            synchronized (InsCallBackManager.class){
                if(instance == null){
                    instance = new InsCallBackManager();
                }
            }
        }
        return instance;
    }

    private OAuthDialogListener listener;

    public OAuthDialogListener getListener() {
        return listener;
    }

    public void setListener(OAuthDialogListener listener) {
        this.listener = listener;
    }
}
