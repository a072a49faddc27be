/*
 * Drives the bank user's zcm screens under Robolectric: the home page with its cycling pictures
 * and recent-order list, the information lists, and the order pager. On the pager, page 0 is the
 * new-order form and pages 1 to 4 hold the I, S, P and E lists. Each test logs in through
 * AppTestBase helpers and creates orders with add on the form. It then moves them on as channel or
 * bank users over HTTP through qd and as. It checks tab counts, rows and dialogs after waitTasks
 * lets the background calls end. The list helper reads ZcmActivity's static PullDownView fields,
 * so tests call page first to load the rows it returns.
 */
package com.meldenix.tuosheng.zcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldenix.tuosheng.AppTestBase;
import com.meldenix.tuosheng.BusinessChooseActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.KaiHuBusinessListActivity;
import com.meldenix.tuosheng.kai_hu.fh.KaihuProgressFhActivity;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.CycleViewPager;
import com.meldenix.tuosheng.widget.InformationVoListActivity;
import com.meldenix.tuosheng.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The bank user's zcm screens, from LoginActivity, on orders the test creates through
 * the order form. The channel's steps are taken over HTTP by qd01 (or qd02) with its own session;
 * where a test starts from E, the bank's ord/finish is sent the same way as zh02.
 */
public class ZcmBankTest extends AppTestBase {

    @Test
    public void homeCyclesRecentInfoListsLatestOrdersAndOpensItsScreens() throws Exception {
        // The cycle pager is a fragment found by id, and its first child is the ViewPager whose
        // adapter and position are checked.
        ZcmInfoActivity home = home("zh02");
        CycleViewPager cycle = (CycleViewPager) home.getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        ViewPager pager = (ViewPager) ((ViewGroup) cycle.getView()).getChildAt(0);
        assertEquals(7, pager.getAdapter().getCount()); // the 5 recent items and the two copies
        // Items 0 and 6 are the copies, so the first real picture sits at position 1 when the
        // screen opens.
        assertEquals(1, pager.getCurrentItem());
        // The picture comes from the stub's cover path, and its 64 x 32 size tells it apart from
        // the placeholder.
        assertPicture((ImageView) pager.getChildAt(0), "upload/info/cover.png", 64, 32);
        // The clock first moves on one second; each loop step then adds 2000 ms and expects one
        // turn, so the pager goes 1, 2, 3, 4, 5, then onto the copy at 6, which shows as 1 again.
        idle(1000);
        for (int page : new int[]{2, 3, 4, 5, 1}) { // the fifth turn pages onto the copy of the first
            idle(2000);
            // Without drawn frames the paging scroll never settles and getCurrentItem would not
            // change.
            frames(home);
            assertEquals(page, pager.getCurrentItem());
        }
        // No order exists yet, so the recent-order list holds only its placeholder row.
        assertEquals("暂无新记录", row(home.findViewById(R.id.ordInfoView), 0, android.R.id.text1));

        assertOpens(home, R.id.btnKnowledge, ZcmKnowledgeListActivity.class);
        assertOpens(home, R.id.btnStatistics, ZcmStatisticActivity.class);
        assertOpens(home, R.id.btnNews, ZcmNewsListActivity.class);
        // The order is made on the order screen and the home screen is reached again through tab2;
        // waitTasks lets it reload so the new order heads the recent list.
        tap(home, R.id.tab1);
        ZcmActivity zcm = next(home, ZcmActivity.class);
        add(zcm, "甲店", 0);
        tap(zcm, R.id.tab2);
        home = next(zcm, ZcmInfoActivity.class);
        waitTasks();
        assertTrue(row(home.findViewById(R.id.ordInfoView), 0, android.R.id.text1).startsWith("甲店 待接单 "));
    }

    @Test
    public void infoListsPageRefreshShowTheTappedItemAndGoBack() throws Exception {
        // Logs in through the chooser rather than home(), because the same chooser later opens the
        // progress screen.
        BusinessChooseActivity choose = login("fh01", "123456");
        tap(choose, R.id.btnZcm);
        ZcmInfoActivity home = next(choose, ZcmInfoActivity.class);
        tap(home, R.id.btnKnowledge);
        InformationVoListActivity list = next(home, ZcmKnowledgeListActivity.class);
        waitTasks();
        PullDownView pull = list.findViewById(R.id.listView);
        ListView rows = pull.getListView();
        // The first page brings 20 rows; selecting the last one, at 19, loads the next page, which
        // adds one, so the stub holds 21 items.
        assertEquals(20, rows.getCount());
        assertPicture(rows.getChildAt(0).findViewById(R.id.imgThumb), "upload/info/thumb.png", 24, 24);
        rows.setSelection(19);
        waitTasks();
        assertEquals(21, rows.getCount());

        // The list is scrolled back to the top first, since pullDown acts there.
        rows.setSelection(0);
        waitTasks();
        pullDown(pull);
        // The pull-down header is the PullDownView's first child; it shows the refresh text while
        // loading and is hidden when done.
        TextView header = (TextView) pull.getChildAt(0);
        assertEquals("正在刷新...", header.getText().toString());
        waitTasks();
        assertEquals(View.GONE, header.getVisibility());
        // Still 21 after the refresh: the reloaded page replaces the rows instead of being added
        // to them.
        assertEquals(21, rows.getCount());

        assertShows(list, 0, "年度业务政策", "本年度重点支持小微商户和社区商户的收单业务。");
        WebView web = list.findViewById(R.id.webView);
        // Item 1 carries HTML, so its body goes to the WebView through loadDataWithBaseURL rather
        // than to the plain text view.
        assertShows(list, 1, "反洗钱要求", null);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("<p>发现可疑交易须及时上报，不得泄露调查信息。</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertShows(list, 3, "常见故障排查", null);
        assertTrue("paused on leaving an item, resumed on the next",
                shadowOf(web).wasOnPauseCalled() && shadowOf(web).wasOnResumeCalled());

        // The home screen object still serves taps after the list was opened, so the other two
        // lists are opened from it too.
        tap(home, R.id.btnStatistics);
        assertShows(next(home, ZcmStatisticActivity.class), 1, "三月收单业务统计", null);
        tap(home, R.id.btnNews);
        assertShows(next(home, ZcmNewsListActivity.class), 2, "分行收单业务再创新高", null);
        tap(choose, R.id.btnProgress);
        KaihuProgressFhActivity progress = next(choose, KaihuProgressFhActivity.class);
        tap(progress, R.id.tab3);
        // The progress screen's tab3 opens the business list, another InformationVoListActivity
        // whose detail also shows an image.
        InformationVoListActivity business = next(progress, KaiHuBusinessListActivity.class);
        assertShows(business, 1, "对公开户业务介绍", null);
        assertEquals(View.VISIBLE, business.findViewById(R.id.imgView).getVisibility());
    }

    @Test
    public void newOrderNeedsANameThenGoesToTheChosenChannelAndCounts() throws Exception {
        ZcmActivity zcm = orders("zh02");
        add(zcm, "", 1);
        EditText name = zcm.findViewById(R.id.zcm1_username);
        assertEquals(zcm.getString(R.string.error_field_required), name.getError().toString());
        assertEquals("", count(zcm, 1));

        ((RadioButton) zcm.findViewById(R.id.radioType2)).setChecked(true);
        add(zcm, "乙店", 1);
        assertEquals("发起成功", dialogMessage());
        assertEquals("", name.getText().toString());
        assertEquals("", ((EditText) zcm.findViewById(R.id.zcm1_info)).getText().toString());
        assertTrue(((RadioButton) zcm.findViewById(R.id.radioType1)).isChecked());
        assertEquals("1", count(zcm, 1));
        // Channel 1 in the spinner belongs to qd02, so that user finds the order, still in status
        // I.
        JSONObject sent = order("qd02", "乙店");
        assertEquals("13712345678 O 需要两台机具 I", sent.getString("merchantTel") + " " + sent.getString("reqType")
                + " " + sent.getString("comment") + " " + sent.getString("status"));

        add(zcm, "丙店", 0);
        assertEquals("2", count(zcm, 1));
        page(zcm, 1);
        assertEquals(2, list(1).getCount());
        // Row 0 is 丙店, the later order, so the newest comes first; row 1 is 乙店, whose type O shows
        // as 存量客户.
        assertEquals("商户名称：丙店", row(list(1), 0, R.id.txtViewName));
        assertEquals("需求类型：存量客户", row(list(1), 1, R.id.txtViewType));
    }

    /** Started with the server down and no channel list held, the form sends nothing. */
    @Test
    public void newOrderSendsNothingBeforeTheChannelsLoad() throws Exception {
        // With the static channel data cleared and the stub stopped after the home screen loaded,
        // the form has no channel list to send with.
        BasicActivity.deptInfoVos = null;
        BasicActivity.DeptNames = null;
        ZcmInfoActivity home = home("zh02");
        stub.stop();
        tap(home, R.id.tab1);
        ZcmActivity zcm = next(home, ZcmActivity.class);
        add(zcm, "甲店", 0);
        // No task was started, and the typed name is kept rather than cleared as after a send.
        assertNull("nothing is sent", zcm.getTask());
        assertEquals("甲店", ((EditText) zcm.findViewById(R.id.zcm1_username)).getText().toString());
    }

    @Test
    public void eachTabShowsItsCountAndOrders() throws Exception {
        ZcmActivity zcm = orders("zh02");
        for (String shop : new String[]{"甲店", "乙店", "丙店", "丁店"}) {
            add(zcm, shop, 0);
        }
        // Each order is left in a different state: 甲店 stays new, 乙店 is accepted, 丙店 has its
        // installation reported and 丁店 is also finished by the bank. So each of the tabs 1 to 4
        // holds exactly one.
        qd("乙店", "ord/accept");
        qd("丙店", "ord/accept", "ord/contact/finish", "ord/sign/finish", "ord/install/finish");
        qd("丁店", "ord/accept", "ord/contact/finish", "ord/sign/finish", "ord/install/finish");
        as("zh02", "ord/finish", "id=" + id("qd01", "丁店") + "&installedUnits=1");

        String[] shops = {"甲店", "乙店", "丙店", "丁店"};
        // Tab n holds the shop at index n - 1 of shops; tab 0 is the form and has no list.
        for (int tab = 1; tab <= 4; tab++) {
            page(zcm, tab);
            assertEquals("1", count(zcm, tab));
            assertEquals(1, list(tab).getCount());
            assertEquals("商户名称：" + shops[tab - 1], row(list(tab), 0, R.id.txtViewName));
        }
    }

    @Test
    public void iListEditsRemindsAndChangesChannelWhileEditable() throws Exception {
        ZcmActivity zcm = orders("zh02");
        add(zcm, "甲店", 0);
        page(zcm, 1);
        // btn1 on the row opens the detail dialog, whose name field is editable while the order is
        // new.
        click(list(1).getChildAt(0), R.id.btn1);
        Dialog detail = ShadowDialog.getLatestDialog();
        EditText name = detail.findViewById(R.id.txtViewName);
        assertTrue(name.isEnabled());
        name.setText("甲店二号");
        // The dialog's btn2 saves the edit, and the list row shows the new name.
        click(detail.getWindow().getDecorView(), R.id.btn2);
        assertEquals("更新成功", dialogMessage());
        assertEquals("商户名称：甲店二号", row(list(1), 0, R.id.txtViewName));

        // The row's btn2 sends a reminder, which reaches qd01 as a message of module type A naming
        // the merchant.
        click(list(1).getChildAt(0), R.id.btn2);
        assertEquals("提醒成功", dialogMessage());
        assertTrue(as("qd01", "message/query", "moduleType=A").toString().contains("商户甲店二号"));

        qd("甲店二号", "ord/reject?rejectReason=商户暂停营业");
        page(zcm, 0);
        page(zcm, 1);
        View rejected = list(1).getChildAt(0);
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.imgReject).getVisibility());
        assertEquals(View.INVISIBLE, rejected.findViewById(R.id.btn2).getVisibility());
        // Moving to channel 1 hands the order to qd02, where it is new again.
        changeChannel(zcm, 1);
        assertEquals("转派成功", dialogMessage());
        assertEquals("I", order("qd02", "甲店二号").getString("status"));

        // the channel accepts while the list still shows the order: the server refuses the change
        as("qd02", "ord/accept", "id=" + id("qd02", "甲店二号"));
        changeChannel(zcm, 0);
        assertEquals("转派失败", dialogMessage());
        // The failed change reloads the list, and the now accepted order no longer belongs there.
        assertEquals(0, list(1).getCount());
    }

    @Test
    public void sListShowsTheDetailAndCallsMerchantAndChannel() throws Exception {
        ZcmActivity zcm = orders("zh02");
        add(zcm, "甲店", 0);
        // Accepting and adding a schedule note puts the order on tab 2; the note ends the row's
        // info text.
        qd("甲店", "ord/accept", "ord/contact/schedule/add?comment=约周三上门");
        page(zcm, 2);
        assertEquals("1", count(zcm, 2));
        assertTrue(row(list(2), 0, R.id.txtViewInfo).endsWith(" 约周三上门"));

        // btn2 dials the merchant's number typed in add; btn3 places an ACTION_CALL to the
        // channel's number.
        click(list(2).getChildAt(0), R.id.btn2);
        assertEquals("tel:13712345678", shadowOf(zcm).getNextStartedActivity().getData().toString());
        click(list(2).getChildAt(0), R.id.btn3);
        Intent dial = shadowOf(zcm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000210", dial.getData().toString());

        pullDown(ZcmActivity.mPullDownView3); // the refresh binds the S list again, calls and all
        waitTasks();
        click(list(2).getChildAt(0), R.id.btn1);
        Dialog detail = ShadowDialog.getLatestDialog();
        // The detail names the channel. Its call log holds the schedule note, then the merchant
        // call, then the channel call, one per line; (?s) lets the pattern span those lines.
        assertEquals("鑫达支付渠道", ((TextView) detail.findViewById(R.id.txtViewChannel)).getText().toString());
        String calls = ((TextView) detail.findViewById(R.id.txtViewInfo)).getText().toString();
        assertTrue(calls, calls.matches("(?s).* 约周三上门\n.* 陈经理致电商户\n.* 陈经理致电渠道"));
    }

    @Test
    public void pListRefusesEmptyAndZeroUnitsThenConfirms() throws Exception {
        ZcmActivity zcm = orders("zh02");
        add(zcm, "甲店", 0);
        qd("甲店", "ord/accept", "ord/contact/finish", "ord/sign/finish", "ord/install/finish");
        page(zcm, 3);
        assertEquals("1", count(zcm, 3));
        // After the channel reports installation, the row on tab 3 shows it as installed.
        assertEquals("装机情况：已装机", row(list(3), 0, R.id.txtViewMake));

        click(list(3).getChildAt(0), R.id.btn2);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText units = edit.findViewById(R.id.num);
        // An empty count gets the required-field error and 0 gets zcm4_num_err. Only a positive
        // count such as 3 goes on to the confirm dialog.
        click(edit.getWindow().getDecorView(), R.id.btn2);
        assertEquals(zcm.getString(R.string.error_field_required), units.getError().toString());
        units.setText("0");
        click(edit.getWindow().getDecorView(), R.id.btn2);
        assertEquals(zcm.getString(R.string.zcm4_num_err), units.getError().toString());
        units.setText("3");
        click(edit.getWindow().getDecorView(), R.id.btn2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("3", ((TextView) confirm.findViewById(R.id.txtViewNum)).getText().toString());
        // Confirming finishes the order: tab 3's count hides and tab 4 shows 1, with the detail
        // giving the confirmed count of 3.
        click(confirm.getWindow().getDecorView(), R.id.btn2);

        assertEquals("结单成功", dialogMessage());
        assertEquals("", count(zcm, 3));
        assertEquals("1", count(zcm, 4));
        page(zcm, 4);
        click(list(4).getChildAt(0), R.id.btn0);
        assertEquals("装机台数：3",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtViewNum)).getText().toString());
    }

    @Test
    public void eListRatesThreeScores() throws Exception {
        ZcmActivity zcm = orders("zh02");
        add(zcm, "甲店", 0);
        qd("甲店", "ord/accept", "ord/contact/finish", "ord/sign/finish", "ord/install/finish");
        // The bank finishes the installed order with 2 units, which brings it to the E list.
        as("zh02", "ord/finish", "id=" + id("qd01", "甲店") + "&installedUnits=2");
        page(zcm, 4);
        assertEquals("渠道：鑫达支付渠道", row(list(4), 0, R.id.txtViewNameQD));

        click(list(4).getChildAt(0), R.id.btn1);
        Dialog rate = ShadowDialog.getLatestDialog();
        // The three stars become scores of twice their value: 2.5, 4 and 5 give 5, 8 and 10, as
        // the server returns them.
        float[] stars = {2.5f, 4f, 5f};
        int[] bars = {R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3};
        for (int i = 0; i < 3; i++) {
            ((RatingBar) rate.findViewById(bars[i])).setRating(stars[i]);
        }
        click(rate.getWindow().getDecorView(), R.id.btn1);
        assertEquals("评价成功", dialogMessage());
        assertEquals("", count(zcm, 4));
        // After rating, the order leaves the E tab and qd01 finds it in status F.
        JSONObject done = as("qd01", "ord/query", "status=F&objectsPerPage=50").getJSONArray("ordList").getJSONObject(0);
        assertEquals("甲店", done.getString("merchantName"));
        assertEquals(5, done.getInt("productScore"));
        assertEquals(8, done.getInt("serviceScore"));
        assertEquals(10, done.getInt("customScore"));
    }

    // ---------------------------------------------------------------- the app's screens

    /** Fills the order form (page 0) with the channel at that place in the list and sends it. */
    private static void add(ZcmActivity zcm, String shop, int channel) throws Exception {
        // Fields are typed before the channel is chosen and send is tapped; click waits for the
        // send to finish.
        type(zcm, R.id.zcm1_username, shop);
        type(zcm, R.id.zcm1_phone, "13712345678");
        type(zcm, R.id.zcm1_info, "需要两台机具");
        ((Spinner) zcm.findViewById(R.id.btnChannel)).setSelection(channel);
        click(zcm.getWindow().getDecorView(), R.id.btnSend);
    }

    private static void page(ZcmActivity zcm, int page) throws Exception {
        ((ViewPager) zcm.findViewById(R.id.container)).setCurrentItem(page);
        // Waits so the page's list has loaded before a test reads it.
        waitTasks();
    }

    /** The count shown on the tab, "" while it is hidden. */
    private static String count(ZcmActivity zcm, int tab) {
        TextView number = ((TabLayout) zcm.findViewById(R.id.tabs)).getTabAt(tab).getCustomView()
                .findViewById(R.id.tv_number);
        // A hidden number stands for an empty tab, so "" means no orders there.
        return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
    }

    private static ListView list(int tab) {
        // Indexed by tab - 1, so only tabs 1 to 4 have a list; tab 0, the form, would fall outside
        // the array.
        PullDownView[] views = {ZcmActivity.mPullDownView2, ZcmActivity.mPullDownView3,
                ZcmActivity.mPullDownView4, ZcmActivity.mPullDownView5};
        return views[tab - 1].getListView();
    }

    /** A text of the row at that place, as the list's adapter makes it (a row may lie below the screen). */
    private static String row(ListView list, int position, int id) {
        // The row is built by the adapter with no view to reuse, so rows off screen can be read
        // too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void changeChannel(ZcmActivity zcm, int channel) throws Exception {
        click(list(1).getChildAt(0), R.id.btn3);
        Dialog change = ShadowDialog.getLatestDialog();
        ((Spinner) change.findViewById(R.id.btnChannel)).setSelection(channel);
        waitTasks();
        click(change.getWindow().getDecorView(), R.id.btn2);
    }

    private static void assertOpens(BasicActivity from, int button, Class<? extends BasicActivity> screen) {
        tap(from, button);
        // Only the class of the next started activity is compared; the screen itself is not run.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the item: its title and text (when given) show in place of the list; back returns. */
    private static void assertShows(InformationVoListActivity list, int position, String title, String text)
            throws Exception {
        waitTasks();
        ListView rows = ((PullDownView) list.findViewById(R.id.listView)).getListView();
        // getChildAt needs the row laid out on screen, so positions are kept small.
        rows.performItemClick(rows.getChildAt(position), position, 0);
        assertEquals(title, ((TextView) list.findViewById(R.id.txtViewTitle)).getText().toString());
        if (text != null) {
            assertEquals(text, ((TextView) list.findViewById(R.id.txtView)).getText().toString());
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.detailView).getVisibility());
        // Back closes the detail and shows the list again without leaving the activity.
        list.onBackPressed();
        assertEquals(View.VISIBLE, list.findViewById(R.id.listView).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.detailView).getVisibility());
    }

    // ---------------------------------------------------------------- waiting and tapping

    /** Waits for ImageLoader to show the stub's picture (its size tells it from icon_empty2, 48 x 48). */
    private void assertPicture(ImageView view, String path, int width, int height) throws Exception {
        // Up to 1000 rounds of 10 ms looper time plus 10 ms of real time, about ten seconds at
        // most, until the image view holds a bitmap of the expected width.
        for (int i = 0; i < 1000 && !(view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width); i++) {
            idle(10);
            Thread.sleep(10);
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(width + " x " + height, shown.getWidth() + " x " + shown.getHeight());
        // The stub must have served the path, so the picture did come from the network.
        assertTrue(stub.served.contains(path));
    }

    private static void click(View in, int id) throws Exception {
        // performClick is false when the view has no click listener, so a tap that does nothing
        // fails here.
        assertTrue(in.findViewById(id).performClick());
        waitTasks();
    }

    /**
     * Waits for the background work and the work it starts in turn (a task that ends by starting
     * another leaves no handle to it): AsyncTasks run one after another, so a marker queued behind
     * them runs once they are done.
     */
    private static void idle(long ms) {
        // Advances the main looper's clock, running the messages that fall due, such as the
        // pager's timed turns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Robolectric draws no frames by itself; drawing two lets a paging scroll end as on a screen. */
    private static void frames(BasicActivity activity) {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            // createBitmap needs a laid-out decor, since a zero width or height makes it throw.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            idle(20);
        }
    }

    // ---------------------------------------------------------------- other users, over HTTP

    /** The order with that merchant, as the channel user sees it. */
    private JSONObject order(String qd, String shop) throws Exception {
        // Only the first 50 orders are searched, and the first one with that merchant name is
        // returned.
        JSONArray all = as(qd, "ord/query", "objectsPerPage=50").getJSONArray("ordList");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("merchantName").equals(shop)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no order " + shop);
    }

    private int id(String qd, String shop) throws Exception {
        return order(qd, shop).getInt("id");
    }

    /** Channel user qd01 takes its steps on the order, e.g. "ord/accept", "ord/reject?rejectReason=...". */
    private void qd(String shop, String... steps) throws Exception {
        // Only works for orders on qd01's channel, since the id is looked up as that user.
        int id = id("qd01", shop);
        for (String step : steps) {
            // The split pattern escapes "?" because it is a regex; "ord/reject?rejectReason=x"
            // sends ord/reject with "id=<id>&rejectReason=x".
            String[] path = step.split("\\?");
            as("qd01", path[0], "id=" + id + (path.length > 1 ? "&" + path[1] : ""));
        }
    }
}
