/*
 * Lists channels and, for a tapped channel, opens a detail dialog with a call button and a confirm
 * button. Task type 1 runs the parent's doTask to load the list, and type 2 requests
 * channel/contact for the channel's id. When type 2 succeeds, the list is reloaded and the dialog
 * is closed. myDialog links the dialog built in onClick to doTaskEnd.
 */
package com.meldenix.tuosheng.kai_hu.fh;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.ChannelBo;
import com.meldenix.tuosheng.kai_hu.KaiHuChannelListActivity;
import com.meldenix.tuosheng.util.HttpUtil;

public class KaihuNewFhActivity extends KaiHuChannelListActivity {

    Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 is handled by the parent and loads channelBos for the list.
        doRunTask(1);
    }

    @Override
    public Boolean doTask() {
        showProgress(true);
        Boolean b;
        if (runTaskType == 2) {
            // runTaskParam already begins with '?', e.g. "?id=12", giving channel/contact?id=12.
            String s = HttpUtil.getResponse("channel/contact" + runTaskParam);
            b = HttpUtil.dealJsonResult(s);
        } else {
            b = super.doTask();
        }
        return b;
    }

    @Override
    public void doTaskEnd(Boolean success) {
        showProgress(false);
        if (runTaskType == 2) {
            // On failure the dialog stays open so the user can press the button again.
            showMsgDlg(success ? "成功" : "失败");
            if (success) {
                doRunTask(1);
                myDialog.dismiss();
            }
        }
        // The parent's doTaskEnd runs after every task type, including type 2.
        super.doTaskEnd(success);
    }

    @Override
    public void onClick(View view, final int clickID, long id) {
        myDialog = AppGlobal.makeDialog(R.string.ch_add);
        Window window = myDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg);
        window.setContentView(R.layout.activity_kaihu_new_fh);

        ChannelBo bo = channelBos.get(clickID);

        ((TextView) window.findViewById(R.id.qda_channel)).setText(bo.getChannelName());
        ((TextView) window.findViewById(R.id.qda_name_fh)).setText(bo.getContactName());
        ((TextView) window.findViewById(R.id.qda_call_fh)).setText(bo.getContactTel());
        window.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both button handlers read channelBos at clickID when tapped, rather than reusing
                // the bo filled in above.
                ChannelBo bo = channelBos.get(clickID);
                AppGlobal.Call(bo.getContactTel());
            }
        });
        ((TextView) window.findViewById(R.id.qda_type_fh)).setText(getChannelType(bo.getChannelType()));
        ((TextView) window.findViewById(R.id.qda_address)).setText(bo.getAddress());
        ((TextView) window.findViewById(R.id.qda_recommend_bank)).setText(bo.getRecommendDeptName());
        ((TextView) window.findViewById(R.id.qda_recommend_name)).setText(bo.getRecommendUserName());
        ((TextView) window.findViewById(R.id.qda_other)).setText(bo.getComment());

        View btn = window.findViewById(R.id.btn1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelBo bo = channelBos.get(clickID);
                // The '?' is part of the parameter because doTask appends it straight after the
                // path.
                doRunTask(2, "?id=" + bo.getId());
            }
        });
    }
}
