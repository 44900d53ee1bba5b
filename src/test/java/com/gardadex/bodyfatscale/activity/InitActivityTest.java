/*
 * Runs InitActivity, the launcher screen, through each route it can take and checks which screen
 * it opens next. The start helper builds the activity and waits for the intent it starts. Before
 * starting, tests set the route up by registering and logging in an account on
 * TestMyApplication.server, storing a token the server does not know, removing the active network
 * or denying a permission. The user_config keys s_sub_id and main_s_sub_id show whether the login
 * check has answered, and two tests use that to time lifecycle steps. The last test checks that a
 * failed token fetch reports nothing to RxJava's global error handler.
 */
package com.gardadex.bodyfatscale.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.TestMyApplication;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.TokenHelper;
import com.gardadex.bodyfatscale.httplib.bean.TokenBean;
import com.gardadex.common.Utils.SPUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    /**
     * Application context shared by the SPUtils, RetrofitManager and TokenHelper lookups in these
     * tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the launcher screen and returns the screen it opens. */
    private static Intent start() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Waits up to ten seconds, which covers the login check plus the 2 s splash wait noted
        // below.
        return AppTests.waitForNextActivity(activity, 10);
    }

    @Test
    public void notLoggedInOpensLogin() {
        // With no stored token, the launcher goes to login.
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void loggedInOpensProfileEditorUntilTheProfileIsSetThenMain() {
        String subId = TestMyApplication.server.addAccount("13800000101", "pw101");
        // Logs in through the app's own API service so a token is stored before the launcher
        // starts; blockingFirst holds the test until the response arrives.
        RetrofitManager.getInstance(context).getApiService(Api.class).login("13800000101", "pw101").blockingFirst();

        Intent next = start();
        // The account has no profile yet, so the editor opens with request_type 0, and the
        // launcher has stored the account's sub id under both keys.
        assertEquals(EditUserMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("request_type", -1));
        assertEquals(subId, SPUtils.getParam("user_config", context, "s_sub_id", ""));
        assertEquals(subId, SPUtils.getParam("user_config", context, "main_s_sub_id", ""));

        // Once the profile is set on the server, a second launch goes straight to main.
        AppTests.setProfile("13800000101", "pw101", "小王");
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void failingLoginCheckIsRetriedThenShowsTheErrorAndOpensLogin() {
        // A token and sk the server does not recognise, stored so that the launcher's login check
        // fails.
        TokenBean unknown = new TokenBean();
        unknown.token = "unknown";
        unknown.sk = "unknown";
        TokenHelper.getInstance(context).putTokenBean(unknown);

        // After the failed check the launcher shows the authentication-failure toast and opens
        // login.
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("身份认证失败，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineOpensMainOrTheVisitorProfile() {
        // Removing the active network makes the launcher show the no-network toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());

        // With s_sub_id cleared, the same offline launch opens the profile editor with
        // request_type 3, the value the visitor route in LoginActivityTest also gets.
        SPUtils.setParam("user_config", context, "s_sub_id", "");
        Intent next = start();
        assertEquals(EditUserMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("request_type", -1));
    }

    @Test
    public void leftDuringTheSplashItMovesOnWhenBack() {
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
        // the login check has answered; the next screen is due 2 s later
        assertTrue(AppTests.waitFor(() -> !"-".equals(SPUtils.getParam("user_config", context, "s_sub_id", "-")), 10));
        // Stops and restarts the activity inside the splash wait; after it resumes, it must still
        // open login.
        init.pause().stop();
        init.restart().start().resume();
        assertEquals(LoginActivity.class.getName(), AppTests.waitForNextActivity(init.get(), 10).getComponent().getClassName());
    }

    @Test
    public void closedDuringTheSplashItOpensNothing() {
        // online: the stand-in answers the login check only after the close; the answer is dropped
        InitActivity online;
        // The whole create-to-destroy sequence runs while this thread holds the server object's
        // lock.
        synchronized (TestMyApplication.server) {
            online = Robolectric.buildActivity(InitActivity.class).setup().pause().stop().destroy().get();
        }
        // The condition never holds, so this just lets two seconds pass for the late answer to
        // arrive and be dropped.
        AppTests.waitFor(() -> false, 2);
        // s_sub_id keeps its "-" default, so the answer was not stored, and no screen was started.
        assertEquals("-", SPUtils.getParam("user_config", context, "s_sub_id", "-"));
        assertNull(shadowOf(online).getNextStartedActivity());

        // offline: the 2 s wait ends after the close
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InitActivity offline = Robolectric.buildActivity(InitActivity.class).setup().pause().stop().destroy().get();
        // Advances the main looper past the 2 s wait; since the activity is destroyed, it starts
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsShowTheToastAndStillStart() {
        // Only READ_PHONE_STATE is denied, so the launcher asks for permissions during setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen

        // Answers the request as the system would, in the request's own order: denied for
        // READ_PHONE_STATE and granted for every other permission asked for.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Manifest.permission.READ_PHONE_STATE.equals(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals("权限被拒绝，为保证脂20正常使用，请在设置里边开启权限", ShadowToast.getTextOfLatestToast());
        // The launch goes on to login despite the denial, since no account is logged in.
        assertEquals(LoginActivity.class.getName(), AppTests.waitForNextActivity(activity, 10).getComponent().getClassName());
    }

    @Test
    public void failedTokenFetchReachesNoGlobalErrorHandler() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // Collects every error that would reach RxJava's global handler.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        // Io work runs on the calling thread through trampoline, so getToken has finished before
        // the assertion runs.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // Clears the stored token before getToken is called.
            SPUtils.setParam("token", context, "token", "");
            // Binding port 0 takes a free loopback port, and closing it at once leaves a port
            // where connections are refused.
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            closed.close();
            RetrofitManager manager = RetrofitManager.getInstance(context);
            // hostInit points at the closed port, so the token request fails.
            manager.urlInterceptor.hostInit = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort();
            manager.getToken();
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            // reset in finally restores RxJava's default handlers even when the assertion fails,
            // so later tests run with normal schedulers.
            RxJavaPlugins.reset();
        }
    }
}
