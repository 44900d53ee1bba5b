/*
 * Stores a profile (sex 0, age 30, height 165) in preferences, builds the search screen, then has
 * a FakeScale advertise, be tapped and connect through the WBYService from serviceForScreens. The
 * frames written to the scale are compared from byte 2 onward. Binding is checked on both sides of
 * the scale's reply: before it, the activity stays open and no address is bound; after it, the
 * activity finishes, the address is saved and a toast appears.
 */
package com.gardadex.bodyfatscale.activity;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.wby.FakeScale;
import com.gardadex.bodyfatscale.wby.WBYService;
import com.gardadex.common.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding and binding a scale: listed from its advert, tapped, the profile synced, bound on the
 * scale's 'set user success'.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceActivityTest {

    @Test
    public void tappedScaleGetsTheProfileAndIsBoundOnSetUserSuccess() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.setParam("user_config", app, "sex", "0");
        SPUtils.setParam("user_config", app, "age", "30");
        SPUtils.setParam("user_config", app, "height", "165");
        FakeScale scale = new FakeScale("C0:55:00:00:10:01");
        WBYService service = FakeScale.serviceForScreens();
        SearchDeviceActivity activity = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        AppTests.waitFor(() -> true, 1);

        // Two adverts from the same address must still produce a single row.
        scale.advertise();
        scale.advertise();
        AppTests.waitFor(() -> true, 1);
        ListView list = activity.findViewById(R.id.list_view_device);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_device_name);
        assertEquals("C0:55:00:00:10:01", row.getText().toString());

        shadowOf(list).performItemClick(0);
        // After the tap, connectRequested connects the scale to the service, and the two profile
        // frames follow.
        scale.connectRequested(service);
        assertTrue(AppTests.waitFor(() -> scale.written().size() >= 2, 10));
        // user id 1, then sex (stored 0 is sent as 2), age 30, height 165
        assertArrayEquals(new byte[]{(byte) 0xFA, 1}, Arrays.copyOfRange(scale.written().get(0), 2, 4));
        // (byte) 165 is -91 as a Java byte, the same bit pattern that reads as 165 unsigned.
        assertArrayEquals(new byte[]{(byte) 0xFB, 2, 30, (byte) 165}, Arrays.copyOfRange(scale.written().get(1), 2, 6));
        assertFalse(activity.isFinishing());
        // Sending the profile does not bind the scale: no address is stored yet.
        assertEquals("", SPUtils.getBandedDeviceAddress());

        scale.send(FakeScale.setting(0x09));
        // Waits for the activity to finish, then asserts it so that a timeout fails the test.
        AppTests.waitFor(activity::isFinishing, 2);
        assertTrue(activity.isFinishing());
        assertEquals("C0:55:00:00:10:01", SPUtils.getBandedDeviceAddress());
        assertEquals("同步用户完成", ShadowToast.getTextOfLatestToast());
    }
}
