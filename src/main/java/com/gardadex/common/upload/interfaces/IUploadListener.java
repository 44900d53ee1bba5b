/*
 * A single callback that says which UploadInfoBean has started uploading.
 */
package com.gardadex.common.upload.interfaces;

import com.gardadex.common.upload.bean.UploadInfoBean;

public interface IUploadListener {

    void onUploadStart(UploadInfoBean uploadInfoBean);
}
