package com.gardadex.common.upload.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CutFileAndGetPartThreadTest {

    private String partPath;
    private Exception failure;

    private byte[] cut(Context context, int partNum, int partSize, byte[] data, File file) throws Exception {
        partPath = null;
        failure = null;
        new CutFileAndGetPartThread(context, partNum, partSize, data.length, file.getAbsolutePath(),
                new CutFileAndGetPartThread.CutFileListener() {
                    @Override
                    public void onSuccess(CutFileAndGetPartThread.CutPartResult result) {
                        partPath = result.getPartFilePath();
                    }

                    @Override
                    public void onFail(Exception e) {
                        failure = e;
                    }

                    @Override
                    public void onProgress(int fileSize) {
                    }
                }).run();
        assertNull(failure);
        return Files.readAllBytes(new File(partPath).toPath());
    }

    @Test
    public void partsCoverTheFileInOrderAndTheLastIsShorter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7 + i / 256);
        }
        File file = new File(context.getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();

        assertArrayEquals(Arrays.copyOfRange(data, 0, 1000), cut(context, 1, 1000, data, file));
        assertArrayEquals(Arrays.copyOfRange(data, 1000, 2000), cut(context, 2, 1000, data, file));
        assertArrayEquals(Arrays.copyOfRange(data, 2000, 2500), cut(context, 3, 1000, data, file));
    }
}
