package com.meldenix.tuosheng;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;

import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Application-wide state and helpers: the screen in front, the logged-in user, logging and the
 * small form and dialog helpers the screens share.
 */
public class AppGlobal {

    public static final boolean IS_STAGING_VERSION = false;

    /**
     * The push channel id. It stays empty while no push service gives one, and User.doBind then
     * sends nothing.
     */
    public static String gChannelId = "";

    private static final String TAG = "tuosheng";
    private static BasicActivity theApp = null;
    private static User theUser = null;

    public static BasicActivity getTheApp() {
        return theApp;
    }

    public static void setTheApp(BasicActivity app) {
        theApp = app;
    }

    public static void LogDebug(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static void LogException(Exception e) {
        Log.e(TAG, e.toString(), e);
    }

    public static String getResString(int resId) {
        return theApp.getString(resId);
    }

    public static void setUser(User user) {
        theUser = user;
    }

    /**
     * The logged-in user, read from the saved settings when none is held.
     */
    public static User getUser() {
        if (theUser == null) {
            User.loadUser(getTheApp());
        }
        return theUser;
    }

    public static boolean isUserQD() {
        return getUser().getUserType() == User.USER_TYPE_QD;
    }

    public static boolean isUserFH() {
        return getUser().getUserType() == User.USER_TYPE_FH;
    }

    public static boolean isUserZH() {
        return getUser().getUserType() == User.USER_TYPE_ZH;
    }

    /**
     * Dials the number. Returns false for an empty number, or when the phone permission is not
     * granted.
     */
    public static boolean Call(String tel) {
        if (StrUtil.isEmpty(tel)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        try {
            theApp.startActivity(intent);
        } catch (SecurityException e) {
            LogException(e);
            return false;
        }
        return true;
    }

    /**
     * Shows a titled dialog on the screen in front; the caller sets its content.
     */
    public static Dialog makeDialog(int titleRes) {
        Dialog dialog = new Dialog(theApp, android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setTitle(titleRes);
        dialog.show();
        return dialog;
    }

    public static void emptyEdit(int viewId) {
        EditText edit = (EditText) theApp.findViewById(viewId);
        if (edit != null) {
            edit.setText("");
        }
    }

    public static String GetString(int viewId, int kind) {
        return GetString((EditText) theApp.findViewById(viewId), kind);
    }

    /**
     * The trimmed text of the field, or null after showing the error on it when the text fails its
     * kind: 1 not empty, 2 a phone number, 3 a whole number.
     */
    public static String GetString(EditText edit, int kind) {
        String s = edit.getText().toString().trim();
        if (StrUtil.isEmpty(s)) {
            dealError(edit, R.string.error_field_required);
            return null;
        }
        if (kind == 2 && !s.matches("[0-9][0-9-]{5,18}[0-9]")) {
            dealError(edit, R.string.error_invalid_phone);
            return null;
        }
        if (kind == 3 && !s.matches("[0-9]{1,18}")) {
            dealError(edit, R.string.error_invalid_number);
            return null;
        }
        return s;
    }

    public static void dealError(EditText edit, int msgRes) {
        edit.setError(edit.getContext().getString(msgRes));
        edit.requestFocus();
    }

    /**
     * Text color of a list item: btn_nor_txt while it waits for work, menu_txt_default once done.
     */
    public static int getItemColor(boolean notDone) {
        return theApp.getResources().getColor(notDone ? R.color.btn_nor_txt : R.color.menu_txt_default);
    }

    /**
     * True when at least the given seconds have passed since the server date
     * (yyyy-MM-dd HH:mm:ss); false for an empty or unreadable date.
     */
    public static boolean timeOffset(String date, int seconds) {
        if (StrUtil.isEmpty(date)) {
            return false;
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
            return System.currentTimeMillis() - d.getTime() >= seconds * 1000L;
        } catch (Exception e) {
            LogException(e);
            return false;
        }
    }
}
