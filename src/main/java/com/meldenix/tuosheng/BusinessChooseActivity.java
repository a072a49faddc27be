/*
 * Shows the business menu for the logged-in user. onCreate reads the user once, takes its rights
 * (canDealZcm, canDealKaiHu) and its type (QD, ZH or FH), and passes each button to setButton with
 * whether to show it and the screen it opens.
 */
package com.meldenix.tuosheng;

import android.os.Bundle;
import android.view.View;

import com.meldenix.tuosheng.kai_hu.fh.KaiHuChangeFhActivity;
import com.meldenix.tuosheng.kai_hu.fh.KaihuNewFhActivity;
import com.meldenix.tuosheng.kai_hu.fh.KaihuProgressFhActivity;
import com.meldenix.tuosheng.kai_hu.qd.KaihuNewQdActivity;
import com.meldenix.tuosheng.kai_hu.qd.KaihuProgressQdActivity;
import com.meldenix.tuosheng.kai_hu.zh.KaihuNewZhActivity;
import com.meldenix.tuosheng.kai_hu.zh.KaihuProgressZhActivity;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.zcm.ZcmInfoActivity;
import com.meldenix.tuosheng.zcm.qd.ZcmQdActivity;

/**
 * 业务选择: one button per business the user's rights and type allow.
 */
public class BusinessChooseActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_choose);

        User user = AppGlobal.getUser();
        boolean zcm = user.canDealZcm();
        boolean kaiHu = user.canDealKaiHu();
        // A user of none of these three types sees neither the add button nor the progress button.
        boolean qd = AppGlobal.isUserQD(), zh = AppGlobal.isUserZH(), fh = AppGlobal.isUserFH();

        setButton(R.id.btnZcm, zcm, qd ? ZcmQdActivity.class : ZcmInfoActivity.class);
        // The target is QD first, then ZH, else FH; the visibility test already limits the button
        // to these three types, so only FH users reach the fallback.
        setButton(R.id.btnAdd, kaiHu && (qd || zh || fh),
                qd ? KaihuNewQdActivity.class : zh ? KaihuNewZhActivity.class : KaihuNewFhActivity.class);
        setButton(R.id.btnChange, kaiHu && fh, KaiHuChangeFhActivity.class);
        setButton(R.id.btnProgress, kaiHu && (qd || zh || fh),
                qd ? KaihuProgressQdActivity.class : zh ? KaihuProgressZhActivity.class : KaihuProgressFhActivity.class);
        setButton(R.id.tabMine, true, MineActivity.class);
    }

    /**
     * The listener is set even on a hidden button; a GONE view takes no clicks, so visibility
     * alone decides whether the screen can be opened.
     */
    void setButton(int id, boolean show, final Class<?> cls) {
        View v = findViewById(id);
        v.setVisibility(show ? View.VISIBLE : View.GONE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAct(cls);
            }
        });
    }
}
