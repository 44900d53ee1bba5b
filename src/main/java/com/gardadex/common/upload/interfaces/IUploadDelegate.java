/*
 * Exposes the current upload's info and whether it runs, and starts an upload from an
 * UploadInfoBean.
 */
package com.gardadex.common.upload.interfaces;

import com.gardadex.common.upload.bean.UploadInfoBean;

public interface IUploadDelegate {

    UploadInfoBean getCurrentUploadInfoBean();

    boolean isTaskRun();

    void startUpload(UploadInfoBean uploadInfoBean);
}
