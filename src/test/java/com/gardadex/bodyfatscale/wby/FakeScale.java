package com.gardadex.bodyfatscale.wby;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.gardadex.common.Utils.AicareBleConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: an Aicare scale played on Robolectric's Bluetooth shadows. Its advert carries
 * 0B FF 26 08 AC 00; its GATT holds the standard 1800 service and the Aicare service ffb0 (notify
 * ffb2 with the 2902 descriptor, write ffb1). Every frame the app writes is kept in written.
 */
public class FakeScale {
    public static final byte[] SCAN_RECORD = {0x02, 0x01, 0x06, 0x0B, (byte) 0xFF, 0x26, 0x08, (byte) 0xAC, 0x00,
            (byte) 0xC0, 0x55, 0x00, 0x00, 0x00, 0x01};

    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    public final List<byte[]> written = new ArrayList<>();
    private final BluetoothGattCharacteristic notify;
    private final BluetoothGattService gap;
    private final BluetoothGattService aicare;
    private BluetoothGatt gatt;

    public FakeScale(String address) {
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);

        gap = new BluetoothGattService(uuid("1800"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String chara : new String[]{"2a00", "2a01", "2a02", "2a04"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(chara),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue("AC");
            gap.addCharacteristic(c);
        }
        aicare = new BluetoothGattService(uuid("ffb0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(uuid("ffb2"), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        aicare.addCharacteristic(notify);
        aicare.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffb1"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                synchronized (written) {
                    written.add(value.clone());
                }
                return super.setValue(value);
            }
        });
        shadowOf(device).setGattConnectionInterceptor(newGatt -> gatt = newGatt);
    }

    /**
     * For the screens: location is on, and the WBYService made here answers their bindService
     * (Robolectric runs no service by itself).
     */
    public static WBYService serviceForScreens() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WBYService service = Robolectric.setupService(WBYService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, WBYService.class), service.onBind(new Intent()));
        return service;
    }

    /**
     * Hands the service the latest connect request a screen started (startConnect); this scale
     * accepts the connection.
     */
    public void connectRequested(WBYService service) {
        Intent request = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (i.hasExtra("device_address")) {
                request = i;
            }
        }
        service.onStartCommand(request, 0, 1);
        acceptConnection();
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Hands the advert to every running LE scan.
     */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, SCAN_RECORD);
        }
    }

    /**
     * The link of the latest connectGatt comes up (WBYManager reports it connected and asks for
     * the services), then the services are found: WBYManager reads 1800 and enables the
     * indications, and the write of the 2902 descriptor succeeds; all before this returns.
     * The services are shown only after the link is reported, in the order a phone reports them
     * (the shadow would otherwise answer discoverServices inside the connection callback).
     */
    public void acceptConnection() {
        shadowOf(gatt).notifyConnection(device.getAddress());
        shadowOf(gatt).addDiscoverableService(gap);
        shadowOf(gatt).addDiscoverableService(aicare);
        gatt.discoverServices();
    }

    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /**
     * An indication from the scale.
     */
    public void send(byte[] frame) {
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    public List<byte[]> written() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    /**
     * An 8-byte frame with its checksum, as AicareBleConfig builds them.
     */
    public static byte[] frame(int command, int b3, int b4, int b5, int type) {
        byte[] b = {AicareBleConfig.FLAG, 0x02, (byte) command, (byte) b3, (byte) b4, (byte) b5, (byte) type, 0};
        b[7] = AicareBleConfig.getByte7(b);
        return b;
    }

    public static byte[] weightChanging(double kg) {
        int raw = (int) Math.round(kg * 10);
        return frame(raw >> 8, raw & 0xFF, 0, 0, AicareBleConfig.WEI_CHANGE);
    }

    public static byte[] weightStable(double kg) {
        int raw = (int) Math.round(kg * 10);
        return frame(raw >> 8, raw & 0xFF, 0, 0, AicareBleConfig.WEI_STA);
    }

    /**
     * A body fat value: kind 0 weight, 1 bmi, 2 bfr, ... 0x0a pp, in tenths.
     */
    public static byte[] fatValue(int kind, double value) {
        int raw = (int) Math.round(value * 10);
        return frame(0xFE, kind, raw >> 8, raw & 0xFF, AicareBleConfig.DATA);
    }

    public static byte[] fatOver() {
        return frame(0xFE, 0xFC, 0, 0, AicareBleConfig.DATA);
    }

    /**
     * A setting answer, e.g. 0x09 set user success, 0x0a set user failed.
     */
    public static byte[] setting(int status) {
        return frame(0xFE, status, 0, 0, AicareBleConfig.SETTING);
    }
}
