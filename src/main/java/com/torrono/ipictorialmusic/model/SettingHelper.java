/*
 * Wraps the private "settings" SharedPreferences file behind a process-wide singleton. init must
 * run first, since getInstance returns whatever init last stored and is null before that. init
 * keeps only the application context, so no activity is held. Every save uses apply, which updates
 * memory at once and writes to disk in the background, so a read right after a save sees the new
 * value.
 */
package com.torrono.ipictorialmusic.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.torrono.ipictorialmusic.models.response.UserResponseModel;

/**
 * The signed-in state, kept in SharedPreferences: the JWT, the logged-in flag and the last user
 * answer.
 */
public class SettingHelper {
    private static final String PREFS_NAME = "settings";
    private static SettingHelper instance;
    private final SharedPreferences prefs;

    private SettingHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // A later init replaces the instance, but both instances read the same preferences file.
        instance = new SettingHelper(context.getApplicationContext());
    }

    public static SettingHelper getInstance() {
        return instance;
    }

    public void saveJwtToken(String token) {
        prefs.edit().putString("jwt", token).apply();
    }

    public String getJwtToken() {
        // Null until a token is saved, and ApiClient's interceptor then sends no Authorization
        // header.
        return prefs.getString("jwt", null);
    }

    public void saveIsLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public boolean getIsLoggedIn() {
        // Defaults to false when nothing was ever saved.
        return prefs.getBoolean("logged_in", false);
    }

    public void saveUserResponseModel(UserResponseModel user) {
        // The whole user model is stored as one Gson JSON string under "user", replacing any
        // earlier one.
        prefs.edit().putString("user", new Gson().toJson(user)).apply();
    }
}
