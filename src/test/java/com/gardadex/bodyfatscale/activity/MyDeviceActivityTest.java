package com.gardadex.bodyfatscale.activity;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My device: the bound address is shown, a tap on it reconnects the scale (found by its advert),
 * the unbind button forgets it and drops the link; reopened with no scale connected it reads unbound.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceActivityTest {

    @Test
    public void boundScaleIsShownReconnectedAndUnbound() {
        FakeScale scale = new FakeScale("C0:55:00:00:20:01");
        SPUtils.setBandedDeviceAddress("C0:55:00:00:20:01");
        WBYService service = FakeScale.serviceForScreens();
        WBYService.WBYBinder link = (WBYService.WBYBinder) service.onBind(new Intent());
        MyDeviceActivity activity = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        AppTests.waitFor(() -> true, 1);
        TextView address = activity.findViewById(R.id.tv_banded_device);
        TextView bound = activity.findViewById(R.id.tv_is_banded);
        assertEquals("C0:55:00:00:20:01", address.getText().toString());

        address.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        scale.advertise();
        scale.connectRequested(service);
        assertTrue(link.isConnected());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the profile goes to the scale once it is ready
        assertTrue(AppTests.waitFor(() -> scale.written().size() >= 2, 10));
        assertEquals("已绑定", bound.getText().toString());
        // searching for another scale is refused while this one is connected
        activity.findViewById(R.id.tv_search_device).performClick();
        assertEquals("当前设备已连接，请先断开连接,再搜索", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.imgv_unband_device).performClick();
        AppTests.waitFor(() -> true, 1);
        assertEquals("", SPUtils.getBandedDeviceAddress());
        assertFalse(link.isConnected());
        assertEquals("未绑定", bound.getText().toString());
        // forgotten: neither a tap on the address nor the scale's advert connects it again
        int requests = shadowOf(activity.getApplication()).getAllStartedServices().size();
        address.performClick();
        scale.advertise();
        assertEquals(requests, shadowOf(activity.getApplication()).getAllStartedServices().size());
        activity.findViewById(R.id.tv_search_device).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchDeviceActivity.class.getName(), next.getComponent().getClassName());

        // reopened with no scale connected: unbound, and the search opens
        MyDeviceActivity reopened = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        AppTests.waitFor(() -> true, 1);
        assertEquals("未绑定", ((TextView) reopened.findViewById(R.id.tv_is_banded)).getText().toString());
        reopened.findViewById(R.id.tv_search_device).performClick();
        next = shadowOf(reopened).getNextStartedActivity();
        assertEquals(SearchDeviceActivity.class.getName(), next.getComponent().getClassName());
    }
}
