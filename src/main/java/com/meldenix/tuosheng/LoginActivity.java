/*
 * Logs the user in. With a saved user, onCreate goes straight to the business menu; otherwise the
 * button runs doLogin, which checks both fields and starts the task, doTask calls User.doLogin,
 * and doTaskEnd moves on or shows the last HTTP error.
 */
package com.meldenix.tuosheng;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;

/**
 * 登录. A saved user goes straight on with its saved session; an expired one comes back here
 * through BasicActivity.dealResultErr.
 */
public class LoginActivity extends BasicActivity {

    /**
     * Set by doLogin just before doRunTask, because doTask takes no arguments and reads the
     * credentials from here.
     */
    String mAccount;
    String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means a saved user never sees this layout.
        if (User.loadUser(this) != null) {
            startAct(BusinessChooseActivity.class);
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    void doLogin() {
        // Kind 1 only requires non-empty trimmed text; on null the error is already shown on the
        // field, so the method just stops.
        String account = AppGlobal.GetString((EditText) findViewById(R.id.account), 1);
        if (account == null) return;
        String password = AppGlobal.GetString((EditText) findViewById(R.id.password), 1);
        if (password == null) return;
        mAccount = account;
        mPassword = password;
        doRunTask(1);
    }

    @Override
    public Boolean doTask() {
        showProgress(true);
        // Only whether User.doLogin returned a non-null user is kept.
        return User.doLogin(this, mAccount, mPassword) != null;
    }

    @Override
    public void doTaskEnd(Boolean success) {
        // A refused login is shown by dealResultErr once the progress dialog closes.
        showProgress(false);
        if (success) {
            startAct(BusinessChooseActivity.class);
        } else if (!StrUtil.isEmpty(HttpUtil.strLastErr)) {
            showMsgDlg(HttpUtil.strLastErr);
        }
    }
}
