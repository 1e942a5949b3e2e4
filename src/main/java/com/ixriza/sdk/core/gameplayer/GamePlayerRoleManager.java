package com.ixriza.sdk.core.gameplayer;

import android.content.Context;

/**
 * What the SDK keeps about the player's roles, in the "GamePlayerRole" preferences.
 */
public class GamePlayerRoleManager {

    private static final String PREFS_NAME = "GamePlayerRole";
    private static final String KEY_FIRST_CREATE_ROLE_GENDER = "firstCreateRoleGender";

    /**
     * The gender of the player's first created role, or -1 when it is not known.
     */
    public static int getFirstCreateRoleGender(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_FIRST_CREATE_ROLE_GENDER, -1);
    }
}
