/*
 * Uploads a list of files to cloud storage one file at a time, each file in numbered parts, and
 * reports the outcome by local broadcast. UploadFileBinder.startUpload resets the run and calls
 * getPartSizeAndPartSum, which asks the server for an upload id and per-part credentials. cutFile
 * then has a pool thread cut the next part, and uploadFilePart posts it. Each part's success
 * triggers the next cut, so one part is in flight at a time, until completeUpload closes the file
 * and moves to the next. All of this shares the service's fields, and the per-file ones are reset
 * at the start of each file.
 */
package com.gardadex.common.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.gardadex.bodyfatscale.Config;
import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.RetrofitUtils;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.common.upload.bean.CloudCompleteBean;
import com.gardadex.common.upload.bean.FilesCloudBean;
import com.gardadex.common.upload.bean.TaskResultBean;
import com.gardadex.common.upload.bean.UploadInfoBean;
import com.gardadex.common.upload.utils.CutFileAndGetPartThread;
import com.gardadex.common.upload.utils.FileTool;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Url;

public class UploadCloudService extends Service {
    /**
     * Three worker threads run part-cutting tasks, though the chain submits only one cut at a
     * time.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
    private static final String TAG = "UploadCloudService";
    private String mUploadType;
    private int currentFilePosition;
    private List<String> mFilePathList;
    private int tryNum;
    private int uploadSuccessPart;
    /**
     * Server reply for the current file, with the local file size and path added so cutFile can
     * read them.
     */
    private TaskResultBean.DataBean uploadInfo;
    /**
     * Replaced with a new object for each file in getPartSizeAndPartSum.
     */
    private Object uploadPartLock;
    /**
     * Part numbers uploaded so far for the current file; its size plus one is the part number
     * cutFile asks for next.
     */
    private List<Integer> uploaded_part;
    /**
     * Per-part upload targets and credentials from the server, indexed by uploadSuccessPart.
     */
    private List<TaskResultBean.ListBean> upload_part_list;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Upload ids and URLs gathered across all files of a run and sent with the success broadcast.
     */
    private ArrayList<String> fileIdList;
    private ArrayList<String> fileUrllist;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder, but all binders drive the same service fields.
        return new UploadFileBinder();
    }

    //上传成功
    private void completeUpload() {
        // Closes the current file's upload with a PUT to the cloudcomplete path suffixed by its
        // upload id.
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .completeUploadFile("/v2_0/api/admin/upload/cloudcomplete/" + uploadInfo.getUpload_id())
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<CloudCompleteBean>() {
                    @Override
                    public void accept(CloudCompleteBean uploadSuccessBean) throws Exception {
                        fileIdList.add(uploadSuccessBean.getData().getUpload_id());
                        fileUrllist.add(uploadSuccessBean.getData().getUrl());
                        // With two files, the first completion gives position 1 < 2, so the next
                        // file starts; the second gives 2, so success is broadcast.
                        currentFilePosition += 1;
                        if (currentFilePosition < mFilePathList.size())
                            getPartSizeAndPartSum();
                        else
                            makeSuccessBroadcast();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed completion broadcasts failure, and no further files are
                        // started.
                        Log.e(TAG + "---->", throwable.getMessage() + "");
                        makeFailedBroadcast();
                    }
                });
    }

    //发送广播上传失败
    private void makeFailedBroadcast() {
        Intent intent = new Intent(Config.BROADCAST_ACTION_FAILED);
        localBroadcastManager.sendBroadcast(intent);
    }

    //发送广播上传成功
    private void makeSuccessBroadcast() {
        Intent intent = new Intent(Config.BROADCAST_ACTION_SUCCESS);
        // Ids and URLs are in file order, since each file is added only after the previous one
        // completes.
        intent.putStringArrayListExtra(Config.FILE_ID_LIST, fileIdList);
        intent.putStringArrayListExtra(Config.FILE_URL_LIST, fileUrllist);
        try {
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            throw e;
        }
    }

    //切文件线程
    private void cutFile() {
        // Stops cutting once more parts are recorded than the server's part count; for a part
        // count of 3, this returns only when 4 are recorded.
        synchronized (uploadPartLock) {
            if (uploaded_part.size() > uploadInfo.getPart_num()) {
                return;
            }
        }
        // Part number is the count of uploaded parts plus one, so after two parts this cuts part
        // 3; the file size is cast to int.
        CutFileAndGetPartThread mThread = new CutFileAndGetPartThread(this, uploaded_part.size() + 1, uploadInfo.getPart_size(),
                (int) uploadInfo.getFile_size(), uploadInfo.getFilePath(), new CutFileAndGetPartThread.CutFileListener() {
            @Override
            public void onSuccess(CutFileAndGetPartThread.CutPartResult result) {
                judgeCutComplete(result);
            }

            @Override
            public void onFail(Exception e) {
                // A cutting failure broadcasts failure without retrying.
                makeFailedBroadcast();
            }

            @Override
            public void onProgress(int partLength) {
            }
        });
        fixedThreadPool.execute(mThread);
    }

    /**
     * Synchronized on the service, so part uploads started from worker callbacks begin one at a
     * time.
     */
    private synchronized void judgeCutComplete(CutFileAndGetPartThread.CutPartResult result) {
        uploadFilePart(uploadInfo, result);
    }

    //上传文件(每次上传一个)
    private void uploadFilePart(final TaskResultBean.DataBean uploadInfoBean, final CutFileAndGetPartThread.CutPartResult partResult) {
        // Every form field comes from the part-list entry at uploadSuccessPart, so after two
        // successful parts, entry 2 (the third part) is used.
        File file = new File(partResult.getPartFilePath());
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileRequestBody = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        RequestBody accessid = RequestBody.create(MediaType.parse("multipart/form-data")
                , upload_part_list.get(uploadSuccessPart).getAccessid());
        RequestBody signature = RequestBody.create(MediaType.parse("multipart/form-data")
                , upload_part_list.get(uploadSuccessPart).getSignature());
        RequestBody callback = RequestBody.create(MediaType.parse("multipart/form-data")
                , upload_part_list.get(uploadSuccessPart).getCallback());
        // Object key is the entry's directory followed by its file name.
        RequestBody key = RequestBody.create(MediaType.parse("multipart/form-data")
                , upload_part_list.get(uploadSuccessPart).getDir() + upload_part_list.get(uploadSuccessPart).getFilename());
        RequestBody policy = RequestBody.create(MediaType.parse("multipart/form-data")
                , upload_part_list.get(uploadSuccessPart).getPolicy());
        // Asks the storage service to answer with status 200 on success.
        RequestBody status = RequestBody.create(MediaType.parse("multipart/form-data")
                , "200");

        // Posts to the entry's host, passed as a full URL through @Url.
        RetrofitUtils.getInstance(this)
                .getApiService(Api.class)
                .uploadFile(upload_part_list.get(uploadSuccessPart).getHost(), accessid, signature,
                        callback, key, policy, status, fileRequestBody)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<FilesCloudBean>() {
                    @Override
                    public void accept(FilesCloudBean filesBean) throws Exception {
                        // For a part count of 3, the third success makes the count 3 and completes
                        // the file; earlier successes cut the next part.
                        uploadSuccessPart += 1;
                        uploaded_part.add(uploadSuccessPart);
                        if (uploadSuccessPart == uploadInfoBean.getPart_num()) {
                            completeUpload();
                        } else {
                            cutFile();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // tryNum is reset only per file, so it counts failures across all of a
                        // file's parts. A retry re-cuts the same part because uploaded_part is
                        // unchanged, and the fourth failure broadcasts failure.
                        tryNum += 1;
                        if (tryNum < 4)
                            cutFile();
                        else
                            makeFailedBroadcast();
                        Log.e(TAG + "---->", throwable.getMessage() + "");
                    }
                });
    }

    public interface Api {
        @POST
        Flowable<TaskResultBean> startUploadFile(@Url String url, @Body UploadInfoBean uploadInfoBean);

        @Multipart
        @POST
        Flowable<FilesCloudBean> uploadFile(@Url String url, @Part("OSSAccessKeyId") RequestBody accessid,
                                            @Part("Signature") RequestBody signature,
                                            @Part("callback") RequestBody callback,
                                            @Part("key") RequestBody key,
                                            @Part("policy") RequestBody policy,
                                            @Part("success_action_status") RequestBody status,
                                            @Part MultipartBody.Part file);

        @PUT
        Flowable<CloudCompleteBean> completeUploadFile(@Url String url);
    }

    public class UploadFileBinder extends Binder {

        //自定义接口
        public void startUpload(List<String> tempRenameFilePathList, String uploadType) {
            // A new run clears the collected ids and URLs and restarts at the first path.
            mFilePathList = tempRenameFilePathList;
            mUploadType = uploadType;
            localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance());
            fileIdList = new ArrayList<>();
            fileUrllist = new ArrayList<>();
            currentFilePosition = 0;
            getPartSizeAndPartSum();
        }
    }

    /**
     * Per-file state is reset before the start request because the later callbacks read and grow
     * it.
     */
    private void getPartSizeAndPartSum() {
        uploadInfo = null;
        tryNum = 0;
        uploadSuccessPart = 0;
        uploadPartLock = new Object();
        uploaded_part = new ArrayList<>();
        upload_part_list = new ArrayList<>();

        File file = new File(mFilePathList.get(currentFilePosition));
        final UploadInfoBean uploadInfoBean = new UploadInfoBean();
        final String file_size = String.valueOf(FileTool.getFileSize(file));
        uploadInfoBean.file_type = FileTool.getMimeTypeFromFile(file);
        uploadInfoBean.upload_type = mUploadType;
        uploadInfoBean.total_size = file_size;
        uploadInfoBean.filename = file.getName();
        // Requests parts of 1048576 bytes, which is 1024 × 1024.
        uploadInfoBean.part_size = "1048576";
        uploadInfoBean.upload_setting = "cloud";
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .startUploadFile("/v2_0/api/admin/upload", uploadInfoBean)
                .compose(RxUtil.<TaskResultBean>rxSchedulerHelper())
                .subscribe(new Consumer<TaskResultBean>() {
                    @Override
                    public void accept(TaskResultBean oneUploadBean) throws Exception {
                        TaskResultBean.DataBean data = oneUploadBean.getData();
                        // cutFile and uploadFilePart read the size and path from this object, not
                        // from the reply alone.
                        data.setFile_size(Long.valueOf(file_size));
                        data.setFilePath(mFilePathList.get(currentFilePosition));
                        uploadInfo = data;
                        // Replaces the empty list with the server's part list; uploadFilePart
                        // indexes it by part.
                        upload_part_list = oneUploadBean.getList();
                        cutFile();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG + "---->", throwable.getMessage() + "");
                        makeFailedBroadcast();
                    }
                });
    }


}
