/*
 * Lazily cached lookup of the current user's UserInfo from ChatManager. The extra JSON is parsed
 * into gameExtra on each fetch.
 */
package com.ixriza.im.chat.user;

import com.google.gson.Gson;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.model.NullUserInfo;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;

public class UserInfoConfig {
    private UserInfo mUserInfo;
    private boolean isUserRefresh = true;

    public static UserInfoConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public UserInfo getUserInfo() {
        // The cache is used only after a completed fetch. A NullUserInfo result is refetched on
        // every call.
        if (!isUserRefresh && mUserInfo != null && !(mUserInfo instanceof NullUserInfo)) {
            return mUserInfo;
        }
        mUserInfo = updateUserInfo();
        try {
            // A parse failure is printed and the fetched info is still returned. A null result
            // from updateUserInfo also ends up here and is returned as null.
            mUserInfo.gameExtra = new Gson().fromJson(mUserInfo.extra, GameExtra.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        isUserRefresh = false;
        return mUserInfo;
    }

    public UserInfo updateUserInfo() {
        String userId = ChatManager.Instance().getUserId();
        UserInfo userInfo = ChatManager.Instance().getUserInfo(userId, true);
        // Setting the flag makes the next getUserInfo fetch again. getUserInfo clears the flag
        // after its own fetch.
        isUserRefresh = true;
        return userInfo;
    }


    private UserInfoConfig() {
    }

    private static final class SingletonHolder {
        private static final UserInfoConfig INSTANCE = new UserInfoConfig();
    }
}
