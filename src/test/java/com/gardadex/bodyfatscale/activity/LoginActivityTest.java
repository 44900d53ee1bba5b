/*
 * Exercises LoginActivity's phone and email login, its checks on empty or wrong input, and the
 * visitor route on to MainActivity. The login helper, which LogoutTest also uses, fills both
 * fields, waits past the tap throttle, taps login and polls until a toast or a started activity
 * appears. Accounts are registered on TestMyApplication.server. Results are checked through the
 * next intent, the SPUtils preferences and the local UserDao record. The visitor test builds
 * EditUserMessageActivity and then MainActivity from the intent the previous screen started.
 */
package com.gardadex.bodyfatscale.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.TestMyApplication;
import com.gardadex.bodyfatscale.database.Dao.UserDao;
import com.gardadex.bodyfatscale.database.bean.User;
import com.gardadex.bodyfatscale.wby.FakeScale;
import com.gardadex.common.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Application context for the preference, string and database checks.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Types and taps login (past the 500 ms tap throttle); returns the next screen's intent or null. */
    static Intent login(LoginActivity activity, String account, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // Sleeping past the throttle keeps back-to-back calls within one test from being ignored
        // as repeat taps.
        Thread.sleep(510);
        // Clears old toasts so a toast from an earlier attempt cannot end the wait at once.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_login).performClick();
        // A one-element array lets the lambda record the intent it polls for.
        Intent[] next = new Intent[1];
        // Stops at the first toast or started activity; a toast leaves the result null, which is
        // how the refusals are asserted.
        AppTests.waitFor(() -> ShadowToast.getLatestToast() != null
                || (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5);
        // Also null when nothing appears within five seconds.
        return next[0];
    }

    @Test
    public void loginByPhoneRefusesEmptyFieldsAndWrongPasswordThenOpensProfileEditor() throws Exception {
        String subId = TestMyApplication.server.addAccount("13800000201", "pw201");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Each refusal gives a toast and no next screen, so login returns null.
        assertNull(login(activity, "", "pw201"));
        assertEquals(context.getString(R.string.account_can_not_be_null), ShadowToast.getTextOfLatestToast());
        assertNull(login(activity, "13800000201", ""));
        assertEquals(context.getString(R.string.password_is_null), ShadowToast.getTextOfLatestToast());
        assertNull(login(activity, "13800000201", "wrong"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // 未设置个人信息（is_set_info "0"）：去编辑资料页 request_type 0
        Intent next = login(activity, " 13800000201 ", "pw201 ");
        assertEquals(EditUserMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("request_type", -1));
        assertEquals(subId, SPUtils.getParam("user_config", context, "s_sub_id", ""));
        assertEquals(subId, SPUtils.getParam("user_config", context, "main_s_sub_id", ""));
        // The user is also saved to the local database under the sub id.
        assertNotNull(new UserDao(context).find(subId));
    }

    @Test
    public void emailTabLogsInByEmailAndStoresTheProfile() throws Exception {
        String subId = TestMyApplication.server.addAccount("start202@example.com", "pw202");
        AppTests.setProfile("start202@example.com", "pw202", "小李");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = activity.findViewById(R.id.et_account);

        // Switching to the email tab clears text already typed, swaps the hint and input type, and
        // moves the underline.
        account.setText("13800000202");
        activity.findViewById(R.id.pll_login_by_email).performClick();
        assertEquals("", account.getText().toString());
        assertEquals(activity.getText(R.string.input_email), account.getHint());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, account.getInputType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_email).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.line_phone).getVisibility());
        // Going back to phone restores the phone hint and hides the email underline; the third
        // click leaves email selected for the login.
        activity.findViewById(R.id.pll_login_by_phone).performClick();
        assertEquals(activity.getText(R.string.input_phone), account.getHint());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.line_email).getVisibility());
        activity.findViewById(R.id.pll_login_by_email).performClick();

        Intent next = login(activity, "start202@example.com", "pw202");
        // This account's profile was set beforehand, so login goes to main and copies the profile
        // into the database and the preferences.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User user = new UserDao(context).find(subId);
        assertEquals("小李", user.getNickname());
        assertEquals("1990-06-15", user.getBirthday());
        assertEquals("1", SPUtils.getParam("user_config", context, "sex", ""));
        assertEquals("170", SPUtils.getParam("user_config", context, "height", ""));
        // Age is only checked to parse as an integer, since its value depends on the current date.
        assertNotNull(Integer.valueOf((String) SPUtils.getParam("user_config", context, "age", "")));
    }

    @Test
    public void visitorModeKeepsALocalProfileAndOpensMainAsVisitor() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Visitor mode opens the profile editor with request_type 3 and stores the sub id "-2".
        login.findViewById(R.id.tv_visitor).performClick();
        Intent next = AppTests.waitForNextActivity(login, 5);
        assertEquals(EditUserMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("request_type", -1));
        assertEquals("-2", SPUtils.getParam("user_config", context, "s_sub_id", ""));

        // Built from the intent the login screen started, so the editor receives request_type 3.
        EditUserMessageActivity edit = Robolectric.buildActivity(EditUserMessageActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.et_user_nickanme)).setText("路人");
        edit.findViewById(R.id.rb_woman).performClick();
        // Calls the date picker's callback directly instead of driving the picker dialog.
        edit.onTimeSelect(new GregorianCalendar(1995, Calendar.MAY, 5).getTime());
        // Opens the height dialog and confirms its preselected value, which is stored as 160.
        edit.findViewById(R.id.ll_height).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted to the main looper before saving.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.tv_save_edit).performClick();
        next = AppTests.waitForNextActivity(edit, 5);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User visitor = new UserDao(context).find("-2");
        assertEquals("160", visitor.getHeight());
        assertEquals("1995-05-05", visitor.getBirthday());
        // Choosing rb_woman stores sex "0".
        assertEquals("0", SPUtils.getParam("user_config", context, "sex", ""));
        assertEquals("160", SPUtils.getParam("user_config", context, "height", ""));

        // Prepares FakeScale for the screens before MainActivity is built, as LogoutTest's main
        // helper does.
        FakeScale.serviceForScreens();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("游客", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        // 游客退出：不用确认，直接回登录页
        main.findViewById(R.id.ll_logout).performClick();
        // For a visitor, the logout click opens login at once, with no confirmation dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
