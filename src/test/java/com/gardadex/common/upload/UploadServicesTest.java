/*
 * Drives both upload services against the server held by TestMyApplication. Each test writes a
 * file of seeded random bytes, starts the service through Robolectric, takes the binder from
 * onBind and calls startUpload. It then polls for a local success or failure broadcast, or for the
 * stored file. Refusals are injected per part number with failPart, and the @After hook sets them
 * back to zero.
 */
package com.gardadex.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.Config;
import com.gardadex.bodyfatscale.TestMyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** UploadCloudService and UploadFileService against the stand-in, started and bound as their callers do. */
@RunWith(RobolectricTestRunner.class)
public class UploadServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in listen; the tests poll it with waitFor instead of
     * reading it once.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(Config.BROADCAST_ACTION_SUCCESS);
        filter.addAction(Config.BROADCAST_ACTION_FAILED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void stopFailing() {
        TestMyApplication.server.failPart(0, 0);
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the content repeatable and not all zeros, so parts joined in
        // the wrong order would not match the file.
        new Random(size).nextBytes(data);
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private <T extends Service> T start(Class<T> cls) {
        // onStartCommand runs before the binder is taken, as when a caller starts the service and
        // then binds to it.
        return Robolectric.buildService(cls, new Intent(app, cls)).create().startCommand(0, 1).get();
    }

    private void uploadHeadpic(File file) {
        Intent intent = new Intent(app, UploadCloudService.class);
        ((UploadCloudService.UploadFileBinder) start(UploadCloudService.class).onBind(intent))
                .startUpload(Collections.singletonList(file.getPath()), "headpic");
    }

    @Test
    public void cloudUploadSendsThePartsInOrderRetryingAFailedMiddlePart() throws Exception {
        File file = file("headcompress.jpg", 2 * 1048576 + 5000); // 3 parts of 1 MiB at most
        TestMyApplication.server.failPart(2, 3); // three retries are still allowed
        uploadHeadpic(file);

        // The first broadcast, success or failure, decides the test.
        assertTrue(AppTests.waitFor(() -> !broadcasts.isEmpty(), 60));
        Intent done = broadcasts.get(0);
        assertEquals(Config.BROADCAST_ACTION_SUCCESS, done.getAction());
        String url = done.getStringArrayListExtra("file_url_list").get(0);
        // The URL in the broadcast is the server's key for the stored bytes. Those bytes must
        // equal the whole file, so the three parts arrived in order and the retried part was
        // neither dropped nor doubled.
        assertArrayEquals(Files.readAllBytes(file.toPath()), TestMyApplication.server.files().get(url));
        assertEquals(1, done.getStringArrayListExtra("file_id_list").size());
    }

    @Test
    public void cloudUploadReportsFailureAfterTheFourthFailedPart() throws Exception {
        File file = file("failcompress.jpg", 1000);
        // A 1000-byte file is a single part. Four refusals, one more than the previous test
        // survives, end in the failure broadcast.
        TestMyApplication.server.failPart(1, 4);
        uploadHeadpic(file);

        assertTrue(AppTests.waitFor(() -> !broadcasts.isEmpty(), 60));
        assertEquals(Config.BROADCAST_ACTION_FAILED, broadcasts.get(0).getAction());
    }

    @Test
    public void fileServiceUploadsEachFileInPartsAndTheStandInJoinsThem() throws Exception {
        File report = file("report.pdf", 3 * 204800 - 100); // part size 200*1024: 3 parts
        File note = file("note.txt", 5000); // its parts are counted from zero again
        // One refusal of part 2 can only hit the report, since the note has a single part.
        TestMyApplication.server.failPart(2, 1);
        Intent intent = new Intent(app, UploadFileService.class);
        ((UploadFileService.UploadFileBinder) start(UploadFileService.class).onBind(intent))
                .startUpload(Arrays.asList(report.getPath(), note.getPath()), "report");
        // Success here is judged by the stored bytes, found by a URL ending in the file name.
        assertStored(report);
        assertStored(note);
    }

    @Test
    public void fileServiceStopsAfterTheFourthFailedPart() throws Exception {
        File file = file("retried.txt", 5000);
        TestMyApplication.server.failPart(1, 5); // a sixth try would store it
        Intent intent = new Intent(app, UploadFileService.class);
        ((UploadFileService.UploadFileBinder) start(UploadFileService.class).onBind(intent))
                .startUpload(Collections.singletonList(file.getPath()), "report");
        // Each refused try logs one line under this tag. Four lines must appear, and no fifth
        // within the short second wait, so the service stopped while refusals were still set.
        assertTrue(AppTests.waitFor(() -> ShadowLog.getLogsForTag("UploadFileService----->").size() >= 4, 60));
        assertFalse(AppTests.waitFor(() -> ShadowLog.getLogsForTag("UploadFileService----->").size() > 4, 3));
    }

    private void assertStored(File file) throws Exception {
        // A one-element array lets the lambda hand back the bytes it finds.
        final byte[][] stored = new byte[1][];
        assertTrue(file.getName(), AppTests.waitFor(() -> {
            for (Map.Entry<String, byte[]> e : TestMyApplication.server.files().entrySet()) {
                if (e.getKey().endsWith("/" + file.getName())) {
                    stored[0] = e.getValue();
                }
            }
            return stored[0] != null;
        }, 60));
        assertArrayEquals(Files.readAllBytes(file.toPath()), stored[0]);
    }
}
