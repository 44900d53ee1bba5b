/*
 * Application subclass that runs once per process. It installs multidex, builds the two Retrofit
 * clients on Constants.HOST, stores itself as the static instance only in the main process, and
 * sets up the VM policy and the analytics SDK. Screens then reach shared state through
 * getInstance. That state includes upload details (file id, URL, hashes, part count, finished
 * parts), the current uid, a device-connected flag, and a general key/value map read with getData
 * and written with putData.
 */
package com.gardadex.bodyfatscale;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.RetrofitUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MyApplication extends Application {

    /**
     * Set in onCreate only when running in the process named after the package; in any other
     * process getInstance returns null.
     */
    private static MyApplication instance;
    public String file_id;
    public String file_url;
    public String file_md5;
    public String file_sha1;
    public String file_crc32;
    public int max_Number;

    public ArrayList<Integer> done_parts;
    public JSONArray jsonarray;

    public String video_url;

    public String getUid() {
        return uid;
    }

    public String uid;

    private boolean isDeviceConnect = false;

    /**
     * General-purpose shared store. setMap can swap it out only while it is still empty.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    private List<Activity> activitys = null;

    /**
     * Finds the process name for pid by scanning the running app processes. Returns an empty
     * string when no entry matches.
     */
    public static String getAppNameByPID(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    public static MyApplication getInstance() {
        return instance;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes outside the main dex can
        // load later.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //init manager

        RetrofitManager.getInstance(this)
                .init()
                .initOkHttp()
                .initRetrofit(Constants.HOST);

        RetrofitUtils.getInstance(this)
                .initOkHttp()
                .initRetrofit(Constants.HOST);



        // Compares this process's name with the package name, so other processes of the same app
        // do not become the shared instance.
        if (getAppNameByPID(this, android.os.Process.myPid()).equals(
                getPackageName())) {
            instance = this;
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        /**
         * 初始化common库
         * 参数1:上下文，不能为空
         * 参数2:设备类型，UMConfigure.DEVICE_TYPE_PHONE为手机、UMConfigure.DEVICE_TYPE_BOX为盒子，默认为手机
         * 参数3:Push推送业务的secret
         */
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

        /**
         * 设置是否打印sdk中产生的debug日志
         */

        UMConfigure.setLogEnabled(false);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public JSONArray getJsonarray() {
        return jsonarray;
    }

    public void setJsonarray(JSONArray jsonarray) {
        this.jsonarray = jsonarray;
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public Object getData(String key) {
        return map.get(key) != null ? map.get(key) : null;
    }

    public void putData(String key, Object object) {
        map.put(key, object);
    }

    public String getFile_crc32() {
        return file_crc32;
    }

    public void setFile_crc32(String file_crc32) {
        this.file_crc32 = file_crc32;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ArrayList<Integer> getDone_parts() {
        return done_parts;
    }

    public void setDone_parts(ArrayList<Integer> done_parts) {
        this.done_parts = done_parts;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public String getFile_sha1() {
        return file_sha1;
    }

    public void setFile_sha1(String file_sha1) {
        this.file_sha1 = file_sha1;
    }

    public int getMax_Number() {
        return max_Number;
    }

    public void setMax_Number(int max_Number) {
        this.max_Number = max_Number;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        // Replaces the map only when the current one has no entries. Otherwise the argument is
        // ignored and the existing entries stay.
        if (this.map.size() < 1) {
            this.map = map;
        }
    }

    public boolean isDeviceConnect() {
        return isDeviceConnect;
    }

    /**
     * The setter is synchronized, so writes from different threads happen one at a time.
     */
    public synchronized void setDeviceConnect(boolean deviceConnect) {
        isDeviceConnect = deviceConnect;
    }
}
