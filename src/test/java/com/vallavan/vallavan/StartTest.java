/*
 * Covers start-up and the login screen. This includes splash routing (the guide on first launch,
 * auto-login with a remembered password, the login screen otherwise) and input checks. It also
 * covers refused permissions, the version prompt, the tab host with its back key, and a login that
 * the server no longer accepts. Each test sets its starting state through the "vallavan_account"
 * preferences or the server state. It reads the outcome from started intents, toasts, dialogs and
 * those preferences.
 */
package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.notice.ReceiveNoticeActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

public class StartTest extends AppTest {

    /**
     * These preferences hold what the tests seed and check: flag2016 (guide already seen),
     * account, password, isImage_AutoLogin, isLogin, sp_login and timesOSASforced.
     */
    private static SharedPreferences account() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("vallavan_account", Context.MODE_PRIVATE);
    }

    /** Lets the splash screen's one-second wait pass and returns the screen it routes to. */
    private static Intent route(SplashActivity splash, Class<?> next) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return started(splash, next);
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts as the update prompt only if it has a later button, so any
        // other dialog shown after login gives null.
        return dialog != null && dialog.findViewById(R.id.later) != null ? dialog : null;
    }

    /**
     * Sets the latest and minimum versions the server reports. The app itself reports "1.0" (see
     * SetTest), so a minversion of 1.1 forces the update and 1.0 makes it optional.
     */
    private static void setVersion(String version, String minversion) {
        synchronized (server.state()) {
            JSONObject v = server.state().getJSONObject("version");
            v.put("version", version);
            v.put("minversion", minversion);
        }
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheLoginScreen() throws Exception {
        // With empty preferences the splash sends a first launch to the guide. The pager is moved
        // to its third page before bt_intent is tapped.
        LeadingActivity guide = open(LeadingActivity.class, route(open(SplashActivity.class), LeadingActivity.class));
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        click(guide, R.id.bt_intent);
        started(guide, MainActivity.class);
        // Finishing the guide sets flag2016, so the next splash goes straight to the login screen.
        assertTrue(account().getBoolean("flag2016", false));
        route(open(SplashActivity.class), MainActivity.class);
    }

    @Test
    public void refusedPermissionsAreToldOnTheLoginScreen() throws Exception {
        // Only CAMERA is denied, and that single refusal is enough for the warning toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(MainActivity.class);
        // AndPermission's own screen asks once to check for a rationale, then for the permissions
        for (int round = 0; round < 2 && ShadowToast.getTextOfLatestToast() == null; round++) {
            PermissionActivity ask = open(PermissionActivity.class, started(main, PermissionActivity.class));
            if (shadowOf(ask).getLastRequestedPermission() != null) {
                // The refusal is sent back with the same request code the permission screen used,
                // so it is matched to the pending request.
                ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                        new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("部分权限申请失败，功能可能无法使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginOpensHomeWithTheAccountsRights() throws Exception {
        login("patrol01", "123456");
        // After login the app holds the manager id and notice count the server sent for this
        // account.
        assertEquals("1001", XgBaseApp.getInstance().getManagerid());
        assertEquals(1, XgBaseApp.getInstance().getNotices());
        // The token kept by the app must be one the server has issued and still lists.
        assertTrue(server.state().getJSONObject("tokens").containsKey(XgBaseApp.getToken()));
        // The push tags are the community and the manager
        assertEquals(new HashSet<>(Arrays.asList("c01", "1001")), RuntimeEnvironment.getApplication()
                .getSharedPreferences("jpush", Context.MODE_PRIVATE).getStringSet("tags", null));
    }

    @Test
    public void loginChecksItsInput() throws Exception {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.BtnLogin);
        assertEquals("请输入账户名", ShadowToast.getTextOfLatestToast());
        type(main, R.id.EdtPhone, "patrol01");
        click(main, R.id.BtnLogin);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(main, R.id.EdtPassword, "654321");
        click(main, R.id.BtnLogin);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rememberedPasswordLogsInFromTheSplashScreen() throws Exception {
        login("patrol01", "123456");
        // The remembered password stays out of backups.
        assertEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
        // flag2016 makes the splash skip the guide. Because the password was remembered at login,
        // the splash then logs in straight to FramActivity.
        account().edit().putBoolean("flag2016", true).commit();
        route(open(SplashActivity.class), FramActivity.class);

        MainActivity main = open(MainActivity.class);
        // The remember toggle switches auto-login off and blanks the stored password, so the next
        // splash stops at the login screen.
        click(main, R.id.Login_LL_isRemember_password);
        assertFalse(account().getBoolean("isImage_AutoLogin", true));
        assertEquals("", account().getString("password", null));
        route(open(SplashActivity.class), MainActivity.class);

        // The toggle checks the account field first: when it is empty, it only shows the
        // account-name toast.
        type(main, R.id.EdtPhone, "");
        click(main, R.id.Login_LL_isRemember_password);
        assertEquals("请输入账户名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAutoLoginReturnsToTheLoginScreen() throws Exception {
        // A remembered but wrong password makes the splash try auto-login. When the server refuses
        // it, the splash returns to login and sets sp_login to false.
        account().edit().putBoolean("flag2016", true).putString("account", "patrol01")
                .putString("password", "bad").putBoolean("isImage_AutoLogin", true).commit();
        route(open(SplashActivity.class), MainActivity.class);
        assertFalse(account().getBoolean("sp_login", true));
    }

    @Test
    public void updatePromptOffersTheNewVersion() throws Exception {
        // A minversion above 1.0 forces the update: the prompt's cancel button reads "取    消", and
        // rightNow opens the apk link in a browser.
        setVersion("1.1", "1.1");
        MainActivity main = open(MainActivity.class);
        type(main, R.id.EdtPhone, "patrol01");
        type(main, R.id.EdtPassword, "123456");
        click(main, R.id.BtnLogin);
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("取    消", ((TextView) dialog.findViewById(R.id.later)).getText().toString());
        dialog.findViewById(R.id.rightNow).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/files/app.apk"));

        // An optional update is offered on every third check; 以后再说 goes on to log in.
        setVersion("1.1", "1.0");
        // The counter is set to 2 so that this check is the third one, the one where the optional
        // prompt is shown.
        account().edit().putInt("timesOSASforced", 2).commit();
        main = open(MainActivity.class);
        type(main, R.id.EdtPassword, "123456");
        click(main, R.id.BtnLogin);
        // The forced prompt from the first login is still the latest dialog until a new one
        // appears, so the test waits for a different one.
        waitFor(() -> updateDialog() != null && updateDialog() != dialog);
        TextView later = (TextView) updateDialog().findViewById(R.id.later);
        assertEquals("以后再说", later.getText().toString());
        later.performClick();
        started(main, FramActivity.class);
    }

    @Test
    public void agreementOpensInAWebPage() throws Exception {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.txt_xieyi);
        Intent intent = started(main, AgreementActivity.class);
        assertEquals("用户服务协议", intent.getStringExtra("title"));
        // The agreement URL comes from the xieyi string resource and is passed unchanged as the
        // "url" extra.
        assertEquals(main.getString(R.string.xieyi), intent.getStringExtra("url"));
        open(AgreementActivity.class, intent);
    }

    @Test
    public void tabsSwitchAndBackLeavesFromHome() throws Exception {
        FramActivity fram = login("patrol01", "123456");
        ViewPager pager = (ViewPager) fram.findViewById(R.id.mainpager);
        // Page order is home 0, notices 1, settings 2.
        click(fram, R.id.ll_set);
        assertEquals(2, pager.getCurrentItem());
        click(fram, R.id.ll_gonggao);
        assertEquals(1, pager.getCurrentItem());
        ReceiveNoticeActivity notices = (ReceiveNoticeActivity) tab(fram, "notice");
        // Showing the notice tab sets isReceive on that tab's activity.
        assertTrue(notices.isReceive);

        // The same key event is sent three times. The first, from another tab, returns to home;
        // the second shows the press-again toast; the third moves the task to the back instead of
        // finishing it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        fram.dispatchKeyEvent(back);
        assertEquals(0, pager.getCurrentItem());
        fram.dispatchKeyEvent(back);
        assertEquals("再按一次退出平安社区管家", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(fram).isTaskMovedToBack());
        fram.dispatchKeyEvent(back);
        assertTrue(shadowOf(fram).isTaskMovedToBack());

        // Closing the tab screen closes its tabs.
        Activity home = tab(fram, "main");
        fram.finish();
        // Under Robolectric, finish() only marks the activity as finishing, so onDestroy is run by
        // hand to check that it tears down its tab activities.
        new Instrumentation().callActivityOnDestroy(fram);
        assertTrue(home.isDestroyed());
    }

    @Test
    public void expiredLoginAsksToLogInAgain() throws Exception {
        FramActivity fram = login("patrol01", "123456");
        NewMainActivity home = (NewMainActivity) tab(fram, "main");
        synchronized (server.state()) {
            // Clearing the server's tokens makes the current login invalid. The "red_dot"
            // broadcast makes the home tab call the server, which now refuses the token and brings
            // up the expiry dialog.
            server.state().getJSONObject("tokens").clear();
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("red_dot"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录失效了，请重新登录", ((TextView) dialog.findViewById(R.id.almost_add)).getText().toString());
        // Txtok starts FramActivity from the home tab.
        dialog.findViewById(R.id.Txtok).performClick();
        started(home, FramActivity.class);

        fram = login("patrol01", "123456");
        home = (NewMainActivity) tab(fram, "main");
        synchronized (server.state()) {
            server.state().getJSONObject("tokens").clear();
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("red_dot"));
        // The first dialog is still the latest until a new one appears, so the test waits for a
        // different one that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.Txtcancle).performClick();
        // The looper is idled first so the cancel's follow-up runs before the checks: the login
        // screen is started and the stored token is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        started(fram, MainActivity.class);
        assertNull(XgBaseApp.getToken());
    }
}
