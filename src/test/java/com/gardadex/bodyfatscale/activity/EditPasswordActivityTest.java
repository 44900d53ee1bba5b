/*
 * Checks password reset in EditPasswordActivity against the ApiServer that TestMyApplication runs.
 * One test opens the reset page from the login page and resets a phone account with the code the
 * server issued. It then logs in with the new password. The other test switches to email and
 * checks that an empty code and a wrong code are both refused.
 */
package com.gardadex.bodyfatscale.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditPasswordActivityTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 发送验证码，返回服务器发出的验证码 */
    private static String sendCode(EditPasswordActivity a, String account) {
        type(a, R.id.et_input_phone, account);
        a.findViewById(R.id.tv_send_auth_code).performClick();
        String sent = a.getString(R.string.send_auth_code_success);
        // Waits up to 10 s for the success toast so the server has issued the code before lastCode
        // reads it.
        assertTrue(AppTests.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10));
        return TestMyApplication.server.lastCode(account);
    }

    @Test
    public void resetsThePasswordWithACodeThenLogsInWithTheNewOne() {
        String phone = "13800000501";
        TestMyApplication.server.addAccount(phone, "oldpass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_edit_password).performClick();
        Intent intent = AppTests.waitForNextActivity(login, 5);
        assertEquals(EditPasswordActivity.class.getName(), intent.getComponent().getClassName());

        EditPasswordActivity a = Robolectric.buildActivity(EditPasswordActivity.class, intent).setup().get();
        type(a, R.id.et_auth_code, sendCode(a, phone));
        type(a, R.id.et_password, "newpass");
        a.findViewById(R.id.tv_finish).performClick();
        // The page finishing is the sign that the reset went through, and the toast is only
        // checked after that.
        assertTrue(AppTests.waitFor(a::isFinishing, 10));
        assertEquals(a.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());

        // The login activity built at the start is still alive and is reused, as after returning
        // from the reset page.
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, "newpass");
        login.findViewById(R.id.tv_login).performClick();
        Intent next = AppTests.waitForNextActivity(login, 10);
        assertNotNull(next);
        // 账号还没有个人信息：登录后进入个人信息页
        assertEquals(EditUserMessageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void byEmailRefusesAnEmptyOrWrongCode() {
        String email = "pwd501@example.com";
        TestMyApplication.server.addAccount(email, "oldpass");
        EditPasswordActivity a = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        a.findViewById(R.id.pll_find_by_email).performClick();
        String code = sendCode(a, email);
        type(a, R.id.et_password, "newpass");
        a.findViewById(R.id.tv_finish).performClick();
        // This is checked without waiting because the empty code is refused during the click
        // itself, before any reply could arrive.
        assertEquals(a.getString(R.string.auth_code_is_null), ShadowToast.getTextOfLatestToast());

        // Picks a code that differs from the one sent: 000000, or 111111 if 000000 was the real
        // code.
        type(a, R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.tv_finish).performClick();
        assertTrue(AppTests.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10));
        assertFalse(a.isFinishing());
    }
}
