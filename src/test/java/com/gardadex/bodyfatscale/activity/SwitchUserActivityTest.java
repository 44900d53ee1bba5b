/*
 * Tests the family-member screen against the test server. loggedIn creates an account there, signs
 * it in locally and makes its main sub_id the current user; listed builds the screen and waits
 * until the list holds the expected number of rows. Rows are read through row, which populates the
 * ListView before returning a child's view, and current reads the current user back from s_sub_id.
 * The cases are: adding a member through the editor and switching to it, refusing to add while a
 * member is current, hiding delete on the main account, and opening nothing when the list never
 * loaded.
 */
package com.gardadex.bodyfatscale.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.TestMyApplication;
import com.gardadex.bodyfatscale.database.Dao.UserDao;
import com.gardadex.bodyfatscale.database.bean.User;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.common.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchUserActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** 服务器上的新账号，已在本机登录，当前用户为主账号；返回主账号 sub_id */
    private String loggedIn(String phone) {
        // The server returns the main account's sub_id, which the tests compare with s_sub_id to
        // tell which user is current.
        String mainId = TestMyApplication.server.addAccount(phone, "pass");
        AppTests.setProfile(phone, "pass", "爸爸");
        SPUtils.setParam("user_config", app, "s_sub_id", mainId);
        return mainId;
    }

    private static SwitchUserActivity listed(int rows) {
        SwitchUserActivity a = Robolectric.buildActivity(SwitchUserActivity.class).setup().get();
        // Fails the test, rather than handing back a partly loaded list, if the row count is not
        // reached within the wait.
        assertTrue(AppTests.waitFor(() -> count(a) == rows, 10));
        return a;
    }

    private static int count(SwitchUserActivity a) {
        return ((ListView) a.findViewById(R.id.list_view)).getAdapter().getCount();
    }

    /** 第 position 行里的 id 控件 */
    private static View row(SwitchUserActivity a, int position, int id) {
        ListView list = a.findViewById(R.id.list_view);
        // Under Robolectric a ListView has no children until populateItems lays them out. It runs
        // on every call, so rows reflect the adapter's latest data.
        shadowOf(list).populateItems();
        return list.getChildAt(position).findViewById(id);
    }

    private String current() {
        return (String) SPUtils.getParam("user_config", app, "s_sub_id", "");
    }

    @Test
    public void addsAFamilyMemberAndSwitchesToIt() {
        String phone = "13800000701";
        String mainId = loggedIn(phone);
        // A local user row for the holder lets the test prove later that its height of 170 was not
        // overwritten by the member's 140.
        User holder = new User();
        holder.setS_sub_id(mainId);
        holder.setSex("1");
        holder.setHeight("170");
        new UserDao(app).add(holder);
        SPUtils.setParam("user_config", app, "height", "170");
        SwitchUserActivity a = listed(1);
        assertEquals("主账号", ((TextView) row(a, 0, R.id.tv_account_type)).getText().toString());
        assertEquals(View.VISIBLE, row(a, 0, R.id.tv_is_master).getVisibility());

        a.findViewById(R.id.tv_add_user).performClick();
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        // The editor gets request_type 2 for a new member, unlike the 0 it gets after
        // registration.
        assertEquals(2, add.intent.getIntExtra("request_type", -1));
        EditUserMessageActivity e = Robolectric.buildActivity(EditUserMessageActivity.class, add.intent).setup().get();
        // A birth year ten years back gives the member age 10, which is checked after the switch.
        EditUserMessageActivityTest.fill(e, "小宝", Calendar.getInstance().get(Calendar.YEAR) - 10, 140);
        e.findViewById(R.id.tv_save_edit).performClick();
        assertTrue(AppTests.waitFor(e::isFinishing, 10));
        List<Map<String, String>> members = TestMyApplication.server.members(phone);
        assertEquals(2, members.size());
        assertEquals("小宝", members.get(1).get("name"));
        assertEquals("140", members.get(1).get("height"));
        assertEquals("广东省", members.get(1).get("province"));
        // the holder's own data on the phone is unchanged
        assertEquals(mainId, current());
        assertEquals("170", SPUtils.getParam("user_config", app, "height", ""));
        assertEquals("170", new UserDao(app).find(mainId).getHeight());

        // The new member shows up as row 1 only after a result for the add request is delivered
        // back.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppTests.waitFor(() -> count(a) == 2, 10));
        assertEquals("小宝", ((TextView) row(a, 1, R.id.tv_account_type)).getText().toString());
        // Switching copies the member's height and age into preferences, and the tv_is_master
        // marker moves from row 0 to the current user's row.
        row(a, 1, R.id.imgv_switch_user).performClick();
        String memberId = members.get(1).get("sub_id");
        assertTrue(AppTests.waitFor(() -> memberId.equals(current()), 10));
        assertEquals("140", SPUtils.getParam("user_config", app, "height", ""));
        assertEquals("10", SPUtils.getParam("user_config", app, "age", ""));
        assertTrue(AppTests.waitFor(() -> row(a, 1, R.id.tv_is_master).getVisibility() == View.VISIBLE, 10));
        assertEquals(View.GONE, row(a, 0, R.id.tv_is_master).getVisibility());
        a.onBackPressed();
        // Leaving with back reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void addWaitsForTheMemberList() {
        // nobody is logged in on the stand-in, so the list does not load
        SwitchUserActivity a = Robolectric.buildActivity(SwitchUserActivity.class).setup().get();
        // Without a login, the list request fails with this authentication toast and the list
        // stays empty.
        assertTrue(AppTests.waitFor(() -> "身份认证失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 10));
        a.findViewById(R.id.tv_add_user).performClick();
        // Add opens nothing while the member list has not loaded.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void onlyTheMainUserAddsMembersAndTheMainUserCannotBeDeleted() {
        String phone = "13800000702";
        String mainId = loggedIn(phone);
        Map<String, String> member = new HashMap<>();
        member.put("name", "小妹");
        member.put("sex", "0");
        member.put("birthday", "2015-03-03");
        member.put("height", "120");
        // Adds the member through the app's own API client as the logged-in account, blocking
        // until the reply arrives.
        RetrofitManager.getInstance(app).getApiService(Api.class).addUser(member).blockingFirst();
        String memberId = TestMyApplication.server.members(phone).get(1).get("sub_id");
        // Making the member current is what turns off both adding and deleting.
        SPUtils.setParam("user_config", app, "s_sub_id", memberId);

        SwitchUserActivity a = listed(2);
        // While a member is current no row shows a delete button, not even the main row.
        assertEquals(View.GONE, row(a, 0, R.id.imgv_delete_user).getVisibility());
        assertEquals(View.GONE, row(a, 1, R.id.imgv_delete_user).getVisibility());
        a.findViewById(R.id.tv_add_user).performClick();
        assertEquals("请在主账号状态下添加子账号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        row(a, 0, R.id.imgv_switch_user).performClick();
        assertTrue(AppTests.waitFor(() -> mainId.equals(current()), 10));
        // Back on the main user, the member's row gets its delete button.
        assertTrue(AppTests.waitFor(() -> row(a, 1, R.id.imgv_delete_user).getVisibility() == View.VISIBLE, 10));
        row(a, 1, R.id.imgv_delete_user).performClick();
        assertTrue(AppTests.waitFor(() -> count(a) == 1, 10));
        // Deleting also removes the member on the server, leaving only the holder.
        assertEquals(1, TestMyApplication.server.members(phone).size());
    }
}
