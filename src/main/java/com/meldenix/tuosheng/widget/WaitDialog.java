/*
 * A modal wait dialog with a spinning image and a message, built through createDialog, which keeps
 * the newest instance in a static field. setMessage, the back-key handler, focus changes and
 * destoryDlg all act on that static instance, not on the receiver, so they reach whichever dialog
 * createDialog built last. Touches are swallowed, and back dismisses only when respondKeyBack is
 * set.
 */
package com.meldenix.tuosheng.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenix.tuosheng.R;

public class WaitDialog extends Dialog {

    /**
     * Shared by every instance. createDialog replaces it and destoryDlg clears it to null.
     */
    private static WaitDialog customProgressDialog = null;
    private boolean respondKeyBack = false;


    private Context mContext;

    /**
     * Never calls super, so the default dialog touch handling, such as cancelling on an outside
     * touch, does not run.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //do nothing
        return true;
    }


    public WaitDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public boolean isRespondKeyBack() {
        return respondKeyBack;
    }

    public void setRespondKeyBack(boolean respondKeyBack) {
        this.respondKeyBack = respondKeyBack;
    }

    public static WaitDialog createDialog(Context context) {
        customProgressDialog = new WaitDialog(context, R.style.WaitDialog);
        customProgressDialog.setContentView(R.layout.waitdialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.getWindow().setWindowAnimations(R.style.WaitDialog_anim);
        return customProgressDialog;
    }

    /**
     * Reloads and restarts the rotation on every focus change, gained or lost. Once destoryDlg has
     * cleared the static instance, nothing is done.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(customProgressDialog != null) {
            ImageView imgView = (ImageView) customProgressDialog.findViewById(R.id.waitImageView);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.waitdlg_progress);
            animation.setInterpolator(new LinearInterpolator());
            imgView.setAnimation(animation);
            animation.start();

        }
    }

    public WaitDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.waitTextView);

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }

    /**
     * Returns true for every key, so no key reaches the default dialog handling. Back dismisses
     * only when respondKeyBack is true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && respondKeyBack) {
            customProgressDialog.dismiss();
        }

        return true;

    };
    /**
     * Dismisses the shared dialog and clears the static reference. Later focus changes then skip
     * the animation.
     */
    public void destoryDlg() {
        if(customProgressDialog != null)
            customProgressDialog.dismiss();
        customProgressDialog = null;
    }
}
