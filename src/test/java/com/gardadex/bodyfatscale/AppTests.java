package com.gardadex.bodyfatscale;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

    /** Logs the account in through the app's Api and sets its profile (male, born 1990-06-15, 170 cm). */
    public static void setProfile(String account, String password, String name) {
        Api api = RetrofitManager.getInstance(RuntimeEnvironment.getApplication()).getApiService(Api.class);
        api.login(account, password).blockingFirst();
        Map<String, String> profile = new HashMap<>();
        profile.put("name", name);
        profile.put("sex", "1");
        profile.put("birthday", "1990-06-15");
        profile.put("height", "170");
        api.changeUserInfo(profile).blockingFirst();
    }

    /**
     * A new account (password 123456) whose profile is set (the name given, male, born 1990-06-15,
     * 170 cm), then logged in through LoginActivity as a user would; returns the Intent the login
     * starts (MainActivity).
     */
    public static Intent logIn(String account, String name) {
        TestMyApplication.server.addAccount(account, "123456");
        setProfile(account, "123456", name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        return waitForNextActivity(login, 10);
    }

    /**
     * A measurement of the logged-in user uploaded (weight_history) with the fields MainActivity.saveData
     * sends: the given weight, BMI and body fat rate, the rest fixed (male, 36, 170 cm, visceral fat 10,
     * muscle 45.1, BMR 1600, bone 2.9, water 58, protein 17, subcutaneous fat 12, physical age 30).
     * Returns the server's history_id.
     */
    public static String measured(double weight, double bmi, double fatRate) {
        return RetrofitManager.getInstance(RuntimeEnvironment.getApplication()).getApiService(Api.class)
                .saveData(measurement(weight, bmi, fatRate)).blockingFirst().getData().getInsert_id();
    }

    /** The fields measured uploads. */
    public static Map<String, Object> measurement(double weight, double bmi, double fatRate) {
        Map<String, Object> data = new HashMap<>();
        Object[] fields = {"weight", weight, "bmi", bmi, "fatRate", fatRate, "visceralFat", 10.0, "muscleRate", 45.1,
                "BMR", 1600.0, "boneMass", 2.9, "moisture", 58.0, "proteinRate", 17.0, "subcutaneousFat", 12.0,
                "physicalAge", 30.0, "adc", 500.0, "age", 36, "sex", 1, "height", 170};
        for (int i = 0; i < fields.length; i += 2) {
            data.put((String) fields[i], fields[i + 1]);
        }
        return data;
    }

    /** The text of the TextView with this id under the view (an activity: its decor view). */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
