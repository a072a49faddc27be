/*
 * Shows customer progress and lets the user send two kinds of reminder for a customer. onClick
 * fills a dialog from the tapped CustomerBo and enables btn1 or btn2 only when the customer's
 * assign, contact and action user ids match that button's stage. Each button also checks
 * AppGlobal.timeOffset on the assign date before starting a task. Type 2 calls
 * customer/remind/contact, type 3 calls customer/remind/date, and other types go to the parent;
 * doTaskEnd reports the result, closes the shared myDialog on success and then always calls the
 * parent's doTaskEnd.
 */
package com.meldenix.tuosheng.kai_hu.fh;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.CustomerBo;
import com.meldenix.tuosheng.kai_hu.KaiHuCustomListActivity;
import com.meldenix.tuosheng.util.HttpUtil;

public class KaihuProgressFhActivity extends KaiHuCustomListActivity {

    Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 is left to the parent, which loads customerBos.
        doRunTask(1);
    }

    @Override
    public Boolean doTask() {
        showProgress(true);
        Boolean b;
        if (runTaskType == 2) {
            String ret = HttpUtil.getResponse("customer/remind/contact?" + runTaskParam);
            b = HttpUtil.dealJsonResult(ret);
        } else if (runTaskType == 3) {
            String ret = HttpUtil.getResponse("customer/remind/date?" + runTaskParam);
            b = HttpUtil.dealJsonResult(ret);
        } else {
            b = super.doTask();
        }
        return b;
    }

    @Override
    public void doTaskEnd(Boolean success) {
        showProgress(false);
        if (runTaskType == 2) {
            // Both reminder types show the same texts; on failure the dialog stays open.
            showMsgDlg(success ? "加速成功" : "加速失败");
            if (success)
                myDialog.dismiss();
        } else if (runTaskType == 3) {
            showMsgDlg(success ? "加速成功" : "加速失败");
            if (success)
                myDialog.dismiss();
        }
        super.doTaskEnd(success);
    }

    @Override
    public void onClick(View view, final int clickID, long id) {
        myDialog = AppGlobal.makeDialog(R.string.ch_custom);
        Window window = myDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg);
        window.setContentView(R.layout.activity_kaihu_progress_fh);

        final CustomerBo bo = customerBos.get(clickID);
        ((TextView) window.findViewById(R.id.qdp_code)).setText(bo.getCustomerNo());
        ((TextView) window.findViewById(R.id.qdp_name)).setText(bo.getCompanyName());
        ((TextView) window.findViewById(R.id.qdp_bank)).setText(bo.getSubbranchName());
        ((TextView) window.findViewById(R.id.qdp_ass)).setText(bo.getActionUserName());
        ((TextView) window.findViewById(R.id.qdp_phone)).setText(bo.getContactUserId() != 0 ? "是" : "否");

        //加速按钮
        window.findViewById(R.id.btn1).setEnabled(false);
        // Both buttons start disabled, so a button can only be used if one of the checks below
        // turns it on.
        window.findViewById(R.id.btn2).setEnabled(false);
        // btn1 needs a nonzero assignUserId and a zero contactUserId.
        if (bo.getAssignUserId() != 0 && bo.getContactUserId() == 0) {
            //已指派，未取得联系
            window.findViewById(R.id.btn1).setEnabled(true);
            window.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomerBo bo = customerBos.get(clickID);
                    // timeOffset gets the assign date and 43200; only a true result sends the
                    // contact reminder as type 2, otherwise qdp_speed_fh_msg1 is shown.
                    if (AppGlobal.timeOffset(bo.getAssignDate(), 43200)) {
                        String param = "id=" + bo.getId();
                        doRunTask(2, param);
                    } else
                        showMsgDlg(R.string.qdp_speed_fh_msg1);
                }
            });
            // btn2 can still be enabled below, but only when no action result "S" or "F" is
            // recorded.
            window.findViewById(R.id.btn2).setEnabled(false);
        }

        //客户反馈
        if (bo.getActionResult().equalsIgnoreCase("S")) {
            ((TextView) window.findViewById(R.id.qdp_result)).setText("成功");
            ((TextView) window.findViewById(R.id.qdp_result_c)).setText(
                    bo.getActionDate() + "\n" + bo.getActionComment());
        } else if (bo.getActionResult().equalsIgnoreCase("F")) {
            ((TextView) window.findViewById(R.id.qdp_result)).setText("失败");
            ((TextView) window.findViewById(R.id.qdp_result_c)).setText(
                    bo.getActionComment());
        } else {
            ((TextView) window.findViewById(R.id.qdp_result)).setText("未预约");
            ((TextView) window.findViewById(R.id.qdp_result_c)).setText("未预约");
            // Example: assign id 5, contact 0, action 0 and no result turns on both btn1 and btn2.
            if ((bo.getAssignUserId() != 0 || bo.getContactUserId() != 0) && bo.getActionUserId() == 0) {
                //已指派或已取得联系，客户未拜访
                window.findViewById(R.id.btn2).setEnabled(true);
                window.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomerBo bo = customerBos.get(clickID);
                        // Same gate with 172800 for the visit reminder, sent as type 3; a false
                        // result shows qdp_speed_fh_msg2.
                        if (AppGlobal.timeOffset(bo.getAssignDate(), 172800)) {
                            String param = "id=" + bo.getId();
                            doRunTask(3, param);
                        } else
                            showMsgDlg(R.string.qdp_speed_fh_msg2);
                    }
                });
            }
        }
    }
}
