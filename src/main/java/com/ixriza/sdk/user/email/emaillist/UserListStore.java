/*
 * Persists the recent email accounts as a JSON array through EmailManager, ordered newest-first by
 * login time. recordLogin loads the list, stamps or adds the account, and hands it to
 * saveUserList, which trims any list of more than five entries to the five most recent before
 * writing.
 */
package com.ixriza.sdk.user.email.emaillist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.email.EmailManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserListStore {

    /**
     * Returns null when nothing is stored, and also when reading or parsing fails, with the
     * failure logged. Callers must handle null.
     */
    public static List<UserListInfo> loadUserList() {
        try {
            String jsonStr = EmailManager.getInstance().getEmailListInfo();
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            Gson gson = new Gson();
            List<UserListInfo> list = gson.fromJson(jsonStr, new com.google.gson.reflect.TypeToken<List<UserListInfo>>() {
            }.getType());
            Collections.sort(list, new LoginTimeComparator());
            return list;
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        return null;
    }

    public static void saveUserList(List<UserListInfo> userList) {
        // Trimming sorts first so the oldest entries drop off; with six entries at times 10 to 60,
        // the one at 10 is discarded. Lists of five or fewer are written as given, without
        // sorting.
        if (userList != null && userList.size() > 5) {
            Collections.sort(userList, new LoginTimeComparator());
            userList = userList.subList(0, 5);
        }
        Gson gson = new Gson();
        String jsonStr = gson.toJson(userList);
        EmailManager.getInstance().saveEmailList(jsonStr);

    }

    public static void recordLogin(String email, String userId) {
        List<UserListInfo> userList = loadUserList();
        if (userList == null) {
            userList = new ArrayList<>();
        }

        // Accounts are matched by name against the email. A match only gets a new login time and
        // keeps its stored user id.
        boolean existed = false;
        for (UserListInfo userListInfo : userList) {
            boolean nameEquals;
            nameEquals = userListInfo != null && userListInfo.getName().equals(email);
            if (nameEquals) {
                existed = true;
                userListInfo.setLogintime(System.currentTimeMillis());
                break;
            }
        }

        if (!existed) {
            UserListInfo userInfo = new UserListInfo();
            userInfo.setName(email);
            userInfo.setUserid(userId);
            userInfo.setLogintime(System.currentTimeMillis());
            userList.add(userInfo);
        }

        saveUserList(userList);
    }

    private static class LoginTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareLoginTime((UserListInfo) o1, (UserListInfo) o2);
        }

        /**
         * A later login time sorts first.
         */
        public int compareLoginTime(UserListInfo user1, UserListInfo user2) {
            if (user1.getLogintime() > user2.getLogintime()) {
                return -1;
            } else {
                return 1;
            }
        }

    }
}
