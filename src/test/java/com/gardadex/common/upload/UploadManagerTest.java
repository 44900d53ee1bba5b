/*
 * Runs startUploadTask twice on one 3000-byte file: first with a part-size path the server
 * refuses, then with one it answers. It checks the log lines, the listener calls and the fields
 * filled into the task.
 */
package com.gardadex.common.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.gardadex.common.upload.bean.UploadInfoBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    @Test
    public void startUploadTaskAsksTheConfiguredPathForThePartSizeAndTellsTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "photo.jpg");
        Files.write(file.toPath(), new byte[3000]);
        Map<String, String> paths = new HashMap<>();
        paths.put(UploadConfig.UploadStepPath.PATH_GET_PART_SIZE, "api/no/such/path");
        paths.put(UploadConfig.UploadStepPath.PATH_GET_SUCCESS_UPLOAD_PART_INFO, "api/admin/files");
        paths.put(UploadConfig.UploadStepPath.PATH_IS_SUCCESS_UPLOAD, "api/admin/upload/localcomplete");
        final List<UploadInfoBean> started = new ArrayList<>();
        UploadInfoBean task = new UploadInfoBean();
        task.file_path = file.getPath();

        // the configured path is the one asked (the stand-in refuses an unknown one: logged as an error)
        UploadConfig.getInstance().init(paths);
        UploadManager manager = new UploadManager(app);
        manager.setUploadListener(started::add);
        manager.startUploadTask(task);
        // This is checked right after the call, so in this test the refusal is already logged when
        // startUploadTask returns.
        assertEquals(1, ShadowLog.getLogsForTag("-------ee>").size());

        paths.put(UploadConfig.UploadStepPath.PATH_GET_PART_SIZE, "api/admin/upload");
        UploadConfig.getInstance().init(paths);
        manager = new UploadManager(app);
        manager.setUploadListener(started::add);
        manager.startUploadTask(task);
        // After the answered part-size request there is one line under the success tag.
        assertEquals(1, ShadowLog.getLogsForTag("------>").size());
        // ShadowLog keeps the first run's lines, so an error count still at 1 shows the second run
        // logged no new error.
        assertEquals(1, ShadowLog.getLogsForTag("-------ee>").size());
        // The listener was called in both runs, the refused one included, and it receives the task
        // object itself.
        assertEquals(2, started.size());
        assertSame(task, started.get(1));
        // The type and name are split from photo.jpg at the dot; total_size is the byte count as a
        // string.
        assertEquals("jpg", task.file_type);
        assertEquals("photo", task.filename);
        assertEquals("3000", task.total_size);
    }
}
