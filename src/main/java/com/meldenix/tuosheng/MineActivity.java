/*
 * Shows the user's name and department and wires four buttons: two open the message and order
 * histories, one opens MineWebActivity with the help page address, and logout runs a task that
 * calls the logout URL and then doLogoutNow.
 */
package com.meldenix.tuosheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldenix.tuosheng.mine.MineMsgHistoryActivity;
import com.meldenix.tuosheng.mine.MineOrderHistoryActivity;
import com.meldenix.tuosheng.mine.MineWebActivity;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;

/**
 * 我的: the user's name and department, the histories, the help page and logout.
 */
public class MineActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        User user = AppGlobal.getUser();
        ((TextView) findViewById(R.id.txtViewName)).setText(user.getUserName());
        ((TextView) findViewById(R.id.txtViewBank)).setText(user.getDepName());

        findViewById(R.id.btnMsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(MineMsgHistoryActivity.class);
            }
        });
        findViewById(R.id.btnOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(MineOrderHistoryActivity.class);
            }
        });
        findViewById(R.id.btnWeb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The page address comes from the mine_web_url string resource and is passed as
                // the url extra.
                intent.putExtra("url", getString(R.string.mine_web_url));
                startAct(MineWebActivity.class, intent);
            }
        });
        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRunTask(1);
            }
        });
    }

    @Override
    public Boolean doTask() {
        showProgress(true);
        // The response is ignored and doTask always returns true, so doTaskEnd logs out locally
        // even when the server request fails.
        HttpUtil.getResponse(HttpUtil.URL_USER_LOGOUT);
        return true;
    }

    @Override
    public void doTaskEnd(Boolean success) {
        showProgress(false);
        // success is not checked; with doTask always returning true, doLogoutNow runs after every
        // logout task.
        doLogoutNow();
    }
}
