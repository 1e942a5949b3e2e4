/*
 * Passes login lifecycle notifications to every registered IUserInstance in registration order.
 * The notify methods are package-private and are called by LoginManager, while registration is
 * public. The instance is built on first getInstance through a holder class.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInstanceManager {
    /**
     * A plain list with no removal method here, so registered instances stay for the life of the
     * process.
     */
    private List<IUserInstance> userInstanceList = new ArrayList<>();

    private UserInstanceManager() {

    }

    private static class SingletonHolder {
        private static final UserInstanceManager instance = new UserInstanceManager();
    }

    public static UserInstanceManager getInstance() {
        return SingletonHolder.instance;
    }

    void onBeforeLogin() {
        for (IUserInstance instance : userInstanceList) {
            instance.onBeforeLogin();
        }
    }

    void onRemoteLoginFailed() {
        for (IUserInstance instance : userInstanceList) {
            instance.onRemoteLoginFailed();
        }
    }

    void onRemoteLoginSuccess(AccountInfo account) {
        for (IUserInstance instance : userInstanceList) {
            instance.onRemoteLoginSuccess(account);
        }
    }

    void onRemoteVerifySessionIdFailed(String accountName) {
        for (IUserInstance instance : userInstanceList) {
            instance.onRemoteVerifySessionIdFailed(accountName);
        }
    }

    public void registerUserInstance(IUserInstance instance) {
        // Null is ignored, and duplicates are skipped by equals through contains, so an instance
        // registered twice is notified once.
        if (instance != null && !userInstanceList.contains(instance)) {
            userInstanceList.add(instance);
        }
    }
}
