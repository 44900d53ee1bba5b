/*
 * Robolectric tests of a measurement taken with a FakeScale bound to the main screen. startMain
 * binds the scale's address, builds MainActivity and accepts the connection it requests. measure
 * then sends a full run of value frames ending with fatOver. Tests compare the server's records
 * for the account, the screen's texts and the user's last local History row. A row has sync_type
 * "0" after an upload and "1" when it is kept for later; for the visitor sub id "-2" no row is
 * stored.
 */
package com.gardadex.bodyfatscale.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.TestMyApplication;
import com.gardadex.bodyfatscale.database.Dao.HistoryDao;
import com.gardadex.bodyfatscale.database.bean.History;
import com.gardadex.bodyfatscale.httplib.TokenHelper;
import com.gardadex.bodyfatscale.wby.FakeScale;
import com.gardadex.bodyfatscale.wby.WBYService;
import com.gardadex.common.Utils.AicareBleConfig;
import com.gardadex.common.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Measuring with the bound scale on the main screen: it connects by itself, syncs the profile,
 * shows the live weight, then the finished reading, which is uploaded (weight_history) and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startMain, which each test calls before using scale or main.
     */
    private FakeScale scale;
    private MainActivity main;

    /** Main started with the scale bound; the connection it asks for is accepted. */
    private void startMain(Intent intent, String address) {
        // The fake scale exists before its address is saved as the bound device and the screen is
        // built.
        scale = new FakeScale(address);
        SPUtils.setBandedDeviceAddress(address);
        WBYService service = FakeScale.serviceForScreens();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The result is unused; the wait comes after setup and before the requested connection is
        // accepted.
        AppTests.waitFor(() -> true, 1);
        scale.connectRequested(service);
    }

    private void measure() {
        // One value per index, 0x00 to 0x0a, in order; the record below maps 0x06's 152.8 to BMR
        // 1528.0, and 0x09's raw 26 to physicalAge 26.0.
        scale.send(FakeScale.fatValue(0x00, 61.4));
        scale.send(FakeScale.fatValue(0x01, 21.2));
        scale.send(FakeScale.fatValue(0x02, 18.6));
        scale.send(FakeScale.fatValue(0x03, 15.3));
        scale.send(FakeScale.fatValue(0x04, 7.0));
        scale.send(FakeScale.fatValue(0x05, 45.5));
        scale.send(FakeScale.fatValue(0x06, 152.8));
        scale.send(FakeScale.fatValue(0x07, 2.8));
        scale.send(FakeScale.fatValue(0x08, 58.1));
        scale.send(FakeScale.frame(0xFE, 0x09, 0x00, 26, AicareBleConfig.DATA));
        scale.send(FakeScale.fatValue(0x0a, 17.9));
        scale.send(FakeScale.frame(0xFD, 0x01, 0x01, 0xF4, AicareBleConfig.DATA));
        // fatOver ends the reading; the upload and storing are checked after it.
        scale.send(FakeScale.fatOver());
    }

    private String subId() {
        // The sub id saved at login, the key of the user's local history.
        return (String) SPUtils.getParam("user_config", app, "s_sub_id", "");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void readingIsShownUploadedAndKept() {
        startMain(AppTests.logIn("13800000901", "称重"), "C0:55:00:00:30:01");
        String subId = subId();
        String age = (String) SPUtils.getParam("user_config", app, "age", "");
        // the logged-in profile goes to the scale: male, the age worked out at login, 170 cm
        assertTrue(AppTests.waitFor(() -> scale.written().size() >= 2, 10));
        // The second frame written carries the profile in bytes 2 to 5: 0xFB, sex 1, the age saved
        // at login and height 170.
        assertArrayEquals(new byte[]{(byte) 0xFB, 1, (byte) Integer.parseInt(age), (byte) 170},
                Arrays.copyOfRange(scale.written().get(1), 2, 6));

        // A changing weight updates only the weight text, and the BMI keeps its placeholder.
        scale.send(FakeScale.weightChanging(61.3));
        AppTests.waitFor(() -> true, 1);
        assertEquals("61.3", text(R.id.tv_weight));
        assertEquals("--.--", text(R.id.tv_bmi));

        measure();
        assertTrue(AppTests.waitFor(() -> TestMyApplication.server.records("13800000901").size() == 1, 10));
        Map<String, String> record = TestMyApplication.server.records("13800000901").get(0);
        // Key and value pairs; each key is also the message when its value differs.
        String[] expected = {"weight", "61.4", "bmi", "21.2", "fatRate", "18.6", "subcutaneousFat", "15.3",
                "visceralFat", "7.0", "muscleRate", "45.5", "BMR", "1528.0", "boneMass", "2.8", "moisture", "58.1",
                "physicalAge", "26.0", "proteinRate", "17.9", "adc", "500.0", "sex", "1", "height", "170", "age", age};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], record.get(expected[i]));
        }
        assertEquals(subId, record.get("sub_id"));

        assertEquals("61.4", text(R.id.tv_weight));
        assertEquals("21.2", text(R.id.tv_bmi));
        assertEquals("18.6%", text(R.id.tv_bfr));
        GridView grid = main.findViewById(R.id.grid_view);
        TextView fatRate = grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_param_value);
        // startsWith is used because the cell adds a unit after the number.
        assertTrue(fatRate.getText().toString(), fatRate.getText().toString().startsWith("18.6"));

        History kept = new HistoryDao(app).findLastHistoryByUserId(subId);
        assertEquals("61.4", kept.getWeight());
        // "0" marks a row that reached the server.
        assertEquals("0", kept.getSync_type());
    }

    @Test
    public void offlineReadingIsKeptToUploadLater() {
        startMain(AppTests.logIn("13800000902", "离线"), "C0:55:00:00:30:02");
        // Connectivity is cut after the connection, so only the upload is affected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        measure();
        assertEquals("61.4", text(R.id.tv_weight));
        assertEquals("无网络连接，保存至本地", ShadowToast.getTextOfLatestToast());
        History kept = new HistoryDao(app).findLastHistoryByUserId(subId());
        assertEquals("61.4", kept.getWeight());
        // "1" marks the row as pending for a later upload.
        assertEquals("1", kept.getSync_type());
        assertTrue(TestMyApplication.server.records("13800000902").isEmpty());
    }

    @Test
    public void readingTheServerRefusesIsKeptToUploadLater() {
        startMain(AppTests.logIn("13800000903", "失败"), "C0:55:00:00:30:03");
        // the server no longer knows this session
        TokenHelper.getInstance(app).clearTokenBean();
        measure();
        // The refusal comes back after measure returns, so the stored row is awaited.
        assertTrue(AppTests.waitFor(() -> new HistoryDao(app).findLastHistoryByUserId(subId()) != null, 10));
        // showedToast looks at every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("保存数据失败，保存至本地"));
        assertEquals("1", new HistoryDao(app).findLastHistoryByUserId(subId()).getSync_type());
        assertTrue(TestMyApplication.server.records("13800000903").isEmpty());
    }

    @Test
    public void visitorsReadingIsOnlyShown() {
        // The visitor sub id is set before the screen starts, so it is the one the screen reads.
        SPUtils.setParam("user_config", app, "s_sub_id", "-2");
        startMain(new Intent(app, MainActivity.class), "C0:55:00:00:30:04");
        measure();
        AppTests.waitFor(() -> true, 1);
        assertEquals("61.4", text(R.id.tv_weight));
        assertEquals("18.6%", text(R.id.tv_bfr));
        // A visitor's reading is shown but leaves no local row.
        assertNull(new HistoryDao(app).findLastHistoryByUserId("-2"));
    }
}
