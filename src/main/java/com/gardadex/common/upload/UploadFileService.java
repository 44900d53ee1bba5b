/*
 * Uploads a list of files one after another to the app's own server in numbered parts, without any
 * broadcast. UploadFileBinder.startUpload calls getPartSizeAndPartSum, which posts the file's
 * details and stores the returned upload id and part count. cutFile has a pool thread cut the next
 * part, uploadFilePart posts it with the user's token and a 1-based part number, and each success
 * cuts the next part until completeUpload closes the file and starts the next. Failures are only
 * logged.
 */
package com.gardadex.common.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.TokenHelper;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.common.upload.bean.FilesBean;
import com.gardadex.common.upload.bean.LocalCompleteBean;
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
import retrofit2.http.Path;
import retrofit2.http.Query;

public class UploadFileService extends Service {
    private static final String TAG = "UploadFileService";
    private String mUploadType;
    private int currentFilePosition;
    private List<String> mFilePathList;
    /**
     * Number of files in the run, fixed when startUpload is called.
     */
    private int imageNumber;
    private int uploadSuccessPart = 0;
    private int tryNum;
    private TaskResultBean.DataBean uploadInfo;
    private UploadInfoBean uploadInfoBean = new UploadInfoBean();
    /**
     * The part list and counter are reset for each file in getPartSizeAndPartSum.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
    /**
     * Created once for the service's lifetime, unlike uploaded_part, which is replaced per file.
     */
    private Object uploadPartLock = new Object();
    private List<Integer> uploaded_part = new ArrayList<>();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return new UploadFileBinder();
    }

    //上传成功
    private void completeUpload() {
        // PUT to api/upload/localcomplete/{id} with the current file's upload id.
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .completeUploadFile(uploadInfo.getUpload_id())
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<LocalCompleteBean>() {
                    @Override
                    public void accept(LocalCompleteBean uploadSuccessBean) throws Exception {
                        // A completed file moves on to the next one while any is left.
                        uploadInfo = null;
                        currentFilePosition += 1;
                        // After the last file completes, nothing more is started or reported.
                        if (currentFilePosition < imageNumber)
                            getPartSizeAndPartSum();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG + "---->", throwable.getMessage() + "");
                    }
                });
    }

    //切文件线程
    private void cutFile() {
        synchronized (uploadPartLock) {
            // Returns once more parts are recorded than the server's part count.
            if (uploaded_part.size() > uploadInfo.getPart_num()) {
                return;
            }
        }
        // Part number is the count of uploaded parts plus one, cut from the stored file path.
        CutFileAndGetPartThread mThread = new CutFileAndGetPartThread(MyApplication.getInstance(), uploaded_part.size() + 1, uploadInfo.getPart_size(),
                (int) uploadInfo.getFile_size(), uploadInfo.getFilePath(), new CutFileAndGetPartThread.CutFileListener() {
            @Override
            public void onSuccess(CutFileAndGetPartThread.CutPartResult result) {
                judgeCutComplete(result);
            }

            // A cutting failure calls nothing further, so the file's upload stops with no retry or
            // log.
            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onProgress(int partLength) {
            }
        });
        fixedThreadPool.execute(mThread);
    }

    /**
     * Synchronized on the service, so part uploads from worker callbacks start one at a time.
     */
    private synchronized void judgeCutComplete(CutFileAndGetPartThread.CutPartResult result) {
        uploadFilePart(uploadInfo, result);
    }

    //上传文件(每次上传一个)
    private void uploadFilePart(final TaskResultBean.DataBean uploadInfoBean, final CutFileAndGetPartThread.CutPartResult partResult) {
        // Reads the current token for every part and sends it as the token query parameter.
        String token = TokenHelper.getInstance(this).getTokenBean().getToken();
        File file = new File(partResult.getPartFilePath());
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileRequestBody = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        RequestBody uploadId = RequestBody.create(MediaType.parse("multipart/form-data")
                , uploadInfoBean.getUpload_id());
        // part_now is 1-based: with no part uploaded yet, it is "1".
        RequestBody partNow = RequestBody.create(MediaType.parse("multipart/form-data")
                , String.valueOf(uploadSuccessPart + 1));
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .uploadFile(token, fileRequestBody, uploadId, partNow)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<FilesBean>() {
                    @Override
                    public void accept(FilesBean filesBean) throws Exception {
                        uploadSuccessPart += 1;
                        uploaded_part.add(uploadSuccessPart);
                        // For a part count of 4, the fourth success completes the file; earlier
                        // ones cut the next part.
                        if (uploadSuccessPart == uploadInfoBean.getPart_num()) {
                            completeUpload();
                        } else {
                            cutFile();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // As in UploadCloudService, a file gets three retries (tryNum 1 to 3); the
                        // fourth failure ends its upload.
                        tryNum += 1;
                        // Only cutFile is called on a retry, and later failures are only logged.
                        if (tryNum < 4)
                            cutFile();
                        Log.e(TAG + "----->", throwable.getMessage() + "");
                    }
                });
    }
    /**
     * Fixed relative paths, resolved against the base URL that RetrofitManager's Retrofit uses.
     */
    public interface Api {
        @POST("api/upload")
        Flowable<TaskResultBean> startUploadFile(@Body UploadInfoBean uploadInfoBean);

        @Multipart
        @POST("api/files")
        Flowable<FilesBean> uploadFile(@Query("token") String token, @Part MultipartBody.Part file,
                                       @Part("upload_id") RequestBody uploadId,
                                       @Part("part_now") RequestBody partNow);


        @PUT("api/upload/localcomplete/{id}")
        Flowable<LocalCompleteBean> completeUploadFile(@Path("id") String uploadId);
    }

    public class UploadFileBinder extends Binder {

        //自定义接口
        public void startUpload(List<String> tempRenameFilePathList, String uploadType) {
            mFilePathList = tempRenameFilePathList;
            mUploadType = uploadType;
            // An empty list makes the first get(0) in getPartSizeAndPartSum throw.
            imageNumber = mFilePathList.size();
            currentFilePosition = 0;
            getPartSizeAndPartSum();
        }
    }

    private void getPartSizeAndPartSum() {
        // Resets the per-file counters before the start request; uploadInfo is cleared in
        // completeUpload instead.
        uploadSuccessPart = 0;
        tryNum = 0;
        uploaded_part = new ArrayList<>();
        File file = new File(mFilePathList.get(currentFilePosition));
        final UploadInfoBean uploadInfoBean = new UploadInfoBean();
        final String file_size = String.valueOf(FileTool.getFileSize(file));
        uploadInfoBean.file_type = FileTool.getMimeTypeFromFile(file);
        uploadInfoBean.upload_type = mUploadType;
        uploadInfoBean.total_size = file_size;
        uploadInfoBean.filename = file.getName();
        // Sends the text "200*1024" as it is, not a computed number.
        uploadInfoBean.part_size = "200" + "*" + "1024";
        uploadInfoBean.upload_setting = "local";
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .startUploadFile(uploadInfoBean)
                .compose(RxUtil.<TaskResultBean>rxSchedulerHelper())
                .subscribe(new Consumer<TaskResultBean>() {
                    @Override
                    public void accept(TaskResultBean oneUploadBean) throws Exception {
                        TaskResultBean.DataBean data = oneUploadBean.getData();
                        // Local size and path are attached for cutFile to read.
                        data.setFile_size(Long.valueOf(file_size));
                        data.setFilePath(mFilePathList.get(currentFilePosition));
                        uploadInfo = data;
                        cutFile();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG + "---->", throwable.getMessage() + "");
                    }
                });
    }

}
