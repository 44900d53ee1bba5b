package com.gardadex.bodyfatscale;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gardadex.bodyfatscale.activity.LoginActivity;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the main looper runs while the app's io threads and the stand-in answer.
 */
public class AppTests {

    /** Lets the main looper run (its clock moving on) until the condition holds; false after the timeout. */
    public static boolean waitFor(Callable<Boolean> condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /** The next activity the given one starts, or null. */
    public static Intent waitForNextActivity(final Activity activity, int seconds) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    /**
     * A new account (password 123456) whose profile is set (the name given, male, born 1990-06-15,
     * 170 cm), then logged in through LoginActivity as a user would; returns the Intent the login
     * starts (MainActivity).
     */
    public static Intent logIn(String account, String name) {
        TestMyApplication.server.addAccount(account, "123456");
        Api api = RetrofitManager.getInstance(RuntimeEnvironment.getApplication()).getApiService(Api.class);
        api.login(account, "123456").blockingFirst();
        Map<String, String> profile = new HashMap<>();
        profile.put("name", name);
        profile.put("sex", "1");
        profile.put("birthday", "1990-06-15");
        profile.put("height", "170");
        api.changeUserInfo(profile).blockingFirst();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        return waitForNextActivity(login, 10);
    }
}
