/*
 * Service that queues an apk download with the system DownloadManager and installs it on
 * completion. onStartCommand enqueues the download and stores its id; the receiver registered in
 * onCreate matches completion broadcasts against that stored id, opens the installer, and stops
 * the service, whose onDestroy unregisters the receiver.
 */
package com.gardadex.bodyfatscale.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.gardadex.bodyfatscale.PreferenceManager;

/**
 * 下载新版本安装包：用系统 DownloadManager 下载 "apiUrl" 指向的 apk，下载完成后打开安装界面并结束自己。
 * 下载 id 和正在下载的标识保存在 PreferenceManager 中。
 */
public class UpdateService extends Service {

    /**
     * Set in onCreate, so it exists before onStartCommand or the receiver use it.
     */
    private DownloadManager mDownloadManager;

    /**
     * ACTION_DOWNLOAD_COMPLETE is sent for every DownloadManager download, so the id check below
     * filters out other apps' downloads.
     */
    private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback for a broadcast without an id; the comparison then fails unless
            // -1 was stored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != PreferenceManager.getDownLoadId(context)) {
                return;
            }
            // Cleared before the result is checked, so a failed download also stops counting as in
            // progress.
            PreferenceManager.setIsDownloadingNewApk(context, false);
            // Returns null when the download did not succeed; the installer is then skipped but
            // the service still stops.
            Uri apkUri = mDownloadManager.getUriForDownloadedFile(id);
            if (apkUri != null) {
                //打开安装界面
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // NEW_TASK is needed to start an activity from a service context; the read grant
                // lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            }
            // Stopping leads to onDestroy, which unregisters this receiver.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Paired with unregisterReceiver in onDestroy; the receiver lives exactly as long as the
        // service.
        registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never null here because START_NOT_STICKY means the system does not restart
        // the service with a null intent.
        String url = intent.getStringExtra("apiUrl");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("下载新版本");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Fixed file name in Downloads; each request writes to that same name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "bodyfatscale.apk");
        long id = mDownloadManager.enqueue(request);
        // A second start replaces the stored id, so only the latest download triggers the
        // installer.
        PreferenceManager.setDownloadId(this, id);
        PreferenceManager.setIsDownloadingNewApk(this, true);
        // If the process is killed, the service is not recreated, yet DownloadManager keeps
        // downloading with no receiver to install.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCompleteReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
