package com.meldenix.tuosheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldenix.tuosheng.widget.BasicActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its users run it here: the stub server on 127.0.0.1, then LoginActivity under
 * Robolectric pointed at it. Logs in with -Daccount and -Dpassword (fh01 / 123456 by default) and
 * prints each screen that opens with its texts. Not part of the test run; start it with
 * mvn -q test -Dtest=AppStart -Daccount=fh01 -Dpassword=123456
 */
public class AppStart extends AppTestBase {

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = start(LoginActivity.class, launch);
        print(login);
        type(login, R.id.account, System.getProperty("account", "fh01"));
        type(login, R.id.password, System.getProperty("password", "123456"));
        tap(login, R.id.btnLogin);

        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            dialogMessage();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("stays on LoginActivity, dialog: " + texts(dialog.getWindow().getDecorView()));
        } else {
            Class<? extends BasicActivity> screen =
                    Class.forName(next.getComponent().getClassName()).asSubclass(BasicActivity.class);
            print(start(screen, next));
        }
    }

    private static void print(Activity screen) {
        System.out.println(screen.getClass().getSimpleName() + ": "
                + texts(screen.getWindow().getDecorView()));
    }

    /** The texts of the visible views, in the order they stand. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                out.append(" [").append(text).append("]");
            } else if (hint != null) {
                out.append(" [(").append(hint).append(")]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
