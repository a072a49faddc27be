/*
 * Drives the kai_hu screens end to end through Robolectric against the stub server held by
 * AppTestBase, logging in as the qd, fh and zh accounts in turn. Each test builds its state with
 * the step methods addCustomer and assign, which chain a login, a menu button and the screen's
 * form. It then checks list rows, dialogs and the stored CustomerBo values. The helpers open,
 * press and row end with waitTasks, and tapRow ends by idling the main looper, so the assertions
 * after them see the screen after its work has run.
 */
package com.meldenix.tuosheng.kai_hu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.AppTestBase;
import com.meldenix.tuosheng.BusinessChooseActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.fh.KaiHuChangeFhActivity;
import com.meldenix.tuosheng.kai_hu.fh.KaihuNewFhActivity;
import com.meldenix.tuosheng.kai_hu.fh.KaihuProgressFhActivity;
import com.meldenix.tuosheng.kai_hu.qd.KaihuNewQdActivity;
import com.meldenix.tuosheng.kai_hu.qd.KaihuProgressQdActivity;
import com.meldenix.tuosheng.kai_hu.zh.KaihuNewZhActivity;
import com.meldenix.tuosheng.kai_hu.zh.KaihuProgressZhActivity;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.PullDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The kai_hu screens, in the order the business runs: a QD user applies for a customer, the FH user
 * assigns it, the ZH user of its subbranch contacts it and records the result; a ZH user
 * recommends a channel and the FH user confirms contact with it.
 */
public class KaiHuTest extends AppTestBase {

    /**
     * The company every applying test sends; the progress and assign dialogs are checked against
     * it.
     */
    static final String COMPANY = "杭州新禾电子有限公司";

    @Test
    public void qdAddsACustomerCheckedFieldByField() {
        KaihuNewQdActivity form = open(login("qd01", "123456"), R.id.btnAdd, KaihuNewQdActivity.class);
        Spinner region = form.findViewById(R.id.btnReg);
        Spinner bank = form.findViewById(R.id.btnBank);
        // The region spinner is filled by the screen's first load. Choosing a region reloads the
        // bank spinner, so each selection is followed by waitTasks before its items are read.
        assertEquals(List.of("东区", "西区"), items(region));
        region.setSelection(1);
        waitTasks();
        assertEquals(List.of("城西支行"), items(bank));
        region.setSelection(0);
        waitTasks();
        assertEquals(List.of("城东支行", "下沙支行"), items(bank));
        // Bank 0 of region 0 is 城东支行, the subbranch stored below as id 110.
        bank.setSelection(0);

        fillCustomer(form);
        // Each refusal is tried with every other field valid, because refused puts the good text
        // back afterwards.
        refused(form, R.id.qda_funds, "五百", R.string.error_invalid_number);
        refused(form, R.id.qda_other, " ", R.string.error_field_required);
        assertEquals("提交成功", send(form));
        // A successful send empties the form; the industry field shows it.
        assertEquals("", field(form, R.id.qda_modal));

        KaihuProgressQdActivity progress = open(back(form), R.id.btnProgress, KaihuProgressQdActivity.class);
        CustomerBo stored = progress.customerBos.get(0);
        assertEquals(COMPANY, stored.getCompanyName());
        assertEquals("电子制造", stored.getIndustry());
        assertEquals("杭州市滨江区", stored.getRegisterRegion());
        assertEquals(Long.valueOf(500), stored.getRegisterCapital());
        assertEquals("110", stored.getSubbranchId());
        assertEquals("I", stored.getStatus());
    }

    /** qd03 has no customers: no reminders, an empty list, and its first customer shows on a pull-down. */
    @Test
    public void anEmptyListShowsTheFirstCustomerOnAPullDown() {
        BusinessChooseActivity choose = login("qd03", "123456");
        assertEquals(List.of(), DealHttpData.getStatisticList(HttpUtil.URL_CUSTOMER_STATISTIC));
        KaihuProgressQdActivity progress = open(choose, R.id.btnProgress, KaihuProgressQdActivity.class);
        PullDownView pull = progress.findViewById(R.id.listViewInfo);
        assertEquals(0, pull.getListView().getCount());
        // The form is opened from the choose screen while the progress screen stays alive, so the
        // later pull-down refreshes that same list.
        KaihuNewQdActivity form = open(choose, R.id.btnAdd, KaihuNewQdActivity.class);
        fillCustomer(form);
        assertEquals("提交成功", send(form));
        pullDown(pull);
        waitTasks();
        assertEquals(1, pull.getListView().getCount());
    }

    /** With the server down and nothing cached, the regions never load and the form sends nothing. */
    @Test
    public void qdFormSendsNothingBeforeItsRegionsLoad() {
        BusinessChooseActivity choose = login("qd01", "123456");
        // Stopping the stub after login leaves the form without regions. A null getTask after the
        // click shows no request was started.
        stub.stop();
        KaihuNewQdActivity form = open(choose, R.id.btnAdd, KaihuNewQdActivity.class);
        fillCustomer(form);
        form.findViewById(R.id.btn1).performClick();
        assertNull("nothing is sent", form.getTask());
    }

    @Test
    public void qdProgressSpeedsUpOnlyAfterItsTime() {
        // The clock is shifted before the customer is added, so its date lies hours back and btn1
        // is already enabled when press checks it.
        stub.shiftClock(-4 * 3600);
        BasicActivity qd = addCustomer();
        KaihuProgressQdActivity progress = open(back(qd), R.id.btnProgress, KaihuProgressQdActivity.class);
        Dialog dialog = tapRow(progress, 0);
        assertEquals(COMPANY, text(dialog, R.id.qdp_name));
        assertEquals("城东支行", text(dialog, R.id.qdp_bank));
        assertEquals("否", text(dialog, R.id.qdp_ass));
        // Before assignment (否), btn2 is disabled.
        assertFalse(dialog.findViewById(R.id.btn2).isEnabled());
        press(progress, dialog.findViewById(R.id.btn1));
        assertEquals("加速成功", message());

        // After fh01 assigns, qd01 logs in again and sees the customer as assigned (是). btn1 is
        // now locked, and btn2 answers with qdp_speed_msg2 rather than 加速成功.
        assign();
        progress = open(relogin("qd01"), R.id.btnProgress, KaihuProgressQdActivity.class);
        dialog = tapRow(progress, 0);
        assertEquals("是", text(dialog, R.id.qdp_ass));
        assertFalse(dialog.findViewById(R.id.btn1).isEnabled());
        press(progress, dialog.findViewById(R.id.btn2));
        assertEquals(progress.getString(R.string.qdp_speed_msg2), message());
    }

    @Test
    public void fhAssignsANewCustomerOnce() {
        addCustomer();
        KaiHuChangeFhActivity change = open(relogin("fh01"), R.id.btnChange, KaiHuChangeFhActivity.class);
        Dialog dialog = tapRow(change, 0);
        assertEquals(COMPANY, text(dialog, R.id.qdp_name));
        assertEquals("电子制造", text(dialog, R.id.qda_modal));
        assertEquals("城东支行", text(dialog, R.id.qda_bank));
        // the app ticks and locks the first role itself
        CheckBox first = dialog.findViewById(R.id.checkBox1);
        assertTrue(first.isChecked() && !first.isEnabled());
        dialog.findViewById(R.id.checkBox3).performClick();
        press(change, dialog.findViewById(R.id.btn1));
        assertEquals("成功", message());
        assertEquals("1,3", change.customerBos.get(0).getAssignSubbranchRoles());
        assertEquals("A", change.customerBos.get(0).getStatus());

        // A second tap on an assigned row gives a message instead of the dialog.
        tapRow(change, 0);
        assertEquals("该客户已经指派", message());
    }

    @Test
    public void fhProgressSpeedsUpContactAfterTwelveHoursAndTheVisitAfterTwoDays() {
        addCustomer();
        // The shift falls between adding and assigning, so the assignment is 13 hours old: past
        // twelve hours but short of two days (172800 seconds). btn1 therefore succeeds, while btn2
        // answers with qdp_speed_fh_msg2.
        stub.shiftClock(-13 * 3600);
        BasicActivity fh = assign();
        KaihuProgressFhActivity progress = open(back(fh), R.id.btnProgress, KaihuProgressFhActivity.class);
        Dialog dialog = tapRow(progress, 0);
        assertEquals("城东支行", text(dialog, R.id.qdp_bank));
        // The assigned role is shown with a leading space.
        assertEquals(" 客户经理", text(dialog, R.id.qdp_ass));
        assertEquals("否", text(dialog, R.id.qdp_phone));
        assertEquals("未预约", text(dialog, R.id.qdp_result));
        press(progress, dialog.findViewById(R.id.btn2));
        assertEquals(progress.getString(R.string.qdp_speed_fh_msg2), message());
        press(progress, dialog.findViewById(R.id.btn1));
        assertEquals("加速成功", message());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void zhRecordsTheContactThenTheResult() {
        addCustomer();
        assign();
        KaihuProgressZhActivity progress = open(relogin("zh01"), R.id.btnProgress, KaihuProgressZhActivity.class);
        Dialog dialog = tapRow(progress, 0);
        assertEquals(COMPANY, text(dialog, R.id.qdp_name));
        assertEquals("13900001111", text(dialog, R.id.qdp_call_zh));
        // The result button stays disabled until the contact is saved; saving then locks btn1.
        assertFalse(dialog.findViewById(R.id.btn2).isEnabled());

        press(progress, dialog.findViewById(R.id.btn1));
        assertEquals("保存成功", message());
        assertFalse(dialog.findViewById(R.id.btn1).isEnabled());
        // The two radio choices and the comment end up as actionResult S, leadProduct 1 and
        // actionComment in the stored customer.
        dialog.findViewById(R.id.radioButtonY3).performClick();
        dialog.findViewById(R.id.radioButtonY4).performClick();
        ((EditText) dialog.findViewById(R.id.qda_other)).setText("已开户");
        press(progress, dialog.findViewById(R.id.btn2));
        assertEquals("提交成功", message());
        assertFalse(dialog.isShowing());

        CustomerBo done = progress.customerBos.get(0);
        assertEquals("F", done.getStatus());
        assertEquals("S", done.getActionResult());
        assertEquals("1", done.getLeadProduct());
        assertEquals("已开户", done.getActionComment());
        assertTrue(done.getContactUserId() != 0);
    }

    @Test
    public void zhAddsAChannelCheckedFieldByField() {
        KaihuNewZhActivity form = open(login("zh01", "123456"), R.id.btnAdd, KaihuNewZhActivity.class);
        // The recommender's bank and name come from the zh01 login and are filled in before any
        // typing.
        assertEquals("城东支行", field(form, R.id.qda_re_bank));
        assertEquals("李经理", field(form, R.id.qda_re_name));
        fillChannel(form);
        // 135-abc holds letters, so the phone check refuses it; the emptied address gets the
        // required message instead.
        refused(form, R.id.qda_call, "135-abc", R.string.error_invalid_phone);
        refused(form, R.id.qda_address, "", R.string.error_field_required);
        assertEquals("提交成功", send(form));
        // After a successful send, the channel name field is emptied.
        assertEquals("", field(form, R.id.qda_channel));
    }

    @Test
    public void fhConfirmsContactWithARecommendedChannel() {
        KaihuNewZhActivity zh = open(login("zh01", "123456"), R.id.btnAdd, KaihuNewZhActivity.class);
        fillChannel(zh);
        assertEquals("提交成功", send(zh));

        KaihuNewFhActivity fh = open(relogin("fh01"), R.id.btnAdd, KaihuNewFhActivity.class);
        // The channel just recommended is row 0 of the four.
        assertEquals(4, fh.channelBos.size());
        Dialog dialog = tapRow(fh, 0);
        assertEquals("杭州信达财务咨询有限公司", text(dialog, R.id.qda_channel));
        assertEquals("律师事务所", text(dialog, R.id.qda_type_fh));
        assertEquals("城东支行", text(dialog, R.id.qda_recommend_bank));
        assertEquals("李经理", text(dialog, R.id.qda_recommend_name));
        // btnCall starts a call intent with the number typed into qda_call on the ZH form.
        dialog.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(fh).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13500009999", call.getDataString());

        press(fh, dialog.findViewById(R.id.btn1));
        assertEquals("成功", message());
        // Confirming marks the channel as dealt with, and its row text turns to the default menu
        // colour.
        assertTrue(fh.channelBos.get(0).hasDeal());
        TextView row = row(fh, 0).findViewById(R.id.txtViewCode);
        assertEquals(fh.getResources().getColor(R.color.menu_txt_default), row.getCurrentTextColor());
    }

    @Test
    public void statisticsCountTheCustomersThatWait() {
        BasicActivity qd = addCustomer();
        KaihuProgressQdActivity progress = open(back(qd), R.id.btnProgress, KaihuProgressQdActivity.class);
        KaiHuStatisticActivity statistic = open(progress, R.id.tab2, KaiHuStatisticActivity.class);
        assertEquals(List.of("客户总数 6 户", "待指派客户 3 户", "待联系客户 1 户", "待反馈客户 1 户",
                "已完成客户 1 户", "营销成功客户 1 户"), items(statistic.findViewById(R.id.listViewInfo)));
        KaiHuBusinessListActivity business = open(statistic, R.id.tab3, KaiHuBusinessListActivity.class);
        assertEquals(2, ((PullDownView) business.findViewById(R.id.listView)).getListView().getCount());
    }

    // ---------------------------------------------------------------- steps

    /** qd01 applies for COMPANY in region R1, subbranch 110 城东支行; returns the form. */
    BasicActivity addCustomer() {
        KaihuNewQdActivity form = open(login("qd01", "123456"), R.id.btnAdd, KaihuNewQdActivity.class);
        fillCustomer(form);
        assertEquals("提交成功", send(form));
        return form;
    }

    /** fh01 assigns the newest customer to the roles the dialog proposes; returns the screen. */
    BasicActivity assign() {
        KaiHuChangeFhActivity change = open(relogin("fh01"), R.id.btnChange, KaiHuChangeFhActivity.class);
        Dialog dialog = tapRow(change, 0);
        // btn1 is pressed without touching any checkbox, so only the roles the dialog ticks itself
        // are sent.
        press(change, dialog.findViewById(R.id.btn1));
        return change;
    }

    static void fillCustomer(BasicActivity form) {
        // Every field gets a value the checks accept, so a test can spoil one field at a time.
        type(form, R.id.qda_comp, COMPANY);
        type(form, R.id.qda_name, "林先生");
        type(form, R.id.qda_call, "13900001111");
        type(form, R.id.qda_funds, "500");
        type(form, R.id.qda_modal, "电子制造");
        type(form, R.id.qda_type, "杭州市滨江区");
        type(form, R.id.qda_address, "滨盛路1号");
        type(form, R.id.qda_other, "有开户意向");
    }

    static void fillChannel(KaihuNewZhActivity form) {
        type(form, R.id.qda_channel, "杭州信达财务咨询有限公司");
        type(form, R.id.qda_name, "孔经理");
        type(form, R.id.qda_call, "13500009999");
        ((Spinner) form.findViewById(R.id.btnChannelType)).setSelection(2);
        type(form, R.id.qda_address, "杭州市上城区清泰街9号");
        type(form, R.id.qda_other, "代理记账客户多");
    }

    // ---------------------------------------------------------------- helpers

    /** Logs out whoever is in front and logs in the account. */
    static BusinessChooseActivity relogin(String account) {
        // Logout and emptying the session id both come before the login, so the following requests
        // carry the new account's session.
        User.doLogout(AppGlobal.getTheApp());
        HttpUtil.emptySessionId();
        return login(account, "123456");
    }

    static BusinessChooseActivity back(BasicActivity screen) {
        // Back from a kai_hu screen lands on the choose screen, which the next open starts from.
        screen.onBackPressed();
        return next(screen, BusinessChooseActivity.class);
    }

    static <T extends BasicActivity> T open(BasicActivity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        // waitTasks lets the screen's first load finish before the caller reads its lists.
        T opened = next(from, screen);
        waitTasks();
        return opened;
    }

    static void press(BasicActivity activity, View button) {
        // performClick runs the listener even on a disabled view, so this check keeps a test from
        // pressing what a user could not.
        assertTrue(button.isEnabled());
        button.performClick();
        waitTasks();
    }

    /** Taps the form's send button; returns the message it answers with. */
    static String send(BasicActivity form) {
        press(form, form.findViewById(R.id.btn1));
        return message();
    }

    static View row(BasicActivity list, int position) {
        ListView view = ((PullDownView) list.findViewById(R.id.listViewInfo)).getListView();
        // populateItems lays out rows that Robolectric would not draw otherwise. getChildAt counts
        // from the first visible row, so position only works for rows on screen from the top.
        shadowOf(view).populateItems();
        waitTasks();
        return view.getChildAt(position);
    }

    /** Taps a row of the screen's list; returns the dialog it opens. */
    static Dialog tapRow(BasicActivity list, int position) {
        ListView view = ((PullDownView) list.findViewById(R.id.listViewInfo)).getListView();
        view.performItemClick(row(list, position), position, view.getItemIdAtPosition(position));
        // The dialog is taken first; idling the main looper then runs the work its opening posted,
        // before the caller reads its views.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The message in front, read and closed with its OK button as a user does. */
    static String message() {
        String text = dialogMessage();
        dialogOk();
        return text;
    }

    static String field(BasicActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** With text in the field, the send button marks that field and sends nothing; the field is then restored. */
    static void refused(BasicActivity form, int field, String text, int message) {
        EditText edit = form.findViewById(field);
        // The valid text is kept and put back after the check, so the next refusal and the final
        // send see a full form.
        String good = edit.getText().toString();
        edit.setText(text);
        form.findViewById(R.id.btn1).performClick();
        assertEquals(form.getString(message), String.valueOf(edit.getError()));
        // A null getTask shows the click started no request.
        assertNull("nothing is sent", form.getTask());
        edit.setText(good);
    }

    static List<Object> items(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // An adapter that returns data items gives them directly. One that returns null is
            // read through its row view's txtView text instead.
            items.add(adapter.getItem(i) != null ? adapter.getItem(i)
                    : ((TextView) adapter.getView(i, null, view).findViewById(R.id.txtView)).getText().toString());
        }
        return items;
    }
}
