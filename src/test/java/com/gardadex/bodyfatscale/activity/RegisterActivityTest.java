package com.gardadex.bodyfatscale.activity;

import android.app.Application;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static void type(RegisterActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registersByPhoneWithTheServersCodeThenOpensTheProfileEditor() {
        String phone = "13800000401";
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_input_phone, phone);
        a.findViewById(R.id.tv_send_auth_code).performClick();
        String sent = a.getString(R.string.send_auth_code_success);
        AppTests.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10);
        String code = TestMyApplication.server.lastCode(phone);
        assertNotNull(code);
        type(a, R.id.et_auth_code, code);
        type(a, R.id.et_password, "secret1");
        type(a, R.id.et_confirm_pwd, "secret1");
        a.findViewById(R.id.tv_register).performClick();

        Intent next = AppTests.waitForNextActivity(a, 10);
        assertEquals(EditUserMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("request_type", -1));
        List<Map<String, String>> members = TestMyApplication.server.members(phone);
        assertEquals(1, members.size());
        String subId = members.get(0).get("sub_id");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(subId, SPUtils.getParam("user_config", app, "s_sub_id", ""));
        assertEquals(subId, SPUtils.getParam("user_config", app, "main_s_sub_id", ""));
        assertEquals(phone, new UserDao(app).find(subId).getPhone());
    }
}
