/*
 * Runs the channel side of the zcm order flow under Robolectric. fh01 creates orders on
 * ZcmActivity for the channel 鑫达支付渠道 and logs out. qd01 then opens ZcmQdActivity and moves those
 * orders across tabs 0 to 3 by tapping buttons on rows rebuilt from each page's adapter. Tab
 * counts are read before the moves, and checks use differences such as i - 3, as the lists may
 * hold other orders. At the end the bank user logs in again to see the results.
 */
package com.meldenix.tuosheng.zcm.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldenix.tuosheng.AppTestBase;
import com.meldenix.tuosheng.BusinessChooseActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.PullDownView;
import com.meldenix.tuosheng.zcm.ZcmActivity;
import com.meldenix.tuosheng.zcm.ZcmBaseAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** A channel user takes the orders that a bank user made through ZcmQdActivity's tabs. */
public class ZcmQdTest extends AppTestBase {

    @Test
    public void channelRejectsAcceptsContactsSignsAndInstalls() {
        createOrders("东门水果店", "南街面包房", "北岸咖啡馆");
        ZcmQdActivity qd = openQd();
        // Counts from before the moves; later checks compare against them.
        int i = count(qd, 0), c = count(qd, 1), s = count(qd, 2), p = count(qd, 3);

        View row = row(qd, 0, "北岸咖啡馆");
        // The two dial taps on this row are the calls the detail later lists for it.
        assertDials(qd, row.findViewById(R.id.btnCall1), "tel:13800000001");
        assertDials(qd, row.findViewById(R.id.btnCall2), "tel:13700000003");

        click(qd, row(qd, 0, "东门水果店").findViewById(R.id.btn2));
        Dialog reject = ShadowDialog.getLatestDialog();
        int shown = ShadowDialog.getShownDialogs().size();
        // With an empty reason the dialog stays open and no wait dialog appears, so nothing was
        // sent.
        click(qd, reject.findViewById(R.id.btn1));
        assertTrue(reject.isShowing());
        assertEquals("no wait dialog: nothing sent", shown, ShadowDialog.getShownDialogs().size());
        ((EditText) reject.findViewById(R.id.zcm_qd_reject)).setText("商户已停业");
        click(qd, reject.findViewById(R.id.btn1));
        assertEquals("拒单成功", dialogMessage());
        assertNull(row(qd, 0, "东门水果店"));

        click(qd, row(qd, 0, "南街面包房").findViewById(R.id.btn3));
        assertEquals("接单成功", dialogMessage());
        click(qd, row(qd, 0, "北岸咖啡馆").findViewById(R.id.btn3));
        // All three orders left tab 0, one rejected and two accepted, hence i - 3, and tab 1
        // gained two.
        assertCounts(qd, i - 3, c + 2, s, p);

        // The line holds '&' and '%', and the row must show it whole after the record.
        recordAndMove(qd, 1, "约好周五上门&带50%定金", "准备签约成功", "南街面包房", "北岸咖啡馆");
        assertCounts(qd, i - 3, c, s + 2, p);
        recordAndMove(qd, 2, "合同已签订&费率0.6%", "签约成功", "北岸咖啡馆", "南街面包房");
        assertCounts(qd, i - 3, c, s, p + 2);

        page(qd, 3);
        record(qd, row(qd, 3, "南街面包房").findViewById(R.id.btn1), "商户未备好场地");
        assertEquals("未装机记录成功", dialogMessage());
        click(qd, row(qd, 3, "北岸咖啡馆").findViewById(R.id.btn2));
        assertEquals("装机成功", dialogMessage());
        // Counts stay the same: a non-install note and an installation report both keep the orders
        // on tab 3 until the bank confirms.
        assertCounts(qd, i - 3, c, s, p + 2);
        // imgWaitC marks the order whose installation is still pending.
        assertEquals(View.VISIBLE, row(qd, 3, "南街面包房").findViewById(R.id.imgWaitC).getVisibility());
        click(qd, row(qd, 3, "北岸咖啡馆").findViewById(R.id.btn0));
        String calls = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtViewInfo);
        assertTrue(calls, calls.contains("致电客户经理") && calls.contains("致电商户"));

        ZcmActivity bank = openBank(qd, "fh01");
        page(bank, 1);
        assertEquals(View.VISIBLE, row(bank, 1, "东门水果店").findViewById(R.id.imgReject).getVisibility());
        page(bank, 3);
        assertNotNull(row(bank, 3, "南街面包房"));
        assertNotNull(row(bank, 3, "北岸咖啡馆"));
    }

    /**
     * A row still on screen after its order moved on (a second tap) fails with the app's message;
     * a pull-down after a call shows it; an installation report (H) can be corrected until the
     * bank confirms it.
     */
    @Test
    public void eachMoveChecksTheOrdersStatus() {
        createOrders("西城花店");
        ZcmQdActivity qd = openQd();
        View row = row(qd, 0, "西城花店");
        // The row view is kept and tapped again after its order has moved on.
        click(qd, row.findViewById(R.id.btn3));
        int i = count(qd, 0), c = count(qd, 1);
        click(qd, row.findViewById(R.id.btn3));
        assertEquals("接单失败", dialogMessage());
        click(qd, row.findViewById(R.id.btn2));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.zcm_qd_reject)).setText("不做了");
        click(qd, ShadowDialog.getLatestDialog().findViewById(R.id.btn1));
        assertEquals("拒单失败", dialogMessage());
        // The failed taps left both counts as they were and started no activity.
        assertCounts(qd, i, c);
        assertNull(shadowOf(qd).getNextStartedActivity());

        page(qd, 1);
        assertDials(qd, row(qd, 1, "西城花店").findViewById(R.id.btnCall), "tel:13700000003");
        // Only the rebound list carries the call just made, which the detail then shows.
        pullDown(pull(qd, 1)); // the refresh binds the C list again, with the call
        waitTasks();
        click(qd, row(qd, 1, "西城花店").findViewById(R.id.btn0));
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtViewInfo).contains("致电商户"));
        click(qd, row(qd, 1, "西城花店").findViewById(R.id.btn2));
        page(qd, 2);
        click(qd, row(qd, 2, "西城花店").findViewById(R.id.btn2));
        page(qd, 3);
        record(qd, row(qd, 3, "西城花店").findViewById(R.id.btn1), "商户未备好场地");
        // Reopening the record dialog shows the earlier reason, which can be replaced.
        click(qd, row(qd, 3, "西城花店").findViewById(R.id.btn1));
        EditText reason = ShadowDialog.getLatestDialog().findViewById(R.id.zcm_qd_info);
        assertEquals("商户未备好场地", reason.getText().toString());
        reason.setText("商户下月开业");
        click(qd, ShadowDialog.getLatestDialog().findViewById(R.id.btn1));
        assertEquals("未装机记录成功", dialogMessage());
        // The installation report is sent after the corrected note, and the detail shows it as
        // installed.
        click(qd, row(qd, 3, "西城花店").findViewById(R.id.btn2));
        assertEquals("装机成功", dialogMessage());
        click(qd, row(qd, 3, "西城花店").findViewById(R.id.btn0));
        assertEquals(qd.getString(R.string.zcm4_make) + "已装机",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtViewMake));
    }

    // ------------------------------------------------------------------ helpers

    /** fh01 makes the orders on ZcmActivity's form, for qd01's channel 210, and logs out. */
    private void createOrders(String... merchants) {
        // No prior user to log out, so from is null.
        ZcmActivity bank = openBank(null, "fh01");
        for (String merchant : merchants) {
            ((Spinner) bank.findViewById(R.id.btnChannel)).setSelection(BasicActivity.DeptNames.indexOf("鑫达支付渠道"));
            waitTasks();
            type(bank, R.id.zcm1_username, merchant);
            type(bank, R.id.zcm1_phone, "13700000003");
            type(bank, R.id.zcm1_info, "需要一台机具");
            click(bank, bank.findViewById(R.id.btnSend));
            assertEquals("发起成功", dialogMessage());
        }
        logout(bank);
    }

    private ZcmActivity openBank(BasicActivity from, String account) {
        if (from != null) {
            // Logs out the current user first, so the next login starts a fresh session.
            logout(from);
        }
        return orders(account);
    }

    private ZcmQdActivity openQd() {
        BusinessChooseActivity choose = login("qd01", "123456");
        tap(choose, R.id.btnZcm);
        return next(choose, ZcmQdActivity.class);
    }

    private static void logout(BasicActivity activity) {
        User.doLogout(activity);
        // Emptying the session id keeps the next login from reusing the old server session.
        HttpUtil.emptySessionId();
    }

    private void click(BasicActivity activity, View view) {
        // Fails on a view with no click listener, then waits for the work the click started.
        assertTrue(view.performClick());
        waitTasks();
    }

    private void page(BasicActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(page);
        // Waits so the page's fragment and list exist before row reads them.
        waitTasks();
    }

    /** Opens a record dialog with the tap, types the text and sends it. */
    private void record(BasicActivity activity, View tap, String text) {
        click(activity, tap);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.zcm_qd_info)).setText(text);
        // The dialog's btn1 sends the text.
        click(activity, dialog.findViewById(R.id.btn1));
    }

    /** On a page: records a line on the first order, then moves both on to the next page. */
    private void recordAndMove(ZcmQdActivity qd, int page, String line, String moved, String first, String second) {
        page(qd, page);
        record(qd, row(qd, page, first).findViewById(R.id.btn1), line);
        assertEquals("记录成功", dialogMessage());
        assertTrue(text(row(qd, page, first), R.id.txtViewInfo).contains(line));
        // Only the first order's move message is checked; the second is moved the same way.
        click(qd, row(qd, page, first).findViewById(R.id.btn2));
        assertEquals(moved, dialogMessage());
        click(qd, row(qd, page, second).findViewById(R.id.btn2));
    }

    private void assertDials(BasicActivity activity, View button, String tel) {
        click(activity, button);
        // Each dial must be a direct ACTION_CALL to the given number.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(tel, call.getDataString());
    }

    /** The row of that merchant on the page's list, as the list shows it, or null. */
    private static View row(BasicActivity activity, int page, String merchant) {
        ListView list = pull(activity, page).getListView();
        ZcmBaseAdapter adapter = (ZcmBaseAdapter) list.getAdapter();
        // A page with no adapter yet gives null, as does a merchant not in its list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (merchant.equals(adapter.listItems.get(i).getMerchantName())) {
                // A fresh view from the adapter, so rows off screen work too.
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    private static PullDownView pull(BasicActivity activity, int page) {
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<container
        // id>:<position>, so the page's fragment is found by building that tag.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + page).getView()
                .findViewById(R.id.list_tab);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The number on the tab, 0 while it is hidden. */
    private static int count(BasicActivity activity, int tab) {
        TextView number = ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).getCustomView()
                .findViewById(R.id.tv_number);
        // Reads 0 for a hidden number, so an empty tab compares as 0.
        return number.getVisibility() == View.VISIBLE ? Integer.parseInt(number.getText().toString()) : 0;
    }

    private static void assertCounts(BasicActivity activity, int... counts) {
        // Checks tabs from 0 only as far as counts are given: two values check tabs 0 and 1.
        for (int tab = 0; tab < counts.length; tab++) {
            assertEquals("tab " + tab, counts[tab], count(activity, tab));
        }
    }
}
