/*
 * Holds the shared preferences-file name for user info.
 */
package com.garlanex.app.util.data;

public class UserInfoKeys {

    // userInfo
    public static final String PREF_NAME = "user_info";
}
