/*
 * Contract for a task queue: addTask returns a String, startTask and removeTask take a String
 * taskId, and the boolean decides whether the task starts at once.
 */
package com.gardadex.common.upload.interfaces;

import com.gardadex.common.upload.bean.UploadInfoBean;

public interface IUploadManager {

    void setUploadListener(IUploadListener listener);

    void pause();

    void stop();

    void startTask(String taskId) throws Exception;

    void startUploadTask(UploadInfoBean uploadInfoBean);

    String addTask(UploadInfoBean uploadInfoBean, boolean isNeedStartNow);

    void removeTask(String taskId);
}
