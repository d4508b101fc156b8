/*
 * Keeps the signed-in state as an MSISDN and serial pair in private SharedPreferences and, on each
 * login or logout, sets finish flags held statically by the start-side and main-side screens.
 * login writes both values, flags the start screens true and the main screens false, then applies.
 * logout removes both keys and sets the flags the other way round. isLogin reads the same two keys
 * back, so a session counts only when both are non-empty. Every instance opens the same preference
 * file by name, so separate instances see the same state.
 */
package com.telreza.econnect.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.telreza.econnect.view.activity.main.AboutActivity;
import com.telreza.econnect.view.activity.main.ActivateSIMActivity;
import com.telreza.econnect.view.activity.main.BlankSIMChangeActivateDateActivity;
import com.telreza.econnect.view.activity.main.BlankSIMTopUpActivity;
import com.telreza.econnect.view.activity.main.ContactUsActivity;
import com.telreza.econnect.view.activity.main.LicenseActivity;
import com.telreza.econnect.view.activity.main.LicenseDetailActivity;
import com.telreza.econnect.view.activity.main.NotificationsActivity;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.main.PrivacyPolicyActivity;
import com.telreza.econnect.view.activity.main.ReadyToUseActivity;
import com.telreza.econnect.view.activity.main.RefillActivity;
import com.telreza.econnect.view.activity.main.TerminateSIMActivity;
import com.telreza.econnect.view.activity.main.TermsOfUseActivity;

public class LoginUser {
    /**
     * Name of the preference file; MSISDN_KEY and SERIAL_KEY below are the entry names inside it
     * that login, logout and the getters share.
     */
    public static final String STORAGE_KEY = "LoginUser";
    public static final String MSISDN_KEY = "msisdn";
    public static final String SERIAL_KEY = "serial";

    // LoginUserで使用する保存先
    private SharedPreferences storage;

    public LoginUser( Context context ) {
        storage = context.getSharedPreferences(STORAGE_KEY , Context.MODE_PRIVATE);
    }

    // ログイン済みか確認
    public Boolean isLogin() {
        // Missing keys fall back to an empty default, so a fresh install and a half-written pair
        // (only one key present) both give false.
        String msisdn = storage.getString(MSISDN_KEY, "");
        String serial = storage.getString(SERIAL_KEY, "");
        if ( msisdn.isEmpty() || serial.isEmpty() ) {
            return false;
        }
        return true;
    }

    // MSISDNを返す
    public String getMSISDN() {
        // Returns the empty default rather than null when not logged in, so callers should check
        // isLogin first.
        return storage.getString(MSISDN_KEY, "");
    }

    // 現在アクティベート済みのシリアルを返す
    public String getSerial() {
        return storage.getString(SERIAL_KEY, "");
    }

    // ログイン済みにする
    public void login( String msisdn ,  String serial ) {
        // The flags are set while the edits are still pending; apply then updates the in-memory
        // values at once and writes to disk in the background, so isLogin sees the new state as
        // soon as this returns.
        SharedPreferences.Editor editor = storage.edit();
        editor.putString(MSISDN_KEY, msisdn);
        editor.putString(SERIAL_KEY, serial);
        // Start-side screens are flagged true and main-side screens false; logout uses the
        // opposite pairing.
        closeStartActivity(true);
        closeMainActivity(false);
        editor.apply();
    }

    // ログアウトする
    public void logout() {
        // Removing both keys makes isLogin false and both getters return the empty default again;
        // calling it when already logged out only resets the flags.
        SharedPreferences.Editor editor = storage.edit();
        editor.remove(MSISDN_KEY);
        editor.remove(SERIAL_KEY);
        closeMainActivity(true);
        closeStartActivity(false);
        editor.apply();
    }

    /**
     * Only two start-side screens are flagged; they are fully qualified because the main package
     * has classes with the same simple names.
     */
    private void closeStartActivity(Boolean flag) {
        com.telreza.econnect.view.activity.start.SetTheAPNActivity.activity_finish.setFlagState(flag);
        com.telreza.econnect.view.activity.start.SimListActivity.activity_finish.setFlagState(flag);
    }

    /**
     * Not called from login or logout; it flags just the two blank-SIM screens, which
     * closeMainActivity also covers.
     */
    public void closeBlankSIMActivity(Boolean flag) {
        BlankSIMChangeActivateDateActivity.activity_finish.setFlagState(flag);
        BlankSIMTopUpActivity.activity_finish.setFlagState(flag);
    }

    // メイン側の各Activityの終了フラグを設定
    private void closeMainActivity(Boolean flag) {
        AboutActivity.activity_finish.setFlagState(flag);
        ActivateSIMActivity.activity_finish.setFlagState(flag);
        BlankSIMChangeActivateDateActivity.activity_finish.setFlagState(flag);
        BlankSIMTopUpActivity.activity_finish.setFlagState(flag);
        ContactUsActivity.activity_finish.setFlagState(flag);
        LicenseActivity.activity_finish.setFlagState(flag);
        LicenseDetailActivity.activity_finish.setFlagState(flag);
        OverViewActivity.activity_finish.setFlagState(flag);
        PrivacyPolicyActivity.activity_finish.setFlagState(flag);
        ReadyToUseActivity.activity_finish.setFlagState(flag);
        RefillActivity.activity_finish.setFlagState(flag);
        // Fully qualified because the start package has classes with the same names.
        com.telreza.econnect.view.activity.main.SetTheAPNActivity.activity_finish.setFlagState(flag);
        com.telreza.econnect.view.activity.main.SimListActivity.activity_finish.setFlagState(flag);
        TerminateSIMActivity.activity_finish.setFlagState(flag);
        TermsOfUseActivity.activity_finish.setFlagState(flag);
        NotificationsActivity.activity_finish.setFlagState(flag);
    }
}
