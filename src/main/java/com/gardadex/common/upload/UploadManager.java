/*
 * Public facade over UploadDelegate. startUploadTask passes the task to the delegate and then
 * tells the listener that the upload has started, so setUploadListener must be called first.
 * pause, stop, startTask and removeTask do nothing, and addTask returns null.
 */
package com.gardadex.common.upload;

import android.content.Context;

import com.gardadex.common.upload.bean.UploadInfoBean;
import com.gardadex.common.upload.interfaces.IUploadListener;
import com.gardadex.common.upload.interfaces.IUploadManager;

public class UploadManager implements IUploadManager {

    private UploadDelegate uploadDelegate;
    private IUploadListener uploadListener;

    public UploadManager(Context context) {
        // Building the delegate reads paths from UploadConfig, so it must be initialized before
        // this constructor runs.
        this.uploadDelegate = new UploadDelegate(context);
    }

    @Override
    public void setUploadListener(IUploadListener listener) {
        this.uploadListener = listener;
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void startTask(String taskId) throws Exception {

    }


    @Override
    public void startUploadTask(UploadInfoBean uploadInfoBean) {
        uploadDelegate.startUpload(uploadInfoBean);
        // Throws NullPointerException if no listener was set, after the delegate has already been
        // asked to start.
        uploadListener.onUploadStart(uploadInfoBean);
    }

    @Override
    public String addTask(UploadInfoBean uploadInfoBean, boolean isNeedStartNow) {
        return null;
    }

    @Override
    public void removeTask(String taskId) {

    }
}
