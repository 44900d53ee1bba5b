/*
 * Robolectric tests of MainActivity. Each test logs an account in through AppTests, seeds
 * measurements, server state or connectivity, builds the activity, and then reads its views or the
 * shadows of toasts, dialogs, started activities and started services. The start helper returns
 * the decor view of a fully set-up activity for text lookups, and cell renders one grid cell
 * through the adapter. The online helper switches connectivity by putting the network captured at
 * construction back into the shadowed ConnectivityManager, or by putting null there. Before each
 * test the scale service is prepared through FakeScale. After each test the shared server is reset
 * to offer version 0.
 */
package com.gardadex.bodyfatscale.activity;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.PreferenceManager;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.database.Dao.HistoryDao;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.service.UpdateService;
import com.gardadex.bodyfatscale.wby.FakeScale;
import com.gardadex.bodyfatscale.wby.WBYService;
import com.gardadex.bodyfatscale.widget.AnnulusView;
import com.gardadex.common.Utils.SPUtils;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static com.gardadex.bodyfatscale.AppTests.text;
import static com.gardadex.bodyfatscale.TestMyApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: the latest measurement (from the server, offline from the database), the name,
 * the grid with statuses, the menu, double back, the pending upload at start, the update offer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The active network present when the test instance is built is kept here, so online(true) can
     * restore it after online(false) has replaced it with null.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    @Before
    public void bindScaleService() {
        // The service returned here is not kept; the call only readies FakeScale's service for the
        // screens built in the test.
        FakeScale.serviceForScreens();
    }

    @After
    public void noNewerVersion() {
        // The server is a static field of the test application, so it outlives one test; resetting
        // it to version 0 with an empty file keeps a pending update offer from leaking into the
        // next test.
        server.offerVersion(0, new byte[0]);
    }

    private void online(boolean on) {
        // The screens see no connection when the shadow's active network is null.
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    private static View start(Intent intent) {
        // setup() drives the activity through create, start and resume, so the returned decor view
        // already holds the inflated layout and any work started in those callbacks.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    /** Value and status of a grid cell. */
    private static String cell(View main, int position) {
        GridView grid = main.findViewById(R.id.grid_view);
        // With a null convertView the adapter inflates a fresh cell for the position, so the check
        // does not depend on the grid having been measured or laid out.
        View view = grid.getAdapter().getView(position, null, grid);
        // Joins value and status with one space, as in "22.5% 偏高".
        return text(view, R.id.tv_param_value) + " " + text(view, R.id.tv_param_status);
    }

    @Test
    public void showsTheLatestMeasurementTheNameAndTheStatuses() {
        Intent intent = AppTests.logIn("13800000801", "小明");
        AppTests.measured(60.0, 20.8, 18.5);
        // Stored after the 60.0 one, so 65.5 is the measurement the screen must show as the
        // latest.
        AppTests.measured(65.5, 27.0, 22.5);
        View main = start(intent);
        // The server data may arrive after setup. The boolean result is ignored because the
        // asserts below report which text is wrong.
        AppTests.waitFor(() -> text(main, R.id.tv_weight).equals("65.5") && text(main, R.id.tv_user_name).equals("小明"), 10);
        assertEquals("65.5", text(main, R.id.tv_weight));
        // The name appears in a second view too, and both must carry it.
        assertEquals("小明", text(main, R.id.tv_user_name2));
        // the weight's status follows the BMI (24 to 28: 超重)
        assertEquals("超重", text(main, R.id.tv_weight_status));
        assertEquals("27.0", text(main, R.id.tv_bmi));
        assertEquals("22.5%", text(main, R.id.tv_bfr));
        // Only the yyyy-MM-dd shape is checked, since the date comes from when the measurement was
        // stored.
        assertTrue(text(main, R.id.tv_last_measure_date).matches("\\d{4}-\\d{2}-\\d{2}"));
        // the measurement's age 36, male: body fat over 20 is 偏高, BMR under 11.6 * 65.5 + 879 未达标
        assertEquals("10.0 警惕", cell(main, 0));
        assertEquals("22.5% 偏高", cell(main, 1));
        assertEquals("27.0 超重", cell(main, 8));
        assertEquals("65.5kg 超重", cell(main, 9));
        // Worked: 11.6 × 65.5 + 879 = 759.8 + 879 = 1638.8, and 1600.0 is below it.
        assertEquals("1600.0kcal 未达标", cell(main, 10));
    }

    @Test
    public void offlineShowsWhatIsStoredLocallyAndUploadsItAtTheNextStart() {
        String account = "13800000802";
        Intent intent = AppTests.logIn(account, "小红");
        // The sub id saved at login is the key of this user's local history rows.
        String subId = (String) SPUtils.getParam("user_config", app, "s_sub_id", "");
        online(false);
        // Only weight 58.3, BMI 20.2 and body fat 19.0 are checked below; sex, age and height are
        // set apart from the constructor.
        BodyFatData reading = new BodyFatData("2026-01-01 08:00:00", 58.3, 20.2, 19.0, 12, 6, 45, 1500, 2.9, 58, 17, 30,
                1, 1, 0, 0, 500);
        reading.setSex(1);
        reading.setAge(36);
        reading.setHeight(170);
        // This first activity is built offline and gets the reading straight through onGetFatData.
        // The assert that follows shows it was stored with sync_type "1", the pending mark.
        Robolectric.buildActivity(MainActivity.class, intent).setup().get().onGetFatData(true, reading);
        assertEquals("1", new HistoryDao(app).findLastHistoryByUserId(subId).getSync_type());

        // offline: the name stored at login and the measurement stored in the database
        View offline = start(intent);
        AppTests.waitFor(() -> text(offline, R.id.tv_weight).equals("58.3"), 5);
        assertEquals("58.3", text(offline, R.id.tv_weight));
        assertEquals("小红", text(offline, R.id.tv_user_name));
        // A BMI of 20.2 rates the weight 正常.
        assertEquals("正常", text(offline, R.id.tv_weight_status));
        assertEquals("20.2", text(offline, R.id.tv_bmi));
        assertEquals("19.0% 标准", cell(offline, 1));

        // online, but the server refuses the upload: the record stays pending
        online(true);
        Api api = RetrofitManager.getInstance(app).getApiService(Api.class);
        // Logging out on the server ends the session, so the upload made by the next start is
        // refused.
        api.logOut().blockingFirst();
        // The count is taken before the start so the wait can detect three new toasts raised by
        // that start.
        int toasts = ShadowToast.shownToastCount();
        start(intent);
        AppTests.waitFor(() -> ShadowToast.shownToastCount() >= toasts + 3, 10);
        assertEquals("1", new HistoryDao(app).findLastHistoryByUserId(subId).getSync_type());
        // Nothing reached the server for this account while the session was gone.
        assertTrue(server.records(account).isEmpty());

        // the next start, logged in: uploaded, then marked synced
        api.login(account, "123456").blockingFirst();
        start(intent);
        // The wait passes once the row's sync_type has changed from "1" to "0".
        assertTrue(AppTests.waitFor(() -> "0".equals(new HistoryDao(app).findLastHistoryByUserId(subId).getSync_type()), 10));
        List<Map<String, String>> records = server.records(account);
        assertEquals(1, records.size());
        assertEquals("58.3", records.get(0).get("weight"));
        assertEquals("20.2", records.get(0).get("bmi"));
        // The uploaded record carries the same sub id as the local row.
        assertEquals(subId, records.get(0).get("sub_id"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weightGaugeTurnsRedTowardsTheEndOfItsArc() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTests.logIn("13800000806", "圆环")).setup().get();
        AnnulusView gauge = main.findViewById(R.id.annulus_view);
        // Sets the gauge's angle before it is drawn.
        gauge.updateAngle(150);
        Bitmap bitmap = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        // the arc (170dp box, 10dp stroke) at 10 degrees above 3 o'clock
        float dp = main.getResources().getDisplayMetrics().density;
        // The stroke centre lies 80dp from the 85dp centre. Worked at density 1: x = 85 + 80 ×
        // cos(−10°) ≈ 163.8 and y = 85 + 80 × sin(−10°) ≈ 71.1, so pixel (163, 71); y grows
        // downward, so the negative angle is above 3 o'clock.
        int pixel = bitmap.getPixel((int) (dp * (85 + 80 * Math.cos(Math.toRadians(-10)))),
                (int) (dp * (85 + 80 * Math.sin(Math.toRadians(-10)))));
        // The pixel's hex value is the failure message; the pixel must be strongly red and weakly
        // green.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 100);
    }

    private static MenuDrawer drawer(View view) {
        // Depth-first search: children are searched before the view itself, and a view that is not
        // a ViewGroup skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MenuDrawer drawer = drawer(((ViewGroup) view).getChildAt(i));
            if (drawer != null) {
                return drawer;
            }
        }
        // Returns the first MenuDrawer found, or null when the tree holds none.
        return view instanceof MenuDrawer ? (MenuDrawer) view : null;
    }

    @Test
    public void menuOpensItsScreensAndBackClosesItThenTwoBacksExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTests.logIn("13800000803", "菜单")).setup().get();
        MenuDrawer drawer = drawer(main.getWindow().getDecorView());
        main.findViewById(R.id.iv_menu_toggle).performClick();
        assertTrue(AppTests.waitFor(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN, 5));
        // Drains any activity started during setup, so the next poll sees only what the history
        // tap starts.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.ll_history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_edit_msg).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditUserMessageActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen is opened with request_type 1.
        assertEquals(1, edit.getIntExtra("request_type", -1));
        online(false);
        // Offline, the history entry shows a toast instead of opening its screen.
        main.findViewById(R.id.ll_history).performClick();
        assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // back first closes the open menu, then asks for a second back
        main.onBackPressed();
        assertTrue(AppTests.waitFor(() -> drawer.getDrawerState() == MenuDrawer.STATE_CLOSED, 5));
        // Closing the menu raises no new toast; the latest is still the offline one.
        assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first back after the menu closed only shows the hint, so the process is still alive.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.onBackPressed();
        // A second back in a row kills the app's own process, as recorded by ShadowProcess.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void withTheBoundScaleOffTheIconReadsUnconnectedAndOpensTheSearch() {
        new FakeScale("C0:55:00:00:08:05"); // Bluetooth on; the scale never answers
        SPUtils.setBandedDeviceAddress("C0:55:00:00:08:05");
        // The binder is taken now so it can be handed to the screen's own connection by hand
        // below.
        IBinder service = FakeScale.serviceForScreens().onBind(new Intent());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTests.logIn("13800000805", "关秤")).setup().get();
        // The condition is never true, so this only spends the wait while setup's work runs; the
        // result is unused.
        AppTests.waitFor(() -> false, 1);
        // a phone delivers the binding after the screen's own check (Robolectric before it)
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        // The last bound connection is the one the activity registered most recently.
        connections.get(connections.size() - 1).onServiceConnected(new ComponentName(app, WBYService.class), service);
        // The icon is a font glyph, so the text is compared with the unconnected glyph string.
        assertEquals(main.getString(R.string.icon_font_blue_no_connect), text(main.getWindow().getDecorView(), R.id.bluetooth_connected_state_iv));
        // Clears earlier starts so only the icon's tap is seen.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.bluetooth_connected_state_iv).performClick();
        assertEquals(SearchDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The start of UpdateService the app asked for, or null. */
    private Intent updateService() {
        // Each poll removes one started service, so entries before the match are consumed. A later
        // call does not see the same intent again, and the loop returns null once the queue is
        // empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(UpdateService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        // Null before any dialog has been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlyAHigherVersionIsOfferedAndDownloadedOnlyWhenAsked() {
        Intent intent = AppTests.logIn("13800000804", "更新");
        server.offerVersion(1, new byte[]{1});
        start(intent);
        // With version 1 on offer no dialog appears within the wait.
        assertFalse(AppTests.waitFor(() -> dialog() != null, 3));

        // A higher version with a different file.
        server.offerVersion(2, new byte[]{1, 2, 3});
        start(intent);
        assertTrue(AppTests.waitFor(() -> dialog() != null, 10));
        assertEquals("应用有更新了，请确认下载", text(dialog().getWindow().getDecorView(), android.R.id.message));
        // Declining closes the dialog and starts no UpdateService, as the asserts below check.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppTests.waitFor(() -> !dialog().isShowing(), 2));
        assertNull(updateService());

        // A third start offers the same version again after it was declined.
        start(intent);
        assertTrue(AppTests.waitFor(() -> dialog().isShowing(), 10));
        // Accepting shows a toast and starts UpdateService with the address of the version-2 file.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppTests.waitFor(() -> !dialog().isShowing(), 2));
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        Intent update = updateService();
        String apiUrl = update.getStringExtra("apiUrl");
        assertTrue(apiUrl, apiUrl.endsWith("/apk/bodyfatscale-2.apk"));
        // the service downloads that address
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request saved under the download id kept in PreferenceManager must point at the same
        // address.
        assertEquals(Uri.parse(apiUrl), shadowOf(shadowOf(downloads).getRequest(PreferenceManager.getDownLoadId(app))).getUri());
    }
}
