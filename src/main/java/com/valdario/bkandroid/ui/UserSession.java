/*
 * Stores and reads the signed-in user's token and profile in the private SharedPreferences file
 * Reg, and sends the user to LoginActivity when no one is signed in or on logout.
 * createUserLoginSession writes every key together with the login flag, the getters read them back
 * with defaults of an empty string or 0, and logoutUser clears them all. The editor is created
 * once in the constructor and shared by the two writing methods.
 */
package com.valdario.bkandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class UserSession {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context _context;
    private int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREFER_NAME = "Reg";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ID = "id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_NOMOR_TELEPON = "nomor_telepon";
    private static final String KEY_ALAMAT = "alamat";
    private static final String KEY_ISGURUWALI = "isguruwali";


    public UserSession(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        // Reads elsewhere go through fresh getSharedPreferences calls with the same name and mode,
        // so they see what this editor commits.
        editor = pref.edit();
    }

    void createUserLoginSession(String token,int id, String username, String name, String email, String level, String nomor_telepon, String alamat, Integer isguruwali) {
        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putString(KEY_TOKEN, token);
        editor.putInt(KEY_ID, id);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_LEVEL, level);
        editor.putString(KEY_NOMOR_TELEPON, nomor_telepon);
        editor.putString(KEY_ALAMAT, alamat);
        // putInt unboxes isguruwali, so it must not be null.
        editor.putInt(KEY_ISGURUWALI, isguruwali);

        // commit writes synchronously before returning, so getters called right after login see
        // the new values.
        editor.commit();
    }

    /**
     * Returns true when it has started the login screen because no user is signed in, and false
     * when a user is signed in.
     */
    boolean checkLogin() {
        if (!this.isUserLoggedIn()) {
            Intent i = new Intent(_context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK allows starting an activity from a non-activity context such as the
            // application context; CLEAR_TOP removes the activities above an existing
            // LoginActivity in its task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
            return true;
        }
        return false;
    }

    public String getToken() {
        SharedPreferences prefs = this._context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        return prefs.getString(KEY_TOKEN, "");
    }

    public int getId() {
        SharedPreferences prefs = this._context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        return prefs.getInt(KEY_ID, 0);
    }

    public String getUsername() {
        SharedPreferences prefs = this._context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        return prefs.getString(KEY_USERNAME, "");
    }

    public String getName() {
        SharedPreferences prefs = this._context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        return prefs.getString(KEY_NAME, "");
    }

    public String getEmail() {
        SharedPreferences prefs = this._context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        return prefs.getString(KEY_EMAIL, "");
    }

    public String getLevel() {
        SharedPreferences prefs = this._context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        return prefs.getString(KEY_LEVEL, "");
    }

    public String getNomor_telepon() {
        SharedPreferences prefs = this._context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        return prefs.getString(KEY_NOMOR_TELEPON, "");
    }

    public String getAlamat() {
        SharedPreferences prefs = this._context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        return prefs.getString(KEY_ALAMAT, "");
    }

    public Integer getIsGuruWali() {
        SharedPreferences prefs = this._context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        return prefs.getInt(KEY_ISGURUWALI, 0);
    }


    void logoutUser() {
        // Clearing also removes IS_USER_LOGIN, so isUserLoggedIn returns false afterwards.
        editor.clear();
        editor.commit();

        Intent i = new Intent(_context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(i);
    }

    /**
     * False when the flag was never written or has been cleared.
     */
    boolean isUserLoggedIn() {
        return pref.getBoolean(IS_USER_LOGIN, false);
    }
}
