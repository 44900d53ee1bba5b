/*
 * Starts a local-storage upload task for one file. On construction it copies three step paths from
 * UploadConfig, which must already be initialized. startUpload checks that the file exists, fills
 * the bean with the file's details and a fixed part size and upload type, and posts it to the
 * part-size path; the reply is only logged. Task state is not tracked: getCurrentUploadInfoBean
 * returns null and isTaskRun returns false.
 */
package com.gardadex.common.upload;

import android.content.Context;
import android.util.Log;

import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.common.upload.bean.TaskResultBean;
import com.gardadex.common.upload.bean.UploadInfoBean;
import com.gardadex.common.upload.interfaces.IUploadDelegate;
import com.gardadex.common.upload.utils.FileTool;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.io.File;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 只负责处理 上传逻辑，若要处理任务状态，请在外层使用 <tt>UploadManager</tt>
 */

public class UploadDelegate implements IUploadDelegate {

    /**
     * Defaults that syncUploadPath overwrites in every constructor; being static, they are shared
     * by all instances.
     */
    private static String GET_PART_SIZE_PATH = "api/admin/upload";

    private static String GET_SUCCESS_UPLOAD_PART_INFO = "api/admin/files";
    private static String POST_IS_FILE_SUCCESS_UPLOAD = "api/admin/upload/localcomplete";

    private Context context;

    private UploadInfoBean mUploadInfoBean;

    public UploadDelegate(Context context) {
        this.context = context;
        // Fails with NullPointerException if UploadConfig.init has not been called.
        syncUploadPath();
    }

    @Override
    public UploadInfoBean getCurrentUploadInfoBean() {
        return null;
    }

    @Override
    public boolean isTaskRun() {
        return false;
    }

    @Override
    public void startUpload(UploadInfoBean uploadInfoBean) {
        this.mUploadInfoBean = uploadInfoBean;
        startTask();
    }

    private void startTask() {
        File uploadFile = new File(mUploadInfoBean.file_path);
        // A missing path or a directory is logged and dropped, with no request and no callback.
        if (!uploadFile.exists() || !uploadFile.isFile()) {
            Log.e("uploadDelegate", "文件不存在");
            return;
        }
        getPartSizeAndPartSum(uploadFile);
    }

    private void getPartSizeAndPartSum(final File uploadFile) {
        mUploadInfoBean.file_type = FileTool.getExtensionName(uploadFile);//fileType
        mUploadInfoBean.filename = FileTool.getFileNameNoEx(uploadFile.getAbsolutePath());//fileName
        mUploadInfoBean.total_size = String.valueOf(FileTool.getFileSize(uploadFile));//Size
        // 1000 × 1024 gives a part size of 1024000 bytes.
        mUploadInfoBean.part_size = String.valueOf(1000 * 1024);
        mUploadInfoBean.upload_setting = "local";
        mUploadInfoBean.upload_type = "admin_headpic";

        RetrofitManager.getInstance(context)
                .getApiService(Api.class)
                .getPartSizeAndPartSum(GET_PART_SIZE_PATH, mUploadInfoBean)
                .subscribe(new Consumer<TaskResultBean>() {
                    @Override
                    public void accept(TaskResultBean taskResult) throws Exception {
                        Log.e("------>", "" + taskResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("-------ee>", throwable.getMessage());
                    }
                });

    }

    private interface Api {
        @POST
        Flowable<TaskResultBean> getPartSizeAndPartSum(@Url String url, @Body UploadInfoBean uploadInfoBean);
    }


    /**
     * Uses null for any key missing from the configured map.
     */
    private void syncUploadPath() {
        GET_PART_SIZE_PATH = UploadConfig.getInstance().getPath(UploadConfig.UploadStepPath.PATH_GET_PART_SIZE);
        GET_SUCCESS_UPLOAD_PART_INFO = UploadConfig.getInstance().getPath(UploadConfig.UploadStepPath.PATH_GET_SUCCESS_UPLOAD_PART_INFO);
        POST_IS_FILE_SUCCESS_UPLOAD = UploadConfig.getInstance().getPath(UploadConfig.UploadStepPath.PATH_IS_SUCCESS_UPLOAD);
    }
}
