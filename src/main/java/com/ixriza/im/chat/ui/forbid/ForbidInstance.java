/*
 * Holds one process-wide forbid status and tells registered listeners when it changes.
 * updateForbid asks GetForbidApi for the status, and a successful result goes through
 * UIUtils.postTaskSafely to setForbid. setForbid stores the value and calls updateForbidUI on
 * every listener. isForbid treats any nonzero status as forbidden. getOnlyOnceForbid issues the
 * request only on its first call, until resetForbid clears the flag. A failed request leaves the
 * stored status unchanged.
 */
package com.ixriza.im.chat.ui.forbid;

import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.GetForbidApi;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.util.ArrayList;
import java.util.List;

public class ForbidInstance {
    /**
     * notif iterates this ArrayList, so a listener must not add or remove listeners from inside
     * updateForbidUI.
     */
    private List<IForbidListener> mForbidListeners;

    private ForbidInstance(){
        mForbidListeners = new ArrayList<>();
    }

    /**
     * Starts at 0, so isForbid returns false until a successful fetch stores another value.
     */
    private int status;

    private boolean isOnlyOnceForbid = false;

    public void getOnlyOnceForbid() {
        // The flag is set as soon as the request is issued, not on success, so a failed fetch is
        // not retried until resetForbid is called.
        if(!isOnlyOnceForbid){
            ForbidInstance.getInstance().updateForbid();
            isOnlyOnceForbid = true;
        }
    }

    public void resetForbid() {
        isOnlyOnceForbid = false;
    }

    public static ForbidInstance getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Class initialization of this holder creates the instance once, on the first getInstance
     * call.
     */
    private static final class SingletonHolder {
        private static final ForbidInstance INSTANCE = new ForbidInstance();
    }


    public void setForbid(int result) {
        status = result;
        notif();
    }

    public boolean isForbid() {
        // For example, a result of 0 gives false, and 1 or -1 gives true.
        return status != 0;
    }

    private void notif() {
        for (IForbidListener listener : mForbidListeners) {
            listener.updateForbidUI();
        }
    }

    public void addForbidListener(IForbidListener listener) {
        mForbidListeners.add(listener);
    }

    public void removeForbidListener(IForbidListener listener) {
        mForbidListeners.remove(listener);
    }

    public void updateForbid() {
        GetForbidApi.getForbid(ChatManager.getgContext(), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // setForbid, and with it every listener callback, runs in the task posted through
                // postTaskSafely rather than directly in the network callback.
                UIUtils.postTaskSafely(() -> setForbid(result));

            }

            @Override
            public void onFailure(String key, String errorMsg) {

            }

            @Override
            public void onServerFailure(String key, String msg) {

            }
        });

        if(IMLogUtil.DEBUG){
            String m = "status=" + status;

        }
    }

    public interface IForbidListener {
        void updateForbidUI();
    }
}
