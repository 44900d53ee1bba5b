package com.gardadex.common.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        paths.put(UploadConfig.UploadStepPath.PATH_GET_PART_SIZE, "api/admin/upload");
        paths.put(UploadConfig.UploadStepPath.PATH_GET_SUCCESS_UPLOAD_PART_INFO, "api/admin/files");
        paths.put(UploadConfig.UploadStepPath.PATH_IS_SUCCESS_UPLOAD, "api/admin/upload/localcomplete");
        UploadConfig.getInstance().init(paths);

        UploadManager manager = new UploadManager(app);
        final List<UploadInfoBean> started = new ArrayList<>();
        manager.setUploadListener(started::add);
        UploadInfoBean task = new UploadInfoBean();
        task.file_path = file.getPath();
        manager.startUploadTask(task);

        // the stand-in answered the part-size request (an error would be logged under "-------ee>")
        assertEquals(1, ShadowLog.getLogsForTag("------>").size());
        assertTrue(ShadowLog.getLogsForTag("-------ee>").isEmpty());
        assertSame(task, started.get(0));
        assertEquals("jpg", task.file_type);
        assertEquals("photo", task.filename);
        assertEquals("3000", task.total_size);
    }
}
