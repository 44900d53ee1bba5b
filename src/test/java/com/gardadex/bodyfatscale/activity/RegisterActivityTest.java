/*
 * Drives RegisterActivity through its views: type fills an EditText, clicks fire the send-code and
 * register buttons, and ShadowToast reports what the screen said. Each flow asks the test server
 * for the code it last issued to that phone or email, so a code request must succeed before
 * registering. A successful registration is checked in three places: the next activity and its
 * request_type, the server's member list, and the local preferences and user table. The third test
 * checks which refusal toast each kind of bad input produces.
 */
package com.gardadex.bodyfatscale.activity;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.TestMyApplication;
import com.gardadex.bodyfatscale.database.Dao.UserDao;
import com.gardadex.common.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Replaces the whole content of the field with this id; the cast assumes the id names an
     * EditText.
     */
    private static void type(RegisterActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registersByPhoneWithTheServersCodeThenOpensTheProfileEditor() {
        String phone = "13800000401";
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_input_phone, phone);
        a.findViewById(R.id.tv_send_auth_code).performClick();
        // The code is sent asynchronously, and the success toast is the signal that the server has
        // issued it, so lastCode is read only after the toast appears.
        assertTrue(AppTests.waitFor(() -> a.getString(R.string.send_auth_code_success).equals(ShadowToast.getTextOfLatestToast()), 10));
        String code = TestMyApplication.server.lastCode(phone);
        type(a, R.id.et_auth_code, code);
        type(a, R.id.et_password, "secret1");
        type(a, R.id.et_confirm_pwd, "secret1");
        a.findViewById(R.id.tv_register).performClick();

        Intent next = AppTests.waitForNextActivity(a, 10);
        assertEquals(EditUserMessageActivity.class.getName(), next.getComponent().getClassName());
        // The profile editor gets request_type 0 after registration, while SwitchUserActivityTest
        // sees 2 when a member is added.
        assertEquals(0, next.getIntExtra("request_type", -1));
        List<Map<String, String>> members = TestMyApplication.server.members(phone);
        // Registration creates exactly one member, the account holder. Its sub_id must then be
        // both the current user (s_sub_id) and the main user (main_s_sub_id), and it must key the
        // locally stored user that carries the phone.
        assertEquals(1, members.size());
        String subId = members.get(0).get("sub_id");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(subId, SPUtils.getParam("user_config", app, "s_sub_id", ""));
        assertEquals(subId, SPUtils.getParam("user_config", app, "main_s_sub_id", ""));
        assertEquals(phone, new UserDao(app).find(subId).getPhone());
    }

    @Test
    public void registersByEmailAfterAWrongCodeIsRefused() {
        String email = "reg401@example.com";
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Email mode reuses the phone field but changes its input type to an email address.
        a.findViewById(R.id.pll_register_by_email).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) a.findViewById(R.id.et_input_phone)).getInputType());
        type(a, R.id.et_input_phone, email);
        a.findViewById(R.id.tv_send_auth_code).performClick();
        assertTrue(AppTests.waitFor(() -> a.getString(R.string.send_auth_code_success).equals(ShadowToast.getTextOfLatestToast()), 10));
        String code = TestMyApplication.server.lastCode(email);
        // Picks a code that differs from the issued one: 111111 if the server issued 000000,
        // otherwise 000000.
        type(a, R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
        type(a, R.id.et_password, "secret2");
        type(a, R.id.et_confirm_pwd, "secret2");
        a.findViewById(R.id.tv_register).performClick();
        assertTrue(AppTests.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10));
        // A refused code must not create a member on the server.
        assertTrue(TestMyApplication.server.members(email).isEmpty());

        // The real code is typed into the same form, so the earlier refusal must leave the screen
        // usable.
        type(a, R.id.et_auth_code, code);
        AppTests.waitFor(() -> false, 1); // 同一按钮 500ms 内的第二次点击不响应
        a.findViewById(R.id.tv_register).performClick();
        // A non-null next activity means this second registration attempt went through.
        assertNotNull(AppTests.waitForNextActivity(a, 10));
        assertEquals(1, TestMyApplication.server.members(email).size());
    }

    @Test
    public void refusesUncheckedAgreementWrongPhoneLengthAndUnequalPasswords() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Ten digits, one fewer than the eleven-digit numbers used elsewhere, is refused with a
        // format toast.
        type(a, R.id.et_input_phone, "1380000040");
        a.findViewById(R.id.tv_send_auth_code).performClick();
        assertEquals("输入手机号格式不正确", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_input_phone, "13800000402");
        type(a, R.id.et_auth_code, "123456");
        type(a, R.id.et_password, "secret3");
        type(a, R.id.et_confirm_pwd, "secret4");
        // This click leaves the agreement unchecked. The register click reports that first, even
        // though the passwords also differ.
        a.findViewById(R.id.ll_check_box).performClick();
        a.findViewById(R.id.tv_register).performClick();
        assertEquals("协议未同意", ShadowToast.getTextOfLatestToast());

        // Checking the agreement again exposes the next error, the password mismatch; the
        // one-second wait keeps the second register click from being dropped as a repeat.
        a.findViewById(R.id.ll_check_box).performClick();
        AppTests.waitFor(() -> false, 1);
        a.findViewById(R.id.tv_register).performClick();
        assertEquals(a.getString(R.string.password_confirm_error), ShadowToast.getTextOfLatestToast());
    }
}
