/*
 * Covers the Mine section and shared list behaviour against the AppTestBase stub. It tests message
 * and order histories with paging and refresh, the help web page, the head picture upload and
 * DealHttpData.getInfo. It also checks lists that fall back to a cached copy or recover after a
 * failed first load. Tests reach screens by login, tap and next, and change server state either as
 * the channel account through asQd01 or by stopping the stub or setting it to fail. Order lists
 * are found by identity with the static row lists of ZcmActivity and MineZcmHisActivity, since a
 * pager can hold several list pages at once.
 */
package com.meldenix.tuosheng.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldenix.tuosheng.AppTestBase;
import com.meldenix.tuosheng.BusinessChooseActivity;
import com.meldenix.tuosheng.MineActivity;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.kai_hu.fh.KaihuNewFhActivity;
import com.meldenix.tuosheng.kai_hu.zh.KaihuProgressZhActivity;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.UploadFile;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.widget.BasicActivity;
import com.meldenix.tuosheng.widget.PullDownView;
import com.meldenix.tuosheng.zcm.DealHttpData;
import com.meldenix.tuosheng.zcm.InformationVo;
import com.meldenix.tuosheng.zcm.ZcmActivity;
import com.meldenix.tuosheng.zcm.ZcmBaseAdapter;
import com.meldenix.tuosheng.zcm.ZcmInfoActivity;
import com.meldenix.tuosheng.zcm.ZcmKnowledgeListActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.List;

/** Message and order histories, the web page, head upload, getInfo and offline lists. */
public class MineTest extends AppTestBase {

    @Test
    public void messageHistoryListsAModulePagesOnAndRefreshes() throws Exception {
        // fh01 holds both rights, so both history buttons must be visible.
        MineMsgHistoryActivity history = history(mine("fh01"), R.id.btnMsg, MineMsgHistoryActivity.class, View.VISIBLE);

        tap(history, R.id.btnHistoryZ);
        MineMsgActivity msgA = next(history, MineMsgActivity.class);
        ListView list = list(msgA);
        // The first page holds 20 rows.
        assertEquals(20, list.getCount());
        assertEquals("商户和平烟酒：渠道已联系商户", text(list, 0, R.id.txtViewContent));
        // Selecting the last row makes the list fetch the next page, here two more rows, 22 in
        // all.
        list.setSelection(19);
        waitTasks();
        assertEquals(22, list.getCount());
        assertEquals("商户华联超市：渠道已接单", text(list, 21, R.id.txtViewContent));

        tap(history, R.id.btnHistoryK);
        MineMsgActivity msgB = next(history, MineMsgActivity.class);
        waitTasks(); // three rows fit the screen: the list asks for more at once
        list = list(msgB);
        assertEquals(3, list.getCount());
        // the channel presses its speed-up on customer 1: a module B message to the branch
        asQd01("customer/remind/assign?id=1");
        pullDown(msgB);
        // The new message only shows after the pull-down and comes first.
        assertEquals(4, list.getCount());
        assertEquals("加速提醒", text(list, 0, R.id.txtViewTitle));
        assertEquals("请尽快指派客户：杭州绿源科技有限公司（KH202505010001）", text(list, 0, R.id.txtViewContent));
    }

    @Test
    public void orderHistoryShowsOrdersFinishedThroughTheAppAndTheProgressWithoutTabs() throws Exception {
        ZcmActivity zcm = orders("zh01");
        // Each pass types a merchant and sends an order; both are in before the channel acts on
        // them.
        for (String name : new String[]{"晨光超市", "夜市小吃"}) {
            type(zcm, R.id.zcm1_username, name);
            type(zcm, R.id.zcm1_phone, "13711112222");
            type(zcm, R.id.zcm1_info, "收银台一处");
            tap(zcm, R.id.btnSend);
            waitTasks();
        }
        // the channel (qd01, channel 210 is the first in the spinner) takes both orders to H
        String y = "id=" + ZcmActivity.mList_I.get(1).getId(), n = "id=" + ZcmActivity.mList_I.get(0).getId();
        asQd01("ord/accept?" + y, "ord/contact/finish?" + y, "ord/sign/finish?" + y,
                "ord/install/finish?installedUnits=2&" + y,
                "ord/accept?" + n, "ord/contact/finish?" + n, "ord/sign/finish?" + n,
                "ord/install/unfinish?uninstallReason=商户歇业&" + n);

        ViewPager pages = zcm.findViewById(R.id.container);
        // On page 3, the loop uses row 0 both times, taking one order per pass through the row's
        // btn2 and then the dialog's btn2.
        pages.setCurrentItem(3);
        waitTasks();
        for (int i = 0; i < 2; i++) {
            row(showing(zcm, ZcmActivity.mList_P), 0).findViewById(R.id.btn2).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
            waitTasks();
        }
        pages.setCurrentItem(4);
        waitTasks();
        // On page 4, each order is rated 4.5 from row 0 in turn.
        for (int i = 0; i < 2; i++) {
            row(showing(zcm, ZcmActivity.mList_E), 0).findViewById(R.id.btn1).performClick();
            Dialog rate = ShadowDialog.getLatestDialog();
            ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(4.5f);
            rate.findViewById(R.id.btn1).performClick();
            waitTasks();
        }

        tap(zcm, R.id.tabMine);
        MineActivity mine = next(zcm, MineActivity.class);
        MineOrderHistoryActivity history = history(mine, R.id.btnOrder, MineOrderHistoryActivity.class, View.VISIBLE);
        tap(history, R.id.btnHistoryZ);
        MineZcmHisActivity his = next(history, MineZcmHisActivity.class);
        // Installed orders land in mList_Y on page 0 with their unit count; uninstalled ones land
        // in mList_N on page 1 with their reason.
        ListView installed = showing(his, MineZcmHisActivity.mList_Y);
        assertEquals(1, installed.getCount());
        assertEquals("商户名称：晨光超市", text(installed, 0, R.id.txtViewName));
        assertEquals("装机台数：2", text(installed, 0, R.id.txtViewNum));
        ((ViewPager) his.findViewById(R.id.container)).setCurrentItem(1);
        waitTasks();
        ListView notInstalled = showing(his, MineZcmHisActivity.mList_N);
        assertEquals(1, notInstalled.getCount());
        assertEquals("商户名称：夜市小吃", text(notInstalled, 0, R.id.txtViewName));
        assertEquals("未装机原因：商户歇业", text(notInstalled, 0, R.id.txtViewNum));

        tap(history, R.id.btnHistoryK);
        KaihuProgressZhActivity progress = next(history, KaihuProgressZhActivity.class);
        // Opened from the history menu, the ZH progress screen hides its tab group.
        assertEquals(View.GONE, progress.findViewById(R.id.tabGroup).getVisibility());
    }

    @Test
    public void aUserWithOneRightGoesStraightToItsListAndBackToMine() throws Exception {
        MineActivity mine = mine("zh02");
        // zh02 has a single right, so the buttons are INVISIBLE and the menu opens module A's list
        // by itself.
        MineMsgHistoryActivity msgHistory = history(mine, R.id.btnMsg, MineMsgHistoryActivity.class, View.INVISIBLE);
        MineMsgActivity msgs = next(msgHistory, MineMsgActivity.class);
        assertEquals("A", msgs.moduleType);
        assertEquals(0, list(msgs).getCount());
        // Back from that list returns to Mine rather than to the menu it passed through.
        msgs.onBackPressed();
        next(msgs, MineActivity.class);

        MineOrderHistoryActivity orderHistory = history(mine, R.id.btnOrder, MineOrderHistoryActivity.class, View.INVISIBLE);
        MineZcmHisActivity orders = next(orderHistory, MineZcmHisActivity.class);
        orders.onBackPressed();
        next(orders, MineActivity.class);
    }

    @Test
    public void webPageShowsTheHelpPageTheServerServes() {
        MineActivity mine = mine("zh01");
        tap(mine, R.id.btnWeb);
        MineWebActivity web = next(mine, MineWebActivity.class);
        WebView view = web.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The page comes from the server and is loaded as HTML data, carrying the login's name and
        // subbranch.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data, page.data.contains("<h1>使用帮助</h1>"));
        assertTrue(page.data, page.data.contains("<p>当前用户：李经理（城东支行）</p>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // pure Java, on x86 and Arm; compress writes real PNG and JPEG
    public void headUploadStoresPngAndJpgAndRefusesEmptyFilesAndOtherTypes() throws Exception {
        BusinessChooseActivity choose = login("qd01", "123456");
        File dir = choose.getCacheDir();
        // A 200 x 160 picture. Bringing the height to 80 halves it, so the stored file should be
        // 100 x 80.
        Bitmap picture = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Each extension is paired with the hex prefix its stored file must start with.
        String[][] kinds = {{"png", "89504e47"}, {"jpg", "ffd8ff"}};
        for (String[] kind : kinds) {
            File file = new File(dir, "head." + kind[0]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(kind[0].equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            String answer = UploadFile.upload(file, "file", HttpUtil.URL_USER_HEAD_UPLOAD);
            assertTrue(answer, answer.contains("\"success\""));
            // the user's head follows on the next login (user/retrieve), and the stub serves it
            String head = User.doLogin(choose, "qd01", "123456").getUserImage();
            assertTrue(head, head.endsWith("." + kind[0]));
            // The stored bytes are fetched from the URL the login returned and compared as
            // lowercase hex.
            byte[] stored = HttpUtil.BuildConnect(head).getInputStream().readAllBytes();
            assertTrue(hex(stored).startsWith(kind[1]));
            // PictureUtil scaled it down towards 80 x 80 before the post
            Bitmap sent = BitmapFactory.decodeByteArray(stored, 0, stored.length);
            assertEquals(100, sent.getWidth());
            assertEquals(80, sent.getHeight());
        }

        File empty = new File(dir, "empty.png");
        empty.createNewFile();
        // An empty file and a file of another type are refused with returned messages rather than
        // exceptions.
        assertEquals("文件为空", UploadFile.upload(empty, "file", HttpUtil.URL_USER_HEAD_UPLOAD));
        File gif = new File(dir, "head.gif");
        Files.write(gif.toPath(), "GIF89a-not-a-head-picture".getBytes(StandardCharsets.US_ASCII));
        assertEquals("文件类型错误", UploadFile.upload(gif, "file", HttpUtil.URL_USER_HEAD_UPLOAD));
    }

    @Test
    public void getInfoReturnsTheServersItemAndSendsNothingForIdZero() {
        login("fh01", "123456");
        InformationVo info = DealHttpData.getInfo(2);
        assertEquals(2, info.getId());
        assertEquals("商户入网资料清单", info.getTitle());
        assertEquals("2", info.getContentType());
        assertTrue(info.getContent().startsWith("<p>需准备：</p>"));
        assertEquals("2025-03-02 09:00:00", info.getPublishDate());
        assertTrue(info.getCoverThumbFile().endsWith("/upload/info/thumb.png"));

        // strLastErr is preset, so an unchanged value after getInfo(0) shows no request was made.
        HttpUtil.strLastErr = "no request";
        assertNull(DealHttpData.getInfo(0));
        assertEquals("no request", HttpUtil.strLastErr);
        // An unknown id yields null, and the stub's failure result is recorded.
        assertNull(DealHttpData.getInfo(999));
        assertEquals("failure", HttpUtil.strLastResult);
    }

    @Test
    public void listsShowTheirCachedCopyWhenTheServerIsDown() {
        BusinessChooseActivity choose = login("fh01", "123456");
        tap(choose, R.id.btnZcm);
        ZcmInfoActivity home = next(choose, ZcmInfoActivity.class);
        tap(home, R.id.btnKnowledge);
        ZcmKnowledgeListActivity knowledge = next(home, ZcmKnowledgeListActivity.class);
        // Both lists are opened once while the server answers, before their cached copies are
        // relied on below.
        assertEquals(20, knowledgeList(knowledge).getCount());
        tap(home, R.id.tabMine);
        MineActivity mine = next(home, MineActivity.class);
        tap(mine, R.id.btnMsg);
        MineMsgHistoryActivity history = next(mine, MineMsgHistoryActivity.class);
        tap(history, R.id.btnHistoryZ);
        assertEquals(20, list(next(history, MineMsgActivity.class)).getCount());

        // After the stop, the same buttons on the still-open screens reopen the lists, and each
        // again shows 20 rows.
        stub.stop();
        tap(home, R.id.btnKnowledge);
        ListView offline = knowledgeList(next(home, ZcmKnowledgeListActivity.class));
        assertEquals(20, offline.getCount());
        assertEquals("1 年度业务政策", text(offline, 0, R.id.txtViewInfo));
        tap(history, R.id.btnHistoryZ);
        offline = list(next(history, MineMsgActivity.class));
        assertEquals(20, offline.getCount());
        assertEquals("商户和平烟酒：渠道已联系商户", text(offline, 0, R.id.txtViewContent));
    }

    /** A first load that the server fails leaves a list empty; a pull-down once it answers shows the rows. */
    @Test
    public void listsShowARefreshAfterAFailedFirstLoad() {
        BusinessChooseActivity choose = login("fh01", "123456");
        tap(choose, R.id.btnZcm);
        ZcmInfoActivity home = next(choose, ZcmInfoActivity.class);
        // With failing set, both first loads come back empty.
        stub.failing = true;
        tap(home, R.id.btnKnowledge);
        ZcmKnowledgeListActivity knowledge = next(home, ZcmKnowledgeListActivity.class);
        tap(choose, R.id.btnAdd);
        KaihuNewFhActivity channels = next(choose, KaihuNewFhActivity.class);
        // The counts are summed, so zero proves that both lists are empty.
        assertEquals(0, knowledgeList(knowledge).getCount() + list(channels).getCount());

        stub.failing = false;
        // The knowledge list lives under R.id.listView, so it goes through the base pullDown and
        // its own waitTasks. The channel list uses the local pullDown.
        pullDown(knowledge.findViewById(R.id.listView));
        waitTasks();
        assertEquals(20, knowledgeList(knowledge).getCount());
        pullDown(channels);
        assertEquals(3, list(channels).getCount());
    }

    // ---------------------------------------------------------------- helpers

    private static ListView knowledgeList(ZcmKnowledgeListActivity activity) {
        return ((PullDownView) activity.findViewById(R.id.listView)).getListView();
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            // %02x on a byte gives two lowercase digits, with a negative byte shown as its
            // unsigned value, for example -1 as ff.
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    /** Waits for the screen's work and for the reload that its end starts (getTask forgets that one). */
    /** The order list on screen that shows the given rows. */
    private static ListView showing(BasicActivity activity, List<?> rows) {
        // Walks the window's view tree depth first, using the deque as a stack. It returns the
        // first ListView whose ZcmBaseAdapter holds this very list object; equal contents in
        // another list do not match.
        ArrayDeque<View> views = new ArrayDeque<>(List.of(activity.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof ListView && ((ListView) v).getAdapter() instanceof ZcmBaseAdapter
                    && ((ZcmBaseAdapter) ((ListView) v).getAdapter()).listItems == rows) {
                return (ListView) v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.push(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no list shows " + rows);
    }

    /** A row as the list's adapter makes it, with its buttons wired. */
    private static View row(ListView list, int row) {
        // A null convertView makes the adapter build a fresh row for any position, visible or not,
        // so the index is the row's place in the data.
        return list.getAdapter().getView(row, null, list);
    }

    /** Opens a history menu from Mine; its two buttons show only for a user with both rights. */
    private static <T extends BasicActivity> T history(MineActivity mine, int button, Class<T> menu, int buttons) {
        tap(mine, button);
        T history = next(mine, menu);
        // The tests pass VISIBLE for a user with both rights and INVISIBLE for a user with one.
        assertEquals(buttons, history.findViewById(R.id.btnHistoryZ).getVisibility());
        assertEquals(buttons, history.findViewById(R.id.btnHistoryK).getVisibility());
        return history;
    }

    private MineActivity mine(String account) {
        // Logs in and opens Mine from the choose screen's tab.
        BusinessChooseActivity choose = login(account, "123456");
        tap(choose, R.id.tabMine);
        return next(choose, MineActivity.class);
    }

    /** Pulls the list down past its top and lets go, then waits for the refresh. */
    private static void pullDown(BasicActivity activity) {
        // Uses the base pullDown on the listViewInfo view, then waits for the refresh it starts.
        pullDown(activity.findViewById(R.id.listViewInfo));
        waitTasks();
    }

    /** Calls to the stub as qd01 with its own session, as the channel's phone makes them. */
    private void asQd01(String... calls) throws Exception {
        for (String call : calls) {
            // Splits at each '?', taking the part before as the path and the part after as the
            // form. Every call therefore needs a '?' or index 1 fails; a form may hold several
            // pairs joined by &.
            String[] pathAndForm = call.split("\\?");
            as("qd01", pathAndForm[0], pathAndForm[1]);
        }
    }

    private static ListView list(BasicActivity activity) {
        // The list in screens laid out with listViewInfo inside a PullDownView.
        return ((PullDownView) activity.findViewById(R.id.listViewInfo)).getListView();
    }

    /** A row's text as the list's adapter shows it. */
    private static String text(ListView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }
}
