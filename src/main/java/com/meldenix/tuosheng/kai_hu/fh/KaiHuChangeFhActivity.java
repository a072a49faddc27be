/*
 * Lists customers and lets the user choose which branch roles a customer still at the INIT status
 * is assigned to. Task type 1 goes to the parent's doTask and doTaskEnd, while type 2 sends the
 * chosen roles to customer/assign, and a successful assignment reruns type 1 to refresh the list.
 * onClick opens a dialog with the customer's details and three role checkboxes, and the dialog's
 * button builds a comma-separated role list and starts type 2. The dialog is kept in myDialog so
 * doTaskEnd can close it once the request ends.
 */
package com.meldenix.tuosheng.kai_hu.fh;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.CustomerBo;
import com.meldenix.tuosheng.kai_hu.KaiHuCustomListActivity;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.StrUtil;

public class KaiHuChangeFhActivity extends KaiHuCustomListActivity {

    /**
     * Dialog from the latest onClick; doTaskEnd dismisses it after a type 2 request, and only the
     * dialog's own button starts type 2, so it is set by then.
     */
    Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 is left to the parent's doTask, which fills customerBos for the list.
        doRunTask(1);
    }

    @Override
    public boolean isDone(CustomerBo bo) {
        // A customer counts as done once its status code differs from the INIT code; onClick then
        // refuses to open the assignment dialog.
        return !bo.getStatus().equals(CustomerBo.CustomerStatus.INIT.getCode());
    }

    @Override
    public Boolean doTask() {
        showProgress(true);
        Boolean b;
        if(runTaskType == 2){
            // runTaskParam follows the '?', carrying the id and roles built by the dialog button,
            // e.g. id=7&assignSubbranchRoles=1,3.
            String ret = HttpUtil.getResponse("customer/assign?" + runTaskParam);
            b = HttpUtil.dealJsonResult(ret);
        }
        else {
            b = super.doTask();
        }
        return b;
    }

    @Override
    public void doTaskEnd(Boolean success) {
        showProgress(false);
        if(runTaskType == 2){
            // A failure message appends HttpUtil.strLastMessage; the dialog is dismissed whether
            // or not the call succeeded, and only success reloads the list.
            showMsgDlg(success ? "成功" : "失败:"+ HttpUtil.strLastMessage);
            if (success) {
                doRunTask(1);
            }
            myDialog.dismiss();
        }
        else {
            super.doTaskEnd(success);
        }
    }

    @Override
    public void onClick(View view, final int clickID, long id) {
        final CustomerBo bo = customerBos.get(clickID);
        if (isDone(bo)) {
            showMsgDlg("该客户已经指派");
        } else {
            myDialog = AppGlobal.makeDialog(R.string.ch_change);
            Window window = myDialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.bg);
            window.setContentView(R.layout.activity_kaihu_change_fh);

            ((TextView) window.findViewById(R.id.qdp_code)).setText(bo.getCustomerNo());
            ((TextView) window.findViewById(R.id.qdp_name)).setText(bo.getCompanyName());
            ((TextView) window.findViewById(R.id.qda_funds)).setText(bo.getRegisterCapitalStr());
            ((TextView) window.findViewById(R.id.qda_modal)).setText(bo.getIndustry());
            ((TextView) window.findViewById(R.id.qda_address)).setText(bo.getAddress());
            ((TextView) window.findViewById(R.id.qda_bank)).setText(bo.getSubbranchName());
            ((TextView) window.findViewById(R.id.qda_owner)).setText(bo.getIsSelf() ? "是" : "否");
            ((TextView) window.findViewById(R.id.qda_other)).setText(bo.getComment());

            // Presets the boxes from roles already stored on the customer, e.g. "1,3"; box 1 is
            // ticked and locked whenever a role string exists at all.
            String s = bo.getAssignSubbranchRoles();
            if (s != null) {
                String[] roles = s.split(",");
                CheckBox ch = (CheckBox) window.findViewById(R.id.checkBox1);
                if (ch != null) {
                    ch.setChecked(true);
                    ch.setEnabled(false);
                }
                for (String role : roles) {
                    switch (role) {
                        case "2":
                            ch = (CheckBox) window.findViewById(R.id.checkBox2);
                            break;
                        case "3":
                            ch = (CheckBox) window.findViewById(R.id.checkBox3);
                            break;
                        default:
                            break;
                    }
                    if (ch != null)
                        ch.setChecked(true);
                }
            }

            window.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Window window = myDialog.getWindow();
                    CheckBox ch = (CheckBox) window.findViewById(R.id.checkBox1);
                    // Collects space-separated role numbers and then turns spaces into commas:
                    // boxes 1 and 3 give "1 3", then "1,3"; boxes 2 and 3 give " 2 3", trimmed to
                    // "2 3", then "2,3".
                    String s = "";
                    if (ch != null && ch.isChecked())
                        s = "1";
                    ch = (CheckBox) window.findViewById(R.id.checkBox2);
                    if (ch != null && ch.isChecked())
                        s += " 2";
                    ch = (CheckBox) window.findViewById(R.id.checkBox3);
                    if (ch != null && ch.isChecked())
                        s += " 3";
                    s = s.trim().replace(' ', ',');
                    // With no box ticked s is empty, the message asking for at least one user is
                    // shown and no request is sent.
                    if (StrUtil.isEmpty(s))
                        showMsgDlg("至少选择一个用户");
                    else {
                        CustomerBo bo = customerBos.get(clickID);
                        // The roles are written onto the list item before the request, so the
                        // in-memory customer changes even if the request fails.
                        bo.setAssignSubbranchRoles(s);
                        String param = "id=" + bo.getId() + "&assignSubbranchRoles=" + s;
                        doRunTask(2, param);
                    }
                }
            });
        }
    }
}
