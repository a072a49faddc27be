/*
 * Runs the app's session flows against the stub server: form login for the fh01, zh01 and qd01
 * accounts; device binding through the push channel id; a wrong password; starting from a saved
 * user and recovering from an expired session; the business buttons each account gets; and the
 * mine screen with its logout. Each test logs out before it logs in again, because a saved user
 * makes LoginActivity go straight on instead of showing the form. Checks on the server side use
 * as() and post(), which hold their own sessions outside the app.
 */
package com.meldenix.tuosheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldenix.tuosheng.kai_hu.fh.KaiHuChangeFhActivity;
import com.meldenix.tuosheng.kai_hu.fh.KaihuNewFhActivity;
import com.meldenix.tuosheng.kai_hu.fh.KaihuProgressFhActivity;
import com.meldenix.tuosheng.kai_hu.qd.KaihuNewQdActivity;
import com.meldenix.tuosheng.kai_hu.qd.KaihuProgressQdActivity;
import com.meldenix.tuosheng.kai_hu.zh.KaihuNewZhActivity;
import com.meldenix.tuosheng.kai_hu.zh.KaihuProgressZhActivity;
import com.meldenix.tuosheng.mine.MineMsgHistoryActivity;
import com.meldenix.tuosheng.mine.MineOrderHistoryActivity;
import com.meldenix.tuosheng.mine.MineWebActivity;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.User;
import com.meldenix.tuosheng.zcm.ZcmInfoActivity;
import com.meldenix.tuosheng.zcm.qd.ZcmQdActivity;

import org.junit.Test;


/** Log in, start with a saved user, choose a business, mine and log out. */
public class SessionTest extends AppTestBase {

    /**
     * For each account, the saved user must carry the typed account id, and no value in the
     * preferences file may equal the typed password. Logging out before the next loop pass lets
     * that account's login start from the form again.
     */
    @Test
    public void loginSavesTheUserAndOpensTheBusinessChoice() {
        for (String account : new String[]{"fh01", "zh01", "qd01"}) {
            BusinessChooseActivity choose = login(account, "123456");
            User saved = User.loadUser(choose);
            assertEquals(account, saved.getUserId());
            assertFalse("no password as typed", choose.getSharedPreferences("MyPrefsFile", 0).getAll().containsValue("123456"));
            User.doLogout(choose);
        }
    }

    /**
     * With the default empty gChannelId, zh01's deviceId stays empty. Setting a channel id before
     * qd01 logs in must store that id for qd01, and the finally block puts back the empty value so
     * other tests do not see it.
     */
    @Test
    public void loginBindsTheDeviceOnlyWhenAPushChannelIsGiven() throws Exception {
        User.doLogout(login("zh01", "123456"));
        assertEquals("", as("zh01", "user/retrieve", "").getJSONObject("user").getString("deviceId"));
        AppGlobal.gChannelId = "push-4711";
        try {
            login("qd01", "123456");
        } finally {
            AppGlobal.gChannelId = "";
        }
        assertEquals("push-4711", as("qd01", "user/retrieve", "").getJSONObject("user").getString("deviceId"));
    }

    /**
     * A rejected password must show the server's bad-credentials text in a dialog, save no user
     * and open no screen.
     */
    @Test
    public void wrongPasswordShowsTheServersAnswerAndStays() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.account, "fh01");
        type(login, R.id.password, "654321");
        tap(login, R.id.btnLogin);

        assertEquals(login.getString(R.string.network_error_badCredentials), dialogMessage());
        assertNull(User.loadUser(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Clearing the user in AppGlobal leaves only the saved copy, so the second LoginActivity goes
     * straight to the business choice. After the stub expires every session, the next request must
     * show the session error, and its OK clears the saved user and returns to login.
     */
    @Test
    public void savedUserGoesStraightOnAndAnExpiredSessionLeadsBackToLogin() {
        login("fh01", "123456");
        AppGlobal.setUser(null);

        LoginActivity again = start(LoginActivity.class, null);
        BusinessChooseActivity choose = next(again, BusinessChooseActivity.class);

        stub.expireSessions();
        choose.findViewById(R.id.btnZcm).performClick();
        ZcmInfoActivity home = next(choose, ZcmInfoActivity.class);
        assertEquals(home.getString(R.string.network_error_sessionAuthentication), dialogMessage());
        dialogOk();

        assertNull(User.loadUser(home));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The four expected screens follow the order btnZcm, btnAdd, btnChange, btnProgress, and null
     * means that button must be hidden. For example, zh02 gets only the zcm entry.
     */
    @Test
    public void businessChoiceFollowsRightsAndType() {
        assertOpens(login("fh01", "123456"), ZcmInfoActivity.class, KaihuNewFhActivity.class,
                KaiHuChangeFhActivity.class, KaihuProgressFhActivity.class);
        assertOpens(login("zh01", "123456"), ZcmInfoActivity.class, KaihuNewZhActivity.class,
                null, KaihuProgressZhActivity.class);
        assertOpens(login("qd01", "123456"), ZcmQdActivity.class, KaihuNewQdActivity.class,
                null, KaihuProgressQdActivity.class);
        assertOpens(login("zh02", "123456"), ZcmInfoActivity.class, null, null, null);
    }

    /**
     * screens needs one entry per button, or the lookup indexes past its end. Each opened screen
     * is also started, so its creation and its requests run against the stub. The last step logs
     * out, so the next login() call shows the form.
     */
    private void assertOpens(BusinessChooseActivity choose, Class<?>... screens) {
        int[] buttons = {R.id.btnZcm, R.id.btnAdd, R.id.btnChange, R.id.btnProgress};
        for (int i = 0; i < buttons.length; i++) {
            View button = choose.findViewById(buttons[i]);
            if (screens[i] == null) {
                assertEquals(View.GONE, button.getVisibility());
            } else {
                assertEquals(View.VISIBLE, button.getVisibility());
                button.performClick();
                Intent opened = shadowOf(choose).getNextStartedActivity();
                assertEquals(screens[i].getName(), opened.getComponent().getClassName());
                start(screens[i].asSubclass(com.meldenix.tuosheng.widget.BasicActivity.class), opened);
            }
        }
        choose.findViewById(R.id.tabMine).performClick();
        assertEquals(MineActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        User.doLogout(choose);
    }

    /**
     * The name and bank shown come from the stub's data for fh01. Logout must clear the saved
     * user, open login and also end the session on the server.
     */
    @Test
    public void mineShowsTheUserOpensItsScreensAndLogsOut() throws Exception {
        BusinessChooseActivity choose = login("fh01", "123456");
        tap(choose, R.id.tabMine);
        MineActivity mine = next(choose, MineActivity.class);
        assertEquals("张行长", ((TextView) mine.findViewById(R.id.txtViewName)).getText().toString());
        assertEquals("示例银行杭州分行", ((TextView) mine.findViewById(R.id.txtViewBank)).getText().toString());

        assertOpensScreen(mine, R.id.btnMsg, MineMsgHistoryActivity.class);
        assertOpensScreen(mine, R.id.btnOrder, MineOrderHistoryActivity.class);
        mine.findViewById(R.id.btnWeb).performClick();
        Intent web = shadowOf(mine).getNextStartedActivity();
        assertEquals(MineWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(mine.getString(R.string.mine_web_url), web.getStringExtra("url"));

        // The session id is kept before logout so that the old cookie can be sent afterwards, and
        // the server must answer it with sessionAuthentication.
        String session = HttpUtil.getSessionID();
        tap(mine, R.id.btnLogout);
        assertNull(User.loadUser(mine));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertTrue(read(post("user/retrieve", "", session)).contains("sessionAuthentication"));
    }

    /**
     * Only the started intent is checked here; the opened screen itself is not started.
     */
    private void assertOpensScreen(Activity from, int button, Class<?> screen) {
        from.findViewById(button).performClick();
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
    }
}
