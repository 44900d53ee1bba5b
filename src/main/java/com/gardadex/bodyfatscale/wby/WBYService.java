/*
 * Bound service that owns the WBYManager and relays its callbacks to two client-set listeners:
 * connection changes go to DeviceConnectListener, and readings, ADC values, AicareWei data and
 * result strings go to OnBodyFatDataListener. Clients reach the service through WBYBinder, which
 * also syncs the user profile and unit. The profile lives in userInfo, seeded with fixed defaults
 * in onCreate, replaced by setUserInfos or syncUser, and handed to the manager through
 * getUserInfo. The ACTION_DISCONNECT broadcast drops an open link or stops the service. mManager
 * is assigned only in initializeManager, so methods that delegate to it throw NullPointerException
 * until that has run.
 */
package com.gardadex.bodyfatscale.wby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.gardadex.bodyfatscale.bleprofile.BleManager;
import com.gardadex.bodyfatscale.bleprofile.BleProfileService;
import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;
import com.gardadex.bodyfatscale.interf.OnBodyFatDataListener;
import com.gardadex.common.Logger;

import java.util.ArrayList;

public class WBYService extends BleProfileService implements WBYManagerCallbacks {

    /** Broadcast that asks the service to disconnect the scale, or to stop when none is connected. */
    public static final String ACTION_DISCONNECT = "com.gardadex.bodyfatscale.wby.ACTION_DISCONNECT";

	/**
	 * One binder for the service's whole life; getBinder always returns this instance, and
	 * getService on it unwraps the service.
	 */
	private final LocalBinder mBinder = new WBYBinder();

	private WBYManager mManager;
    /**
     * Set in onBind and onRebind and cleared in onUnbind.
     */
    public boolean mBinded;

    private DeviceConnectListener mListener;
    private OnBodyFatDataListener onBodyFatDataListener;


    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while the service
     * exists.
     */
    private BroadcastReceiver mDisconnectActionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (isConnected()){
                getBinder().disconnect();
            }else {
                stopSelf();
            }
        }
    };
    /**
     * Profile the manager reads through getUserInfo; onCreate overwrites its id, sex, age and
     * height, and setUserInfos swaps in a different object.
     */
    private UserInfos userInfo = new UserInfos();


    /**
     * Passes the unit straight to the manager; the binder's syncUnit widens its byte to reach
     * here.
     */
    public void changeUnit(int unit) {
        mManager.changeUnit(unit);
    }

    @Override
    protected LocalBinder getBinder() {
        return mBinder;
    }

    public ArrayList<BodyFatData> getHistoryListService(){
        return mManager.getHistoryList();
    }

    public void getHistorySingleData() {
        mManager.getHistorySingleData();
    }

    @Override
    public UserInfos getUserInfo() {
        // WBYManager asks for the user once indications are enabled: the scale is ready for it.
        if (onBodyFatDataListener != null) onBodyFatDataListener.setUserInfos(userInfo);
        return userInfo;
    }

    @Override
	protected BleManager<WBYManagerCallbacks> initializeManager() {
		// Stores the manager in mManager as well as returning it, so the delegating methods can
		// reach it.
		return mManager = new WBYManager();
	}

    @Override
    public IBinder onBind(Intent intent) {
        mBinded = true;
        return super.onBind(intent);
    }

    @Override
	public void onCreate() {
		super.onCreate();
        Logger.i("Suzy","WBYService.onCreate");
        // Register broadcast receivers
		final IntentFilter filter = new IntentFilter(ACTION_DISCONNECT);
		registerReceiver(mDisconnectActionBroadcastReceiver, filter);
        // Default profile until a client supplies one: id 1, sex 2, age 20, height 158.
        userInfo.setId(1);
        userInfo.setSex(2);
        userInfo.setAge(20);
        userInfo.setHeight(158f);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An open link is dropped through the binder before the receiver registered in onCreate is
        // removed.
        if (isConnected()){
            mBinder.disconnect();
        }
        unregisterReceiver(mDisconnectActionBroadcastReceiver);
    }

    @Override
    public void onDeviceConnected() {
        // Base class handling runs first, then the listener is told if one is set; the same order
        // holds for disconnection.
        super.onDeviceConnected();
        if (mListener != null) mListener.onDeviceConnected();
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        if (mListener != null) mListener.onDeviceDisconnected();
    }

    @Override
    public void onRebind(Intent intent) {
        mBinded = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBinded = false;
        return super.onUnbind(intent);
    }

    @Override
    public void setADC(double adc) {
        if(onBodyFatDataListener != null){
            onBodyFatDataListener.getADC(adc);
        }
    }

    @Override
    public void setAicareWei(AicareWei mAicareWei) {
        if(onBodyFatDataListener != null){
            onBodyFatDataListener.getAicareWei(mAicareWei);
        }
    }

    @Override
    public void setBodyFatData(byte status, int manual, BodyFatData bodyfatdata) {
        // bodyfatdata must not be null: toString is called before the listener check.
        Logger.i("WBYService", "status:"+manual+"bodyfatData:" + bodyfatdata.toString());
        if(onBodyFatDataListener != null){
            onBodyFatDataListener.getBodyFatData(status,manual,bodyfatdata);
        }
    }

    public synchronized void setDeviceConnectListener(DeviceConnectListener listener) {
        mListener = listener;
    }

    public void setInfo(UserInfos infos){
        // Uses first argument 1, where the binder's syncUser passes 0, and does not store infos as
        // userInfo, so getUserInfo still returns the earlier profile.
        mManager.syncInfo(1,infos);
    }

    public void setOnBodyFatDataListener(OnBodyFatDataListener onBodyFatDataListener) {
        this.onBodyFatDataListener = onBodyFatDataListener;
    }

    @Override
    public void setResult(String result) {
        if(onBodyFatDataListener !=null){
            onBodyFatDataListener.getResult(result);
        }
    }

    public void setUserInfos(UserInfos userInfo){
        // Replaces the reference rather than copying fields, so later changes the caller makes to
        // that object are seen here.
        this.userInfo = userInfo;
    }

    public void syncTime() {
        mManager.syncAicareTime();
    }

    public void syncUserList() {
        mManager.syncUserList();
    }

    /**
     * Handle that bound clients get; each method runs against the enclosing service instance.
     */
    public class WBYBinder extends LocalBinder {

        public ArrayList<BodyFatData> getHistoryList(){
            return getHistoryListService();
        }

        public WBYService getService(){
            return WBYService.this;
        }
        public void sendTime(){
        }

        /**
         * Keeps user as the profile the scale computes body fat from and syncs it. It goes through
         * the manager's delayed sync, which drops a sync still pending from the connect.
         */
        public void syncUser(UserInfos user) {
            setUserInfos(user);
            mManager.syncInfo(0, user);
        }

        public void syncUnit(byte unit) {
            // The byte is widened to int for changeUnit, so a negative byte such as -127 stays
            // -127.
            changeUnit(unit);
        }

        public UserInfos getUser() {
            // The current profile, which is the onCreate default until a client replaces it.
            return userInfo;
        }

    }

    /**
     * Implemented by clients that want connection events; setDeviceConnectListener holds one at a
     * time, and a new one replaces the old.
     */
    public interface DeviceConnectListener {
        void onDeviceConnected();
        void onDeviceDisconnected();
    }
}
