/*
 * Drives a Bluetooth LE body-fat scale over GATT and reports readings and status to a
 * WBYManagerCallbacks listener. It speaks one of two protocols, chosen by which vendor service the
 * device exposes. After connect, the GATT callback discovers services, caches the matching write
 * and notify characteristics, reads a chain of standard characteristics, and then enables
 * indications on the notify characteristic. A successful descriptor write starts the handshake:
 * the Aicare path sends user info after a 500 ms timer, while the JD path steps through device
 * info, user info, time and data requests, each started by the device's previous reply. Incoming
 * notifications are sliced, parsed and merged into a shared BodyFatData that is handed to the
 * listener, and the cached characteristics stay set until closeBluetoothGatt clears them.
 */
package com.gardadex.bodyfatscale.wby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardadex.bodyfatscale.bleprofile.BleManager;
import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.AicareBleConfig;
import com.gardadex.common.Utils.JDBleConfig;
import com.gardadex.common.Utils.ParseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Holds state for one connection at a time: a single BluetoothGatt, its cached characteristics and
 * the Context given to connect. setGattCallbacks must be called before connect, because every GATT
 * callback uses mCallbacks without a null check.
 */
public class WBYManager implements BleManager<WBYManagerCallbacks> {
	private final String TAG = WBYManager.class.getSimpleName();

	private static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
	private static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
	private static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";
	private static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
	private static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";

	/**
	 * Created lazily by getWBYManager and then reused.
	 */
	private static WBYManager managerInstance = null;

	private WBYManagerCallbacks mCallbacks;
	private UserInfos user;
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Write and notify pairs for the two protocols. Discovery looks up only the Aicare pair when
	 * that service is present and otherwise the JD pair; closeBluetoothGatt resets all four.
	 */
	private BluetoothGattCharacteristic mJDWCharacteristic;
	private BluetoothGattCharacteristic mJDNCharacteristic;
	private BluetoothGattCharacteristic mAicareNCharacteristic;
	private BluetoothGattCharacteristic mAicareWCharacteristic;

	public static final UUID JD_SERVICE_UUID = UUID
			.fromString("D618D000-6000-1000-8000-000000000000");

	private static final UUID JD_WRITE_CHARACTERISTIC_UUID = UUID
			.fromString("D618D001-6000-1000-8000-000000000000");

	private static final UUID JD_NOTIFY_CHARACTERISTIC_UUID = UUID
			.fromString("D618D002-6000-1000-8000-000000000000");

	public static final UUID AICARE_SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");

	private static final UUID AICARE_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

	private static final UUID AICARE_WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");

	/**
	 * Built once in the constructor and passed to connectGatt on every connect.
	 */
	private final BluetoothGattCallback mGattCallback;
	/**
	 * Accumulates one measurement across Aicare frames: each parsed field overwrites its slot, and
	 * this same instance goes to the listener at each stage. The JD path replaces the reference
	 * with a newly parsed object.
	 */
	private BodyFatData bfData = new BodyFatData();

	private static final UUID SERVICE_ONE = UUID
			.fromString("00001800-0000-1000-8000-00805f9b34fb");

	private static final UUID SERVICE_ONE_CHARA_ONE = UUID
			.fromString("00002a00-0000-1000-8000-00805f9b34fb");

	private static final UUID SERVICE_ONE_CHARA_TWO = UUID
			.fromString("00002a01-0000-1000-8000-00805f9b34fb");

	private static final UUID SERVICE_ONE_CHARA_THR = UUID
			.fromString("00002a02-0000-1000-8000-00805f9b34fb");

	private static final UUID SERVICE_ONE_CHARA_FOU = UUID
			.fromString("00002a03-0000-1000-8000-00805f9b34fb");

	private static final UUID SERVICE_ONE_CHARA_FIV = UUID
			.fromString("00002a04-0000-1000-8000-00805f9b34fb");

	private static final UUID SERVICE_TWO = UUID
			.fromString("00001801-0000-1000-8000-00805f9b34fb");

	private static final UUID SERVICE_TWO_CHARA_ONE = UUID
			.fromString("00002a05-0000-1000-8000-00805f9b34fb");

	private static final UUID DESCR_ONE = UUID
			.fromString("00002901-0000-1000-8000-00805f9b34fb");

	/**
	 * Client characteristic configuration descriptor; both enable methods write
	 * ENABLE_INDICATION_VALUE to it to turn indications on.
	 */
	private static final UUID DESCR_TWO = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Filled during discovery; the read chain in onCharacteristicRead walks ONE, TWO, THR and FIV
	 * in that order.
	 */
	private BluetoothGattCharacteristic serOneCharaOne, serOneCharaTwo,
			serOneCharaThr, serOneCharaFou, serOneCharaFiv, serTwoCharaOne;

	/**
	 * Registered only when a descriptor write fails authentication on an unbonded device. It
	 * unregisters itself once bonding completes, and closeBluetoothGatt also tries to unregister
	 * it.
	 */
	private BroadcastReceiver mBondingBroadcastReceiver;

	/**
	 * Type byte (index 1) of the last Aicare frame that passed checkData. Every Aicare command
	 * builder receives it, so commands sent before the first such frame carry -1.
	 */
	private byte deviceType = -1;
	/**
	 * Fixed type byte used only by syncUserList and its closing packet, independent of deviceType.
	 */
	private int deviceType_int = 2;
	private Context mContext;
	/**
	 * bundle and message carry the user from startSyncTimer to the handler. Each call replaces
	 * them, so a fresh Message is sent every time.
	 */
	Bundle bundle;
	Message message;
	MyTimerTask task;
	/**
	 * Created without a Looper, so it binds to the Looper of the thread that builds the manager.
	 * The timer thread posts here, and syncAicareInfo, sleeps included, runs on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			UserInfos infos = (UserInfos) bundle.getSerializable("aicare-user");
			// Type 0 makes the time packets follow the user packets.
			syncAicareInfo(0, infos);
		};
	};
	Timer timer = new Timer();
	/**
	 * History body-fat records received from the scale; cleared only by getHistorySingleData.
	 */
	private ArrayList<BodyFatData> historyList = new ArrayList<BodyFatData>();

	public WBYManager() {
		mBondingBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				final BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				final int bondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, -1);
				final int previousBondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
				Log.d(TAG, "Bond state changed for: " + device.getAddress()
						+ " new state: " + bondState + " previous: "
						+ previousBondState);
				// Ignores bond changes for other devices by comparing against the connected
				// device's address.
				if (!device.getAddress().equals(
						mBluetoothGatt.getDevice().getAddress()))
					return;

				// Only the BONDED transition acts. It re-enables indications (Aicare first), and
				// the receiver removes itself so later bond broadcasts are ignored. Other states,
				// such as BONDING, are only logged.
				if (bondState == BluetoothDevice.BOND_BONDED) {
					if (mAicareWCharacteristic != null) {
						enableAicareIndication();
					} else if (mJDWCharacteristic != null) {
						enableJDIndication();
					}
					mContext.unregisterReceiver(this);
					mCallbacks.onBonded();
				}
			}
		};
		mGattCallback = new BluetoothGattCallback() {

			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status,
					int newState) {
				if (status == BluetoothGatt.GATT_SUCCESS) {

					if (newState == BluetoothProfile.STATE_CONNECTED) {
						try {
							// Waits half a second before starting discovery, whose result arrives
							// in onServicesDiscovered. If the sleep is interrupted, discovery is
							// skipped but onDeviceConnected still fires.
							Thread.sleep(500);
							mBluetoothGatt.discoverServices();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mCallbacks.onDeviceConnected();

					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						Log.d(TAG, "Device disconnected");

						mCallbacks.onDeviceDisconnected();
					}
				} else {
					// Any non-success status is reported as an error, whatever newState is.
					Log.d(TAG, "onConnectionStateChange fail");
					mCallbacks.onError(ERROR_CONNECTION_STATE_CHANGE, status);
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Logger.i(TAG, "onServicesDiscovered Success");
					Logger.i(TAG, "onServicesDiscovered status = " + status);

					List<BluetoothGattService> services = gatt.getServices();
					Logger.i(TAG,
							"onServicesDiscovered services = " + services.size());
					// An empty list starts another discovery. The loops below then do nothing, and
					// the retry's callback runs this method again.
					if (services.size() == 0 || services == null) {
						mBluetoothGatt.discoverServices();
					}
					// Logs every service, characteristic and descriptor UUID while caching the
					// SERVICE_ONE and SERVICE_TWO characteristics.
					for (BluetoothGattService ser : services) {
						Logger.i(TAG, "service = " + ser.getUuid());
						List<BluetoothGattCharacteristic> charas = ser
								.getCharacteristics();
						for (BluetoothGattCharacteristic chara : charas) {
							Logger.i(TAG, "chara uuid = " + chara.getUuid());
							for (BluetoothGattDescriptor descriptor : chara
									.getDescriptors()) {
								Logger.i(TAG, "descr uuid = "
										+ descriptor.getUuid());
							}
						}
						if (ser.getUuid().equals(SERVICE_ONE)) {
							serOneCharaOne = ser
									.getCharacteristic(SERVICE_ONE_CHARA_ONE);
							serOneCharaTwo = ser
									.getCharacteristic(SERVICE_ONE_CHARA_TWO);
							serOneCharaThr = ser
									.getCharacteristic(SERVICE_ONE_CHARA_THR);
							serOneCharaFou = ser
									.getCharacteristic(SERVICE_ONE_CHARA_FOU);
							serOneCharaFiv = ser
									.getCharacteristic(SERVICE_ONE_CHARA_FIV);
						} else if (ser.getUuid().equals(SERVICE_TWO)) {
							serTwoCharaOne = ser
									.getCharacteristic(SERVICE_TWO_CHARA_ONE);
						}
					}
					// The Aicare service wins when present: the JD characteristics are looked up
					// only when it is absent.
					if (serviceHasAicareUUID(services)) {
						for (BluetoothGattService ser : services) {
							if (ser.getUuid().equals(AICARE_SERVICE_UUID)) {
								mAicareWCharacteristic = ser.getCharacteristic(AICARE_WRITE_CHARACTERISTIC_UUID);
								mAicareNCharacteristic = ser.getCharacteristic(AICARE_NOTIFY_CHARACTERISTIC_UUID);
							}
						}
					} else {
						for (BluetoothGattService ser : services) {
							if (ser.getUuid().equals(JD_SERVICE_UUID)) {
								mJDWCharacteristic = ser.getCharacteristic(JD_WRITE_CHARACTERISTIC_UUID);
								mJDNCharacteristic = ser.getCharacteristic(JD_NOTIFY_CHARACTERISTIC_UUID);
							}
						}
					}

					// Starts the read chain. Each result in onCharacteristicRead requests the next
					// read, because a GATT client handles one operation at a time. Indications are
					// enabled only when the chain reaches its last step.
					if (serOneCharaOne != null) {
						readCharacteristic(serOneCharaOne);
					}

				} else {
					Logger.i(TAG, "onServicesDiscoveredy异常");
					mCallbacks.onError(ERROR_DISCOVERY_SERVICE, status);
				}
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt,
					BluetoothGattDescriptor descriptor, int status) {

				// Success means indications are on, so the handshake starts here. The user fetched
				// from the listener is also stored in the user field, which handleJdData later
				// reuses for the JD path.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Logger.i(TAG, "onDescriptorWrite");

					user = mCallbacks.getUserInfo();
					if (mAicareWCharacteristic != null) {
						Logger.i(TAG, "mAicareWCharacteristic != null");
						syncInfo(0, user);
					} else {
						Logger.i(TAG, "mAicareWCharacteristic = null");
						getJdDeviceInfo();
					}

				} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					// On an unbonded device, the listener is told that bonding is needed, and the
					// receiver waits for the bond broadcast to retry enabling indications. On an
					// already bonded device, the failure is reported as lost bonding.
					if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
						// wait for the bond state broadcast before enabling indications
						mCallbacks.onBondingRequired();

						final IntentFilter filter = new IntentFilter(
								BluetoothDevice.ACTION_BOND_STATE_CHANGED);
						mContext.registerReceiver(mBondingBroadcastReceiver,
								filter);
					} else {
						Log.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
						mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED,
								status);
					}
				} else {
					Log.e(TAG,
							ERROR_WRITE_DESCRIPTOR + " (" + status + ")");
					mCallbacks.onError(ERROR_WRITE_DESCRIPTOR, status);
				}
			}
			
			@Override
			public void onCharacteristicRead(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Logger.i(TAG, "onCharacteristicRead Success");
					// Each step logs the raw bytes and decoded text, then reads the next link
					// (ONE, TWO, THR, FIV). A missing next characteristic stops the chain there.
					if (characteristic.getUuid().equals(SERVICE_ONE_CHARA_ONE)) {
						byte[] bTmp = characteristic.getValue();
						for (int i = 0; i < bTmp.length; i++) {
							Logger.i(TAG, "SERVICE_ONE_CHARA_ONE b[" + i
									+ "] = " + (int) bTmp[i]);
						}
						String str = ParseData.decodeCharaData(bTmp);
						Logger.i(TAG, "SERVICE_ONE_CHARA_ONE str = " + str);

						if (serOneCharaTwo != null) {
							readCharacteristic(serOneCharaTwo);
						}

					} else if (characteristic.getUuid().equals(
							SERVICE_ONE_CHARA_TWO)) {
						byte[] bTmp = characteristic.getValue();
						for (int i = 0; i < bTmp.length; i++) {
							Logger.i(TAG, "SERVICE_ONE_CHARA_TWO b[" + i
									+ "] = " + (int) bTmp[i]);
						}
						String str = ParseData.decodeCharaData(bTmp);
						Logger.i(TAG, "SERVICE_ONE_CHARA_TWO str = " + str);

						if (serOneCharaThr != null) {
							readCharacteristic(serOneCharaThr);
						}

					} else if (characteristic.getUuid().equals(
							SERVICE_ONE_CHARA_THR)) {
						byte[] bTmp = characteristic.getValue();
						for (int i = 0; i < bTmp.length; i++) {
							Logger.i(TAG, "SERVICE_ONE_CHARA_THR b[" + i
									+ "] = " + (int) bTmp[i]);
						}
						String str = ParseData.decodeCharaData(bTmp);
						Logger.i(TAG, "SERVICE_ONE_CHARA_THR str = " + str);

						if (serOneCharaFiv != null) {
							readCharacteristic(serOneCharaFiv);
						}

					} else if (characteristic.getUuid().equals(
							SERVICE_ONE_CHARA_FIV)) {
						byte[] bTmp = characteristic.getValue();
						for (int i = 0; i < bTmp.length; i++) {
							Logger.i(TAG, "SERVICE_ONE_CHARA_FIV b[" + i
									+ "] = " + (int) bTmp[i]);
						}
						String str = ParseData.decodeCharaData(bTmp);
						Logger.i(TAG, "SERVICE_ONE_CHARA_FIV str = " + str);

						// End of the chain: enables indications, Aicare first, which leads to
						// onDescriptorWrite.
						if (mAicareNCharacteristic != null) {
							enableAicareIndication();
						} else if (mJDWCharacteristic != null) {
							enableJDIndication();
						}

					}
				} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					Logger.i(TAG, "onCharacteristicRead失败");
					// An authentication failure on an unbonded device is only logged, with no
					// error callback.
					if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						Log.w(TAG, "Phone has lost bonding information");
						mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED,
								status);
					}
				} else {
					Logger.i(TAG, "onCharacteristicRead fail." + "status="
							+ status);
					mCallbacks.onError(ERROR_READ_CHARACTERISTIC, status);
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				// Successful writes are only logged here. The JD handshake moves forward on
				// notifications in handleJdData, not on write completion.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					if (characteristic.getUuid().equals(
							JD_WRITE_CHARACTERISTIC_UUID)) {
						byte[] bTmp = characteristic.getValue();
						for (int i = 0; i < bTmp.length; i++) {
							Logger.i(TAG, "JD_WRITE_CHARACTERISTIC_UUID b["
									+ i + "] = " + (int) bTmp[i]);
						}
					}
				}
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic) {
				byte[] b = null;
				// How the frame is sliced depends on which protocol was discovered, not on which
				// characteristic changed. Aicare frames flagged by isHistoryData are cut with
				// getDatas(b, 3) after the listener is told that history arrived; JD frames go
				// through getDatas(value, 0).
				if (hasAicareUUID()) {
					b = characteristic.getValue();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < b.length; i++) {
						sb.append(ParseData.binaryToHex(b[i]));
					}
					Logger.e("16整bvalue", sb.toString());
					if (AicareBleConfig.isHistoryData(b)) {
						mCallbacks.setResult("get aicare history data!");
						b = ParseData.getDatas(b, 3);
					}
				} else {
					b = ParseData.getDatas(characteristic.getValue(), 0);
					Logger.i("onCharacteristicChanged", "no hasAC id");
				}
				for (int i = 0; i < b.length; i++) {
					Logger.i(TAG, "NOTIFY b1[" + i
							+ "] = " + ParseData.binaryToHex(b[i]));
				}
				// Routes by characteristic UUID; a change on any other characteristic is sliced
				// and logged, then dropped.
				if (characteristic.getUuid().equals(
						JD_NOTIFY_CHARACTERISTIC_UUID)) {
					Logger.i(TAG, "NOTIFY JD");
					handleJdData(b);
				} else if (characteristic.getUuid().equals(AICARE_NOTIFY_CHARACTERISTIC_UUID)) {
					handleAicareData(b);
					Logger.i(TAG, "NOTIFY AC");
				}
			}
		};
	}

	/**
	 * Enables local delivery, then writes the indication value to the notify characteristic's
	 * configuration descriptor; the outcome arrives in onDescriptorWrite. It needs
	 * mAicareNCharacteristic and its DESCR_TWO descriptor, or it throws a NullPointerException.
	 */
	private void enableAicareIndication() {
		Logger.i(TAG, "enableAicareIndication");
		mBluetoothGatt.setCharacteristicNotification(mAicareNCharacteristic,
				true);
		BluetoothGattDescriptor descriptor = mAicareNCharacteristic
				.getDescriptor(DESCR_TWO);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);

		Logger.i(TAG,
				"enableAicareIndication sync.......................");
	}

	/**
	 * Same sequence for the JD notify characteristic, with the same precondition on it and its
	 * descriptor.
	 */
	private void enableJDIndication() {
		Logger.i(TAG, "enableJDIndication");
		mBluetoothGatt
				.setCharacteristicNotification(mJDNCharacteristic, true);
		BluetoothGattDescriptor descriptor = mJDNCharacteristic
				.getDescriptor(DESCR_TWO);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);

		Logger.i(TAG,
				"enableJDIndication sync.......................");
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static WBYManager getWBYManager() {
		if (managerInstance == null) {
			managerInstance = new WBYManager();
		}
		return managerInstance;
	}

	/**
	 * A frame that passes checkData is a live reading. Its type byte is remembered in deviceType,
	 * and frames of the four known types are parsed by returnBodyFatData, while other types are
	 * dropped. A frame that fails checkData is treated as history.
	 */
	private void handleAicareData(byte[] bValue) {
		if (AicareBleConfig.checkData(bValue)) {
			deviceType = bValue[1];
			switch (bValue[1]) {
			case AicareBleConfig.DEVICE_WEI:
				returnBodyFatData(AicareBleConfig.DEVICE_WEI, bValue);
				break;
			case AicareBleConfig.DEVICE_WEI_TMP:
				returnBodyFatData(AicareBleConfig.DEVICE_WEI_TMP, bValue);
				break;
			case AicareBleConfig.DEVICE_FAT:
				returnBodyFatData(AicareBleConfig.DEVICE_FAT, bValue);
				break;
			case AicareBleConfig.DEVICE_FAT_TMP:
				returnBodyFatData(AicareBleConfig.DEVICE_FAT_TMP, bValue);
				break;
			}
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bValue.length; i++) {
				sb.append(ParseData.binaryToHex(bValue[i]));
			}
			Log.e("16整bvalue1", sb.toString());
			// aicare_wei entries go straight to the listener. aicare_fat entries are sent with
			// state 0x03 and also appended to historyList.
			for (Map.Entry<String, Object> entry : AicareBleConfig
					.getHistoryData(bValue).entrySet()) {
				if (entry.getKey().equals("aicare_wei")) {
					Log.e("lin", "historylist1");
					mCallbacks.setAicareWei((AicareWei) entry.getValue());
				} else if (entry.getKey().equals("aicare_fat")) {
					Log.e("lin", "historylist");
					mCallbacks.setBodyFatData(deviceType, 0x03,
							(BodyFatData) entry.getValue());
					historyList.add((BodyFatData) entry.getValue());
				}
			}
			Log.e("lin", historyList.size() + "");
		}
	}

	private void handleJdData(byte[] b) {
		// Advances the JD handshake on the command byte at index 1: device info leads to sending
		// the user, a successful user reply to the time sync, and a successful time reply to the
		// data request. A failed reply ends the sequence with only a log line, and frames shorter
		// than two bytes throw.
		switch (b[1]) {
		case JDBleConfig.GET_DEVICE_INFO:
			Map<String, Object> resultMap = JDBleConfig.parseResult(0,
							b);
			Logger.i(TAG, "str = " + resultMap.get("result"));
			// Uses the user stored in onDescriptorWrite.
			syncInfo(1, user);
			break;
		case JDBleConfig.SYNC_USER_INFO:
			resultMap = JDBleConfig.parseResult(1, b);
			boolean result = (Boolean)resultMap.get("result");
			if (result) {
				syncJDTime();
			} else {
				Logger.i(TAG, "写入用户信息失败");
			}
			break;
		case JDBleConfig.SYNC_TIME:
			resultMap = JDBleConfig.parseResult(2, b);
			boolean isSyncSuccess = (Boolean)resultMap.get("result");
			if (isSyncSuccess) {
				getInfos();
			} else {
				Logger.i(TAG, "同步时间失败");
			}
			break;
		case JDBleConfig.BODY_FAT_DATA:
			// Body-fat replies of 20 bytes or fewer are ignored. Longer ones are parsed and sent
			// with device type 0xff and state 0x03.
			if (b.length > 20) {
				Logger.i(TAG, "获取用户体脂数据信息");
				resultMap = JDBleConfig.parseResult(4, b);
				bfData = (BodyFatData) resultMap.get("result");

				if (bfData != null) {
					mCallbacks.setBodyFatData((byte)0xff, 0x03, bfData);
				}
				Logger.i(TAG, "bfData = " + bfData);
			}
			break;
		}
	}

	/**
	 * Protocol selector used across the class. It is true once discovery finds the Aicare write
	 * characteristic and false again after closeBluetoothGatt.
	 */
	public boolean hasAicareUUID() {
		if (mAicareWCharacteristic == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The result arrives in onCharacteristicRead, which continues the chain.
	 */
	private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic != null) {
			mBluetoothGatt.readCharacteristic(characteristic);
			Logger.i(TAG,
					"readCharacteristic " + characteristic.getUuid().toString());
		} else {
			Log.e(TAG, "Battery Level Characteristic is null");
		}
	}

	/**
	 * Copies each parsed entry into the shared bfData and notifies the listener at three stages:
	 * "change" sends state 0x01 with the moving weight, "stable" sends 0x02, and "over" sends 0x03
	 * with the accumulated record. Status keys are passed to setResult as strings, and unknown
	 * keys are ignored. The deviceType parameter shadows the field of the same name.
	 */
	private void returnBodyFatData(byte deviceType, byte[] bValue) {
		Map<String, Object> returnMap = AicareBleConfig.parseDataType(bValue);
		for (Map.Entry<String, Object> entry : returnMap.entrySet()) {
			Logger.i(TAG, "Aicare map = " + entry.getKey() + "--->"
					+ entry.getValue());
			if (entry.getKey().equals("change")) {
				bfData.setWeight((Double) entry.getValue());
				if (bfData != null) {
					mCallbacks.setBodyFatData(deviceType, 0x01, bfData);
				}
				Logger.i(TAG, "bfData = " + bfData.toString());
			} else if (entry.getKey().equals("stable")) {
				bfData.setWeight((Double) entry.getValue());
				if (bfData != null) {
					mCallbacks.setBodyFatData(deviceType, 0x02, bfData);
				}
				Logger.i(TAG, "bfData = " + bfData.toString());
			} else if (entry.getKey().equals("wei")) {
				bfData.setWeight((Double) entry.getValue());
			} else if (entry.getKey().equals("bmi")) {
				bfData.setBmi((Double) entry.getValue());
			} else if (entry.getKey().equals("bfr")) {
				bfData.setBfr((Double) entry.getValue());
			} else if (entry.getKey().equals("sfr")) {
				bfData.setSfr((Double) entry.getValue());
			} else if (entry.getKey().equals("uvi")) {
				bfData.setUvi((Double) entry.getValue());
			} else if (entry.getKey().equals("rom")) {
				bfData.setRom((Double) entry.getValue());
			} else if (entry.getKey().equals("bmr")) {
				// bmr is scaled by ten, so 150.2 becomes 1502.0.
				bfData.setBmr((Double) entry.getValue() * 10);
			} else if (entry.getKey().equals("bm")) {
				bfData.setBm((Double) entry.getValue());
			} else if (entry.getKey().equals("vwc")) {
				bfData.setVwc((Double) entry.getValue());
			} else if (entry.getKey().equals("age")) {
				// Age removes the first decimal point and parses the joined digits, so a value
				// printing as 2.5 becomes 25. The printed value must contain a point; otherwise
				// indexOf returns -1 and substring throws.
				String value = String.valueOf(entry.getValue());
				String a = value.substring(0, value.indexOf("."))
						+ value.substring(value.indexOf(".") + 1);
				bfData.setBodyAge(Integer.valueOf(a));
			} else if (entry.getKey().equals("pp")) {
				bfData.setPp((Double) entry.getValue());
			} else if (entry.getKey().equals("over")) {
				// Only the string "over" completes the record.
				if (entry.getValue().equals("over")) {
					if (bfData != null) {
						mCallbacks.setBodyFatData(deviceType, 0x03, bfData);
					}
					Logger.i(TAG, "bfData = " + bfData.toString());
				}
			} else if (entry.getKey().equals("adc")) {
				// The ADC value goes both to the listener and into bfData.
				Logger.i(TAG, "检查adc=" + entry.getValue());
				mCallbacks.setADC((Double) entry.getValue());
				if (bfData != null) {
					bfData.setAdc((Double) entry.getValue());
				}
			} else if (entry.getKey().equals("weighing_ok")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("low_power")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("low_voltage")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("weighing_error")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("weighing_timeout")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("weighing_unstabale")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("change_unit_success")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("change_unit_failed")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("set_time_success")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("set_time_failed")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("set_user_success")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("set_user_failed")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("data_start_send")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("data_measured_ing")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("data_error")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("adc_measured_ing")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("adc_error")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("user_id")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("mcu_date")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("mcu_time")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("no_aicare_wei_and_adc")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("no_aicare_fat_data")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("no_aicare_datas")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("history_data_start_send")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("history_data_send_over")) {
				mCallbacks.setResult((String) entry.getValue());
			} else if (entry.getKey().equals("temp")) {
				mCallbacks.setResult((String) entry.getValue());
			}
		}
	}

	@Override
	public void setGattCallbacks(WBYManagerCallbacks callbacks) {
		// Must be set before connect, because GATT callbacks and the bond receiver call it
		// directly.
		mCallbacks = callbacks;

	}

	@Override
	public void connect(Context context, BluetoothDevice device) {
		Logger.i(TAG, "WBYManager.connect");
		// Direct connection (autoConnect false); the result arrives in onConnectionStateChange.
		// The context is kept for registering and unregistering the bond receiver.
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
		mContext = context;
	}

	@Override
	public void disconnect() {
		Log.d(TAG, "disconnect方法被调用");
		// Only disconnects; the GATT object and the cached characteristics remain until
		// closeBluetoothGatt.
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	/**
	 * Linear scan; true on the first Aicare service found.
	 */
	private boolean serviceHasAicareUUID(List<BluetoothGattService> services) {
		for (BluetoothGattService service : services) {
			if (service.getUuid().equals(AICARE_SERVICE_UUID)) {
				Logger.d(WBYManager.class, "has aicare uuid");
				return true;
			}
		}
		Logger.d(WBYManager.class, "no aicare uuid");
		return false;
	}

	public void startSyncTimer(UserInfos user) {
		// Debounces the Aicare user sync. A pending task is cancelled, and a new one fires once,
		// 500 ms later, on the timer thread, handing the user to the handler, which calls
		// syncAicareInfo(0, user). Two calls within 500 ms send only the second user.
		if (timer != null && task != null) {
			task.cancel();
		}
		task = new MyTimerTask();
		message = new Message();
		bundle = new Bundle();
		bundle.putSerializable("aicare-user", user);
		message.setData(bundle);
		timer.schedule(task, 500);
	}

	private class MyTimerTask extends TimerTask {
		public void run() {
			// Reads the message field when it runs, so it sends whatever the last startSyncTimer
			// stored.
			handler.sendMessage(message);
		}
	}

	public void syncUserList() {
		Logger.i(TAG, "syncUserList开始同步用户列表");
		// Builds a fixed 20-byte frame headed by AicareBleConfig.FLAG and deviceType_int, with
		// bytes 12 to 19 left zero, then sends the closing packet. Both go through writeValue, so
		// nothing is sent without the Aicare characteristic.
		byte[] userList_1 = new byte[20];
		userList_1[0] = AicareBleConfig.FLAG;
		userList_1[1] = (byte) deviceType_int;
		userList_1[2] = (byte) 0xFD;
		userList_1[3] = (byte) 0x00;
		userList_1[4] = (byte) 0x01;
		userList_1[5] = (byte) 0x01;
		userList_1[6] = (byte) 0x14;
		userList_1[7] = (byte) 0x9E;
		userList_1[8] = (byte) 2;
		userList_1[9] = (byte) 144;
		userList_1[10] = (byte) 1;
		userList_1[11] = (byte) 249;
		writeValue(userList_1);
		sendFinishUserlist();
	}

	/* 最后一条个人信息发送完成，发送完成的通知 */
	private void sendFinishUserlist() {
		// Uses builder code 6, the same code as getHistoryWeiAndADC, but with argument 0x00 and
		// deviceType_int instead of -1 and deviceType.
		writeValue(AicareBleConfig.initByteArray(6, null, 0x00, (byte) deviceType_int));
	}

	public void syncAicareInfo(int type, UserInfos user) {
		Logger.i(TAG, "syncAicareInfo");
		// Sends the two user packets (builder codes 0 and 1) 200 ms apart, then the time packets
		// unless type is 1. The sleeps block the calling thread to space the writes. An interrupt
		// skips the second user packet.
		byte[] bTmp = AicareBleConfig.initByteArray(0, user,
				-1, deviceType);
		for (int i = 0; i < bTmp.length; i++) {
			Logger.i(TAG, "b[" + i + "] = "
					+ ParseData.binaryToHex(bTmp[i]));
		}
		writeValue(bTmp);
		try {
			Thread.sleep(200);
			byte[] bTmp1 = AicareBleConfig.initByteArray(1, user,
					-1, deviceType);
			for (int i = 0; i < bTmp1.length; i++) {
				Logger.i(TAG, "b1[" + i + "] = "
						+ ParseData.binaryToHex(bTmp1[i]));
			}
			writeValue(bTmp1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (type != 1) {
			syncAicareTime();
		}
	}

	public void writeValue(byte[] value) {
		// Does nothing unless the Aicare write characteristic exists. Frames whose byte 7 is -1
		// (0xFF) are dropped, so value needs at least eight bytes. Write completion arrives in
		// onCharacteristicWrite.
		if (hasAicareUUID()) {
			if (value[7] != -1) {
				mAicareWCharacteristic.setValue(value);
				mBluetoothGatt.writeCharacteristic(mAicareWCharacteristic);
			}
		}
	}
	
	public void syncAicareTime() {
		Logger.i(TAG, "syncAicareTime");
		// Sends builder codes 2 and 3, each after a 200 ms pause; an interrupt skips only that
		// packet.
		try {
			Thread.sleep(200);
			byte[] bTmp2 = AicareBleConfig.initByteArray(2, null,
					-1, deviceType);
			for (int j = 0; j < bTmp2.length; j++) {
				Logger.i(TAG, "b[" + j + "] = "
						+ ParseData.binaryToHex(bTmp2[j]));
			}
			writeValue(bTmp2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(200);
			byte[] bTmp2 = AicareBleConfig.initByteArray(3, null,
					-1, deviceType);
			for (int j = 0; j < bTmp2.length; j++) {
				Logger.i(TAG, "b1[" + j + "] = "
						+ ParseData.binaryToHex(bTmp2[j]));
			}
			writeValue(bTmp2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void changeUnit(int unit) {
		Logger.i(TAG, "changeUnit");
		// Builder code 4, with unit passed where the other commands pass -1.
		byte[] bTmp = AicareBleConfig.initByteArray(4, null, unit, deviceType);

		for (int i = 0; i < bTmp.length; i++) {
			Logger.i(TAG, "b[" + i + "] = " + bTmp[i]);
		}

		writeValue(bTmp);
	}

	public void getHistoryWeiAndADC() {
		Logger.i(TAG, "getHistoryWeiAndADC");
		// Builder code 6; the replies come back through onCharacteristicChanged and
		// handleAicareData.
		byte[] bTmp = AicareBleConfig.initByteArray(6, null,
				-1, deviceType);

		for (int i = 0; i < bTmp.length; i++) {
			Logger.i(TAG, "b[" + i + "] = " + bTmp[i]);
		}

		writeValue(bTmp);
	}

	public void getHistoryFatData() {
		Logger.i(TAG, "getHistoryFatData");
		// Builder code 7.
		byte[] bTmp = AicareBleConfig.initByteArray(7, null,
				-1, deviceType);

		for (int i = 0; i < bTmp.length; i++) {
			Logger.i(TAG, "b[" + i + "] = " + bTmp[i]);
		}

		writeValue(bTmp);
	}

	public void getHistorySingleData() {
		Logger.i(TAG, "getHistoryWeiAndADC");
		// Clears historyList first, dropping records from earlier history replies, then sends
		// builder code 5.
		historyList.clear();
		byte[] bTmp = AicareBleConfig.initByteArray(5, null,
				-1, deviceType);

		for (int i = 0; i < bTmp.length; i++) {
			Logger.i(TAG, "b[" + i + "] = " + bTmp[i]);
		}

		writeValue(bTmp);
	}

	public void getHistoryDatas() {
		Logger.i(TAG, "getHistoryDatas");
		// Builder code 8.
		byte[] bTmp = AicareBleConfig.initByteArray(8, null,
				-1, deviceType);

		for (int i = 0; i < bTmp.length; i++) {
			Logger.i(TAG, "b[" + i + "] = " + bTmp[i]);
		}

		writeValue(bTmp);
	}

	public ArrayList<BodyFatData> getHistoryList() {
		// Returns the live list, so callers see later additions and the clear done by
		// getHistorySingleData.
		return historyList;
	}

	@Override
	public void closeBluetoothGatt() {
		try {
			// Unregistering a receiver that is not registered throws, which happens whenever no
			// bonding took place, so any exception is swallowed.
			mContext.unregisterReceiver(mBondingBroadcastReceiver);
		} catch (Exception e) {

		}
		// Clearing the characteristics resets hasAicareUUID, so the next discovery chooses the
		// protocol afresh.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mJDWCharacteristic = null;
			mJDNCharacteristic = null;
			mAicareWCharacteristic = null;
			mAicareNCharacteristic = null;
			serOneCharaOne = null;
			serOneCharaTwo = null;
			serOneCharaThr = null;
			serOneCharaFou = null;
			serOneCharaFiv = null;
			serTwoCharaOne = null;
		}
	}

	public void syncInfo(int type, UserInfos user) {
		// user must be non-null because it is logged first.
		Logger.i(TAG, "user = " + user.toString());
		// Aicare: type 0 goes through the 500 ms timer, type 1 sends user info directly without
		// the time packets, and other types do nothing. JD: type is ignored, and user info built
		// with JD code 1 is written.
		if (hasAicareUUID()) {
			switch (type) {
			case 0:
				startSyncTimer(user);
				break;
			case 1:
				syncAicareInfo(type, user);
				break;
			}
		}
		else {
			Log.w(TAG, "mAicareWCharacteristic is not found");
			if (mJDWCharacteristic != null) {
				Log.d(TAG, "syncInfo");
				byte[] b = JDBleConfig.initByteArray(1, user);
				for (int i = 0; i < b.length; i++) {
					Logger.i("Test", "b[" + i + "] = " + b[i]);
				}
				mJDWCharacteristic.setValue(b);
				mBluetoothGatt.writeCharacteristic(mJDWCharacteristic);
			} else {
				Log.w(TAG, "mJDWCharacteristic is not found");
			}
		}
	}


	public void syncJDTime() {
		// JD builder code 2. handleJdData calls this after a successful user-info reply, and calls
		// getInfos once the time reply succeeds.
		if (mJDWCharacteristic != null) {
			byte[] b = JDBleConfig.initByteArray(2, null);
			Log.d(TAG, "syncTime");
			mJDWCharacteristic.setValue(b);
			mBluetoothGatt.writeCharacteristic(mJDWCharacteristic);
		} else
			Log.w(TAG, "mJDWCharacteristic is not found");
	}

	public void getJdDeviceInfo() {
		// First JD step, called from onDescriptorWrite; handleJdData answers its GET_DEVICE_INFO
		// reply with syncInfo(1, user).
		if (mJDWCharacteristic != null) {
			byte[] b = JDBleConfig.initByteArray(0, null);
			Log.d(TAG, "getDeviceInfo");
			mJDWCharacteristic.setValue(b);
			mBluetoothGatt.writeCharacteristic(mJDWCharacteristic);
		} else
			Log.w(TAG, "mJDWCharacteristic is not found");
	}

	/*
	 * 获取用户体脂数据信息
	 */
	public void getInfos() {
		// Last JD request, builder code 3; the record comes back under BODY_FAT_DATA in
		// handleJdData.
		if (mJDWCharacteristic != null) {
			byte[] b = JDBleConfig.initByteArray(3, null);
			Log.d(TAG, "getInfos");
			mJDWCharacteristic.setValue(b);
			mBluetoothGatt.writeCharacteristic(mJDWCharacteristic);
		} else
			Log.w(TAG, "mJDWCharacteristic is not found");
	}
}
