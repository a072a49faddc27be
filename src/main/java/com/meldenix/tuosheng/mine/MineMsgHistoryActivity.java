/*
 * Offers two message lists and opens MineMsgActivity with moduleType "A" for the Z button or "B"
 * for the K button. Both buttons show only when the user passes both canDealZcm and canDealKaiHu.
 * Otherwise onCreate goes straight on to the single list, chosen by canDealZcm.
 */
package com.meldenix.tuosheng.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.MineActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;

/**
 * 消息记录
 */
public class MineMsgHistoryActivity extends BasicActivity {

    /**
     * Returns whether both buttons are shown. With showView true and only one kind allowed, it
     * opens a list at once: canDealZcm picks the A list and anything else the B list, so a user
     * with neither permission also lands on B.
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
        // MineMsgActivity reads this extra and passes it to DealHttpData.getMsgList as the module
        // of messages to fetch.
        intent.putExtra("moduleType", "A");

        //防止按下返回，再次出现菜单
        User user = AppGlobal.getUser();
        boolean showZ = user.canDealZcm() && user.canDealKaiHu();
        // backName is null when this screen shows both buttons; when showBtn skipped past this
        // screen, MineActivity's class name goes to startAct instead.
        String backName = showZ ? null : MineActivity.class.getName();

        startAct(MineMsgActivity.class, intent, backName);
    }

    void showKList() {
        Intent intent = new Intent();
        // B selects the other message module; the back handling below is the same as in showZList.
        intent.putExtra("moduleType", "B");

        //防止按下返回，再次出现菜单
        User user = AppGlobal.getUser();
        boolean showZ = user.canDealZcm() && user.canDealKaiHu();
        String backName = showZ ? null : MineActivity.class.getName();

        startAct(MineMsgActivity.class, intent, backName);
    }
}
