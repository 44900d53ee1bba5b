/*
 * Drives UpdateService through Robolectric from start to finish. A start intent with an apiUrl
 * extra must enqueue exactly one DownloadManager request for that URL and record its id in
 * PreferenceManager. The test then plays DownloadManager completion broadcasts, first for an
 * unrelated id and then for the recorded one. Only the matching one may open the package installer
 * on the downloaded file and stop the service.
 */
package com.gardadex.bodyfatscale.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.gardadex.bodyfatscale.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateServiceTest {

    private static final String APK_URL = "http://api.scale-server.example/download/bodyfatscale-2.apk";

    @Test
    public void enqueuesTheApkAndOpensTheInstallerWhenItsDownloadCompletes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, UpdateService.class).putExtra("apiUrl", APK_URL);
        ServiceController<UpdateService> controller =
                Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(downloadManager);
        assertEquals(1, shadowManager.getRequestCount());
        // The id is read back from preferences, which is how the service later recognises its own
        // download among completion broadcasts.
        long id = PreferenceManager.getDownLoadId(app);
        DownloadManager.Request request = shadowManager.getRequest(id);
        assertEquals(Uri.parse(APK_URL), shadowOf(request).getUri());

        // 其他下载完成时不处理
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));
        // Broadcasts are delivered on the main looper, so it is idled before any assertion about
        // their effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // The request is marked successful before its own completion broadcast, so the service
        // sees a finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent must point at the URI DownloadManager gives for this id, not at the
        // original URL.
        assertEquals(downloadManager.getUriForDownloadedFile(id), install.getData());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
