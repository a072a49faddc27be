/*
 * Checks the editable rule at two levels: canEdit on bare OrdOutputVo objects, and the I-list
 * adapter's buttons on a row bound by hand to an order a channel has taken. LoginActivity serves
 * only as the context for the views and dialogs.
 */
package com.meldenix.tuosheng.zcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.meldenix.tuosheng.AppTestBase;
import com.meldenix.tuosheng.LoginActivity;
import com.meldenix.tuosheng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule the I list rests on: an order may be changed only while no channel has taken it. The
 * server lists only such orders there, so no screen reaches the refusal: the row is bound here.
 */
public class ZcmOrdRulesTest extends AppTestBase {

    @Test
    public void onlyNewOrRejectedOrdersCanBeChangedTheOthersAnswerErrorNoEditable() {
        for (String status : "IRCSPHEF".split("")) {
            assertEquals(status, "IR".contains(status), order(status).canEdit());
        }

        LoginActivity screen = start(LoginActivity.class, null);
        ListView list = new ListView(screen);
        List<OrdOutputVo> taken = new ArrayList<>();
        taken.add(order("C"));
        ListViewTab2Adapter adapter = new ListViewTab2Adapter(screen);
        adapter.setListItems(taken, list);
        View row = adapter.getView(0, null, list);

        // btn3, the channel change, answers with error_no_editable for status C.
        row.findViewById(R.id.btn3).performClick();
        assertEquals(screen.getString(R.string.error_no_editable), dialogMessage());
        // The detail opens read-only, and its btn2 only closes the dialog.
        row.findViewById(R.id.btn1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertFalse(detail.findViewById(R.id.txtViewName).isEnabled());
        assertTrue(detail.findViewById(R.id.btn2).performClick());
        assertFalse(detail.isShowing());
    }

    private static OrdOutputVo order(String status) {
        // Only the status differs between the orders built; the other fields just fill the row.
        OrdOutputVo ord = new OrdOutputVo();
        ord.setId(1);
        ord.setOrdNo("ZCM202506010001");
        ord.setStatus(status);
        ord.setMerchantName("甲店");
        ord.setReqType("N");
        return ord;
    }
}
