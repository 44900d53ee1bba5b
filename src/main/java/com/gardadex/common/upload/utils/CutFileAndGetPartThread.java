/*
 * Reads one part of a file on whatever thread runs it and writes that part to the app cache
 * directory. It then reports through CutFileListener: onProgress with the part's byte count, then
 * onSuccess with the part file. Any exception along the way goes to onFail instead.
 */
package com.gardadex.common.upload.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * 切出文件的第 partNum 个分片（从 1 开始，每片 partSize 字节，最后一片可能较短），
 * 写入缓存目录下的 "文件名_partNum"，通过 CutFileListener 返回该分片文件的路径。
 */
public class CutFileAndGetPartThread implements Runnable {

    private Context context;
    private int partNum;
    private int partSize;
    private int fileSize;
    private String filePath;
    private CutFileListener listener;

    public CutFileAndGetPartThread(Context context, int partNum, int partSize, int fileSize, String filePath,
                                   CutFileListener listener) {
        this.context = context;
        this.partNum = partNum;
        this.partSize = partSize;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Casting to long before multiplying keeps large offsets from overflowing int, so part
            // 3 with partSize 1000 starts at byte 2000.
            long start = (long) (partNum - 1) * partSize;
            // The last part can be shorter: with fileSize 2500 and partSize 1000, part 3 gets
            // min(1000, 500) = 500 bytes. A part past the end gives a negative length, so the
            // array allocation throws and onFail is called.
            int length = (int) Math.min(partSize, fileSize - start);
            byte[] buffer = new byte[length];
            RandomAccessFile source = new RandomAccessFile(filePath, "r");
            try {
                source.seek(start);
                // readFully throws EOFException if the file is shorter than fileSize says, which
                // also ends in onFail.
                source.readFully(buffer);
            } finally {
                source.close();
            }
            File partFile = new File(context.getCacheDir(), new File(filePath).getName() + "_" + partNum);
            FileOutputStream out = new FileOutputStream(partFile);
            try {
                out.write(buffer);
            } finally {
                out.close();
            }
            // onProgress always comes first, and only after the part file has been written and
            // closed.
            listener.onProgress(length);
            listener.onSuccess(new CutPartResult(partFile.getAbsolutePath()));
        } catch (Exception e) {
            listener.onFail(e);
        }
    }

    public interface CutFileListener {
        void onSuccess(CutPartResult result);

        void onFail(Exception e);

        void onProgress(int partLength);
    }

    public static class CutPartResult {
        private String partFilePath;

        public CutPartResult(String partFilePath) {
            this.partFilePath = partFilePath;
        }

        public String getPartFilePath() {
            return partFilePath;
        }
    }
}
