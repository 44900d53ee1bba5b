/*
 * Robolectric tests of the share button on MainActivity and of loading in MeasureDetailActivity. A
 * main screen is built after the scale service is prepared, and measurements reach the server
 * through AppTests or the Api directly. The detail screen is then built either from the intent the
 * main screen started or from a hand-made intent with request_type 1 and a history_id. Checks read
 * the header texts and render each grid cell through the adapter.
 */
package com.gardadex.bodyfatscale.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.wby.FakeScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.gardadex.bodyfatscale.AppTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's share button opens the detail of the latest measurement (MeasureDetailActivity),
 * which shows it from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity main(Intent intent) {
        // No @Before prepares the scale service in this class, so it is done here before each
        // build.
        FakeScale.serviceForScreens();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void shareOpensTheDetailOfTheLatestMeasurement() {
        Intent intent = AppTests.logIn("13800000821", "详情");
        AppTests.measured(60.0, 20.0, 18.0);
        // The id of the later measurement is expected as the share intent's history_id.
        String id = AppTests.measured(62.36, 21.6, 22.5);
        MainActivity main = main(intent);
        // A BMI of 21.6 shows that the later measurement has loaded.
        AppTests.waitFor(() -> text(main.getWindow().getDecorView(), R.id.tv_bmi).equals("21.6"), 10);
        // Drains starts made during setup, so the next poll is the share tap's own.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.imgv_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(MeasureDetailActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(id, share.getStringExtra("history_id"));

        MeasureDetailActivity detail = Robolectric.buildActivity(MeasureDetailActivity.class, share).setup().get();
        View root = detail.getWindow().getDecorView();
        // The name comes from the server, so its arrival is awaited before the other views are
        // read.
        assertTrue(AppTests.waitFor(() -> text(root, R.id.tv_user_name).equals("详情"), 10));
        // the header rounds the weight, the grid cuts it
        assertEquals("62.4", text(root, R.id.tv_weight));
        assertTrue(text(root, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals("正常", text(root, R.id.tv_weight_status));
        GridView grid = detail.findViewById(R.id.grid_view);
        // The grid holds exactly 11 cells in the order of the array below.
        assertEquals(11, grid.getAdapter().getCount());
        String[] cells = {"10.0 警惕", "22.5% 偏高", "12.0% 标准", "30岁 年轻", "17.0% 标准", "45.1% 标准", "58.0% 标准",
                "2.9kg 标准", "21.6 正常", "62.3kg 正常", "1600.0kcal 未达标"};
        for (int i = 0; i < cells.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(cells[i], text(cell, R.id.tv_param_value) + " " + text(cell, R.id.tv_param_status));
            // Each cell must show its status view, not just a value.
            assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_param_status).getVisibility());
        }
    }

    @Test
    public void aMeasurementWithoutAnAgeIsRatedByTheBirthday() {
        AppTests.logIn("13800000823", "无年龄");
        Map<String, Object> data = AppTests.measurement(60.0, 20.8, 18.5);
        // The stored age is blanked before the measurement is saved.
        data.put("age", "");
        // Saves through the Api directly and takes the insert id as the history_id to open.
        String id = RetrofitManager.getInstance(app).getApiService(Api.class).saveData(data).blockingFirst().getData().getInsert_id();
        Intent share = new Intent(app, MeasureDetailActivity.class).putExtra("request_type", 1).putExtra("history_id", id);
        MeasureDetailActivity detail = Robolectric.buildActivity(MeasureDetailActivity.class, share).setup().get();
        GridView grid = detail.findViewById(R.id.grid_view);
        // The grid fills only after the server answers, so the cell count is awaited.
        assertTrue(AppTests.waitFor(() -> grid.getAdapter().getCount() == 11, 10));
        View cell = grid.getAdapter().getView(1, null, grid);
        // With the age blank the screen still rates the body fat: 18.5% comes out 标准.
        assertEquals("18.5% 标准", text(cell, R.id.tv_param_value) + " " + text(cell, R.id.tv_param_status));
    }

    @Test
    public void shareNeedsAMeasurementAndTheNetwork() {
        MainActivity main = main(AppTests.logIn("13800000822", "无数据"));
        // the server's last measurement of a new user has a zero weight
        assertTrue(AppTests.waitFor(() -> text(main.getWindow().getDecorView(), R.id.tv_bfr).equals("0.0%"), 10));
        // Drains starts from setup, so a null poll below means the tap started nothing.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.imgv_share).performClick();
        // A zero-weight latest measurement counts as no data, so the tap only shows a toast.
        assertEquals("还未有数据呢", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Now a real measurement exists, so only the network can stop the share.
        String id = AppTests.measured(60.0, 20.0, 18.0);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.imgv_share).performClick();
        // Offline, the share shows the network error toast.
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // a shared detail is not fetched offline
        Intent share = new Intent(app, MeasureDetailActivity.class).putExtra("request_type", 1).putExtra("history_id", id);
        MeasureDetailActivity detail = Robolectric.buildActivity(MeasureDetailActivity.class, share).setup().get();
        // A false result means the grid stayed empty for the whole wait.
        assertFalse(AppTests.waitFor(() -> ((GridView) detail.findViewById(R.id.grid_view)).getAdapter().getCount() > 0, 2));
        // The name view is never filled when nothing was fetched.
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.tv_user_name));
    }
}
