/*
 * Builds MainActivity for a logged-in session or for one the server does not know, and checks both
 * routes back to LoginActivity. main prepares FakeScale before building the screen. nextScreen
 * polls for a started intent that names a component, and answer opens the logout confirmation and
 * presses one of its buttons. isLogin queries the server's is_login endpoint directly with a given
 * token and sk, which lets the logout test compare the server's view before and after. That test
 * then logs the same account in again through LoginActivityTest.login.
 */
package com.gardadex.bodyfatscale.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.Constants;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.httplib.TokenHelper;
import com.gardadex.bodyfatscale.httplib.bean.TokenBean;
import com.gardadex.bodyfatscale.wby.FakeScale;
import com.gardadex.common.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's way back to Login: logging out (side menu), and a call the server refuses for want of a session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static MainActivity main(Intent intent) {
        FakeScale.serviceForScreens();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The next screen the activity opens (the system's Bluetooth request skipped), or null. */
    private static String nextScreen(MainActivity a, int seconds) {
        Intent[] next = new Intent[1];
        // Intents without a component, such as the system Bluetooth request, are skipped, and
        // polling moves on to the next started activity.
        AppTests.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null, seconds);
        return next[0] == null || next[0].getComponent() == null ? null : next[0].getComponent().getClassName();
    }

    /** The stand-in's is_login answer for the given token/sk pair. */
    private static String isLogin(String token, String sk) throws Exception {
        // A separate HttpURLConnection carries the given token and sk as headers, independent of
        // what the app currently has stored.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.HOST + "/v2_0/api/login/is_login").openConnection();
        c.setRequestProperty("token", token);
        c.setRequestProperty("sk", sk);
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes next() return the whole response body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static void answer(MainActivity a, int button) {
        a.findViewById(R.id.ll_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the title ensures the pressed button belongs to the logout confirmation.
        assertEquals("确认退出登录吗？", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
    }

    @Test
    public void logoutTellsTheServerClearsTheSessionAndLoggingInAgainWorks() throws Exception {
        MainActivity a = main(AppTests.logIn("13800000301", "小张"));
        // Keeps the session's token and sk so the server can be asked about them after logout,
        // when the app no longer holds them.
        TokenBean old = TokenHelper.getInstance(app).getTokenBean();
        String token = old.getToken();
        String sk = old.getSk();
        assertTrue(isLogin(token, sk).contains("\"is_login\":true"));

        // Cancelling leaves the screen in place: nothing starts within one second.
        answer(a, DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextScreen(a, 1));
        // Confirming tells the server, resets both sub ids to the visitor "-2", empties the stored
        // token and sk, opens login and finishes MainActivity.
        answer(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextScreen(a, 10));
        assertTrue(a.isFinishing());
        assertTrue(isLogin(token, sk).contains("\"is_login\":false"));
        assertEquals("-2", SPUtils.getParam("user_config", app, "s_sub_id", ""));
        assertEquals("-2", SPUtils.getParam("user_config", app, "main_s_sub_id", ""));
        assertEquals("", SPUtils.getParam("token", app, "token", "x"));
        assertEquals("", SPUtils.getParam("token", app, "sk", "x"));
        assertNull(TokenHelper.getInstance(app).getTokenBean().getToken());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The same account logs in again and gets a token different from the old one.
        Intent next = LoginActivityTest.login(login, "13800000301", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(token.equals(TokenHelper.getInstance(app).getTokenBean().getToken()));
    }

    @Test
    public void callWithoutALoggedInSessionSendsMainBackToLogin() {
        // A sub id is stored but no token, so the server refuses MainActivity's call, and the app
        // shows the authentication toast, opens login and finishes.
        SPUtils.setParam("user_config", app, "s_sub_id", "77");
        MainActivity a = main(new Intent(app, MainActivity.class));
        assertEquals(LoginActivity.class.getName(), nextScreen(a, 10));
        assertEquals("身份认证失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
