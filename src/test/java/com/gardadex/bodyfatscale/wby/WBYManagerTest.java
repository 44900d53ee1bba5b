/*
 * Runs WBYManager against FakeScale on Robolectric's Bluetooth shadows. The setup connects and
 * finishes service discovery, so each test starts with indications already enabled. Tests push
 * frames through FakeScale.send and read what the manager wrote from FakeScale.written, while
 * Recorder captures the callbacks. They cover the delayed user sync, dropped frames whose checksum
 * byte is FF, a full measurement, result texts, a bad checksum, disconnect and close, and
 * WBYService stopping on a disconnect broadcast.
 */
package com.gardadex.bodyfatscale.wby;

import android.content.Intent;
import android.os.Looper;

import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;
import com.gardadex.common.Utils.AicareBleConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.gardadex.common.Utils.AicareBleConfigTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WBYManager against a scale played on Robolectric's Bluetooth shadows (FakeScale).
 */
@RunWith(RobolectricTestRunner.class)
public class WBYManagerTest {

    /**
     * Records what the manager reports: how often it asks for the user, the connected flag, the
     * manual stage and weight of each setBodyFatData call, the last BodyFatData and every result
     * text. The other callbacks stay empty because no test checks them.
     */
    private static class Recorder implements WBYManagerCallbacks {
        final UserInfos user = new UserInfos();
        int userAsked;
        boolean connected;
        final List<Integer> stages = new ArrayList<>();
        final List<Double> weights = new ArrayList<>();
        BodyFatData last;
        final List<String> results = new ArrayList<>();

        @Override
        public UserInfos getUserInfo() {
            userAsked++;
            return user;
        }

        @Override
        public void setBodyFatData(byte status, int manual, BodyFatData bodyFatData) {
            stages.add(manual);
            weights.add(bodyFatData.getWeight());
            last = bodyFatData;
        }

        @Override
        public void setADC(double adc) {
        }

        @Override
        public void setAicareWei(AicareWei mAicareWei) {
        }

        @Override
        public void setResult(String result) {
            results.add(result);
        }

        @Override
        public void onDeviceConnected() {
            connected = true;
        }

        @Override
        public void onDeviceDisconnected() {
            connected = false;
        }

        @Override
        public void onError(String message, int errorCode) {
        }

        @Override
        public void onBonded() {
        }

        @Override
        public void onBondingRequired() {
        }
    }

    private FakeScale scale;
    private Recorder callbacks;
    private WBYManager manager;

    /**
     * Runs before each test. The user is id 1, sex 1, age 25 and height 170, which the expected
     * user frames encode. acceptConnection returns only after the descriptor write, so connection
     * and discovery are complete here.
     */
    @Before
    public void connect() {
        scale = new FakeScale("C0:55:00:00:00:01");
        callbacks = new Recorder();
        callbacks.user.setId(1);
        callbacks.user.setSex(1);
        callbacks.user.setAge(25);
        callbacks.user.setHeight(170);
        manager = new WBYManager();
        manager.setGattCallbacks(callbacks);
        manager.connect(RuntimeEnvironment.getApplication(), scale.device);
        scale.acceptConnection();
    }

    /**
     * The user sync waits 500 ms on a timer and then runs on the main looper.
     */
    private void waitForUserSync() throws InterruptedException {
        // Polls up to 50 times at 100 ms, about five seconds, idling the main looper each round so
        // the timer's posted work can run; it stops as soon as anything is written.
        for (int i = 0; i < 50 && scale.written().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void readyScaleGetsTheUserThenDateAndTime() throws InterruptedException {
        assertTrue(callbacks.connected);
        assertTrue(manager.hasAicareUUID());
        // asked once, when the indication descriptor has been written
        assertEquals(1, callbacks.userAsked);
        // Nothing is written right after the descriptor write, because the user frames wait for
        // the timer.
        assertTrue(scale.written().isEmpty());

        waitForUserSync();
        List<byte[]> written = scale.written();
        // no frame from the scale yet, so the device byte is still FF
        assertArrayEquals(bytes(0xAC, 0xFF, 0xFA, 0x01, 0x00, 0x00, 0xCC, 0xC7), written.get(0));
        // The second user frame carries age 25 as 0x19 and height 170 as 0xAA; its checksum 0x8B
        // is the low byte of FB+01+19+AA+CC = 0x28B.
        assertArrayEquals(bytes(0xAC, 0xFF, 0xFB, 0x01, 0x19, 0xAA, 0xCC, 0x8B), written.get(1));
        // then date and time, each unless its checksum happens to be FF (see below)
        List<Byte> rest = new ArrayList<>();
        for (byte[] frame : written.subList(2, written.size())) {
            rest.add(frame[2]);
        }
        // Only the command bytes are compared, since the date and time payload follows the clock.
        assertTrue(rest.toString(), rest.size() <= 2
                && Arrays.asList(AicareBleConfig.SYNC_DATE, AicareBleConfig.SYNC_TIME).containsAll(rest));
    }

    @Test
    public void frameWhoseChecksumIsFFIsNotWritten() {
        // FD+1A+0C+10+CC sums to 0x1FF, so the checksum byte is FF and writeValue drops the frame;
        // with 17 instead of 16 the sum is 0x200, the checksum is 00, and the frame is written.
        manager.writeValue(bytes(0xAC, 0x02, 0xFD, 26, 12, 16, 0xCC, 0xFF));
        assertTrue(scale.written().isEmpty());
        manager.writeValue(bytes(0xAC, 0x02, 0xFD, 26, 12, 17, 0xCC, 0x00));
        assertEquals(1, scale.written().size());
    }

    @Test
    public void measurementFillsOneBodyFatDataStageByStage() {
        // A changing weight gives stage 1 with 60.0 and a stable one gives stage 2 with 60.2. The
        // fat values are collected without a callback until fatOver reports stage 3.
        scale.send(FakeScale.weightChanging(60.0));
        scale.send(FakeScale.weightStable(60.2));
        scale.send(FakeScale.fatValue(0x00, 60.2));
        scale.send(FakeScale.fatValue(0x01, 22.5));
        scale.send(FakeScale.fatValue(0x02, 24.5));
        scale.send(FakeScale.fatValue(0x06, 152.8));
        scale.send(FakeScale.fatValue(0x0a, 18.0));
        // body age 26 is sent as the plain number 26
        scale.send(FakeScale.frame(0xFE, 0x09, 0x00, 26, AicareBleConfig.DATA));
        // Command FD with bytes 01F4 is the impedance, stored as 500.
        scale.send(FakeScale.frame(0xFD, 0x01, 0x01, 0xF4, AicareBleConfig.DATA));
        assertEquals(Arrays.asList(1, 2), callbacks.stages);
        scale.send(FakeScale.fatOver());

        assertEquals(Arrays.asList(1, 2, 3), callbacks.stages);
        assertEquals(Arrays.asList(60.0, 60.2, 60.2), callbacks.weights);
        BodyFatData data = callbacks.last;
        assertEquals(22.5, data.getBmi(), 0);
        assertEquals(24.5, data.getBfr(), 0);
        // The BMR sent as 152.8 is stored as 1528, ten times the parsed value.
        assertEquals(1528.0, data.getBmr(), 0);
        assertEquals(18.0, data.getPp(), 0);
        assertEquals(26.0, data.getBodyAge(), 0);
        assertEquals(500.0, data.getAdc(), 0);

        // later frames to the scale carry the device byte the scale sent
        manager.changeUnit(1);
        // 0x02 is the device byte from FakeScale's frames, and FE+06+01+00+CC gives the checksum
        // D1.
        assertArrayEquals(bytes(0xAC, 0x02, 0xFE, 0x06, 0x01, 0x00, 0xCC, 0xD1),
                scale.written().get(scale.written().size() - 1));
    }

    @Test
    public void answersArePassedOnAsResultTexts() {
        // Setting answers 09 and 0A and the FD FF impedance error reach setResult in arrival
        // order.
        scale.send(FakeScale.setting(0x09));
        scale.send(FakeScale.setting(0x0a));
        scale.send(FakeScale.frame(0xFD, 0xFF, 0x00, 0x00, AicareBleConfig.DATA));
        assertEquals(Arrays.asList(AicareBleConfig.set_user_success, AicareBleConfig.set_user_failed,
                AicareBleConfig.adc_error), callbacks.results);
    }

    @Test
    public void frameWithBadChecksumIsNoReading() {
        byte[] frame = FakeScale.weightChanging(60.0);
        // Raising the checksum by one makes the frame fail the check, so no stage is reported.
        frame[7]++;
        scale.send(frame);
        assertTrue(callbacks.stages.isEmpty());
    }

    @Test
    public void disconnectIsReportedAndCloseForgetsTheService() {
        manager.disconnect();
        assertFalse(callbacks.connected);
        manager.closeBluetoothGatt();
        // After closeBluetoothGatt the Aicare service is no longer known, so hasAicareUUID turns
        // false.
        assertFalse(manager.hasAicareUUID());
    }

    @Test
    public void disconnectBroadcastStopsTheServiceWithNoScaleConnected() {
        // The service is only created, with no scale connected; the broadcast alone must make it
        // stop itself.
        WBYService service = Robolectric.buildService(WBYService.class).create().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WBYService.ACTION_DISCONNECT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
