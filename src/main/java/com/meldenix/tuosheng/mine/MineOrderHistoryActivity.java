/*
 * Offers two kinds of processing record and opens the screen for the one picked. The Z button
 * leads to MineZcmHisActivity, and the K button leads to one of three Kaihu progress screens
 * chosen by the user's type. The buttons show only when the user passes both canDealZcm and
 * canDealKaiHu, as in the message history screen. Otherwise onCreate forwards straight to the one
 * record list the user may open.
 */
package com.meldenix.tuosheng.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.MineActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.fh.KaihuProgressFhActivity;
import com.meldenix.tuosheng.kai_hu.qd.KaihuProgressQdActivity;
import com.meldenix.tuosheng.kai_hu.zh.KaihuProgressZhActivity;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;

/**
 * 处理记录
 */
public class MineOrderHistoryActivity extends BasicActivity {

    /**
     * Returns true when both record kinds are allowed. Otherwise, with showView set, canDealZcm
     * decides the target: true opens the Z records and false the K records.
     */
    boolean showBtn(boolean showView) {
        //是否Z或K都行
        User user = AppGlobal.getUser();
        boolean showZ = user.canDealZcm() && user.canDealKaiHu();

        Button btnZ = (Button) findViewById(R.id.btnHistoryZ);
        Button btnK = (Button) findViewById(R.id.btnHistoryK);

        if (btnZ != null)   btnZ.setVisibility(showZ ? View.VISIBLE : View.INVISIBLE);
        if (btnK != null)   btnK.setVisibility(showZ ? View.VISIBLE : View.INVISIBLE);

        if ((!showZ) && showView) {
            if (user.canDealZcm())  showZList();
            else    showKList();
        }

        return showZ;
    }

    //--------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_history);

        Button btnZ = (Button) findViewById(R.id.btnHistoryZ);
        if (btnZ != null) {
            btnZ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showZList();
                }
            });
        }

        Button btnK = (Button) findViewById(R.id.btnHistoryK);
        if (btnK != null) {
            btnK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKList();
                }
            });
        }

        showBtn(true);
    }

    //按钮，点击事件
    void showZList() {
        Intent intent = new Intent();

        //防止按下返回，再次出现菜单
        User user = AppGlobal.getUser();
        boolean showZ = user.canDealZcm() && user.canDealKaiHu();
        // Null keeps plain back behaviour when both buttons are shown; otherwise MineActivity's
        // class name is handed to startAct.
        String backName = showZ ? null : MineActivity.class.getName();

        startAct(MineZcmHisActivity.class, intent, backName);
    }

    void showKList() {
        Intent intent = new Intent();
        // hideTab is put as the string "true", not as a boolean extra, so the target screen has to
        // read it as a string.
        intent.putExtra("hideTab", "true");

        //防止按下返回，再次出现菜单
        User user = AppGlobal.getUser();
        boolean showZ = user.canDealZcm() && user.canDealKaiHu();
        String backName = showZ ? null : MineActivity.class.getName();

        // The user type checks run in the order QD, FH, ZH, and the first match wins; a user who
        // matches none of them starts no screen.
        if (AppGlobal.isUserQD())  startAct(KaihuProgressQdActivity.class, intent, backName);
        else if (AppGlobal.isUserFH())  startAct(KaihuProgressFhActivity.class, intent, backName);
        else if (AppGlobal.isUserZH())  startAct(KaihuProgressZhActivity.class, intent, backName);
    }
}
