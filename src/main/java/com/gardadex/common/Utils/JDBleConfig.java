/*
 * Builds the 20-byte command frames sent to the scale, joins replies that arrive as two frames,
 * and decodes replies into a HashMap whose single entry uses the key in `result`. `initByteArray`
 * takes a function code from 0 to 3, and `parseResult` takes the same codes plus `BODY_FAT_DATA`.
 * The frame-joining `getDatas(byte[])` keeps its state in static fields between calls, so frames
 * must be fed in the order they arrive.
 */
package com.gardadex.common.Utils;

import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;
import com.gardadex.common.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class JDBleConfig {

	/**
	 * 体脂数据
	 */
	public static final byte BODY_FAT_DATA = 4;
	/**
	 * 结果在map中的键
	 */
	public static final String result = "result";
	
	/**
	 * These three fields are shared by every caller of `getDatas(byte[])`. `mByte` holds a cached
	 * first frame until its follow-up arrives, and `resetParam` clears all three.
	 */
	private static int index1 = -1;
	private static int index2 = -1;
	private static byte[] mByte = null;

	/**
	 * 同步时间
	 */
	public static final byte SYNC_TIME = -14;
	/**
	 * 同步用户信息
	 */
	public static final byte SYNC_USER_INFO = -15;
	/**
	 * 获取设备信息
	 */
	public static final byte GET_DEVICE_INFO = -16;
	/**
	 * 获取数据信息
	 */
	public static final byte GET_DATA_INFO = -13;

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		// Every field is two digits, so `initByteArray` case 2 can cut the string into six pairs
		// that each fit in a byte.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = format.format(curDate);
		return str;
	}

	/**
	 * @param map
	 * @param result
	 * @return
	 */
	public static HashMap<String, Object> getDatas(
			HashMap<String, Object> map, byte[] result) {
		// 解析序列号
		String sequenceId = ParseData.getSequenceId(3, 9, result);
		//解析体重数据
		double weight = ParseData.getData(9, 10, result);
		//解析BMI
		double bmi = ParseData.getData(11,12,result);
		//解析体脂百分率
		double bfr = ParseData.getPercent(ParseData.getData(13, 14, result));
		//解析内脏脂肪等级
		double uvi = ParseData.getData(15,16,result);
		//解析基础代谢
		double bmr = ParseData.getData(17,18,result);
		// 解析体脂率值
		double sfr = ParseData.getPercent(ParseData.getData(19, 21, result));
		//解析肌肉量（体脂含量）
		double rom = ParseData.getData(22,23,result);
		//解析水含量
		double vwc = ParseData.getData(24,25,result);
		//解析骨量
		double bm = ParseData.getPercent(ParseData.getData(26, 27, result));
		
		//解析蛋白质
		double pp = ParseData.binaryToDecimal(result[28]);
		
		//解析骨骼肌
		ParseData.getData(29, 30, result);
		
		//解析身体年龄
		double bodyAge = ParseData.binaryToDecimal(result[31]);
		
		// No time: the screen stamps it and adds the profile, as for a live measurement
		map.put(JDBleConfig.result, new BodyFatData(null, weight, bmi, bfr, sfr, uvi, rom, bmr, bm, vwc, pp,
				bodyAge, 0, 0, 0, 0, 0));
		// The caller's map is filled and handed back, not copied.
		return map;
	}

	// 分包数据拼接：缓存首包，收到下一包时合并
	public static byte[] getDatas(byte[] b) {
		// `b[2] / 20` is 1 only when `b[2]` is 20 to 39; for example, 26 caches this frame as the
		// first part.
		index1 = b[0];
		int i = b[2] / 20;
		if (index2 == -1) {
			index2 = index1;
		}
		if (i == 1) {
			mByte = b;
		}
		// Joins only when this frame's first byte is exactly one more than the cached frame's. The
		// cached frame itself gives 0 and is returned unchanged. After a join the state is
		// cleared, so the next pair starts fresh.
		if (mByte != null && b[0] - mByte[0] == 1) {
			Logger.i(JDBleConfig.class, "b[0] = " + b[0]);
			Logger.i(JDBleConfig.class, "mByte[0] = " + mByte[0]);
			byte[] c = ParseData.concat(mByte, b);
			resetParam(mByte);
			return c;
		}
		return b;
	}

	// 处理应用发送的指令
	public static byte[] initByteArray(int func, UserInfos user) {
		// Bytes not written stay zero, and for `func` 3 only `b[1]` is set. The default case sends
		// a frame whose command byte is 0.
		byte[] b = new byte[20];
		b[0] = 0;
		switch (func) {
		// 获取设备信息
		case 0:
			b[1] = GET_DEVICE_INFO;
			break;
		// 同步用户信息
		case 1:
			// Sex goes through toHexString and then parseByte in decimal, which holds for 1 and 2.
			b[1] = SYNC_USER_INFO;
			// 长度
			b[2] = 5;
			// 序列id
			b[3] = (byte) user.getId();
			// 性别
			b[4] = Byte.parseByte(Integer.toHexString(user.getSex()));
			// 年龄
			b[5] = (byte) user.getAge();
			// 身高
			byte[] byte_height = ParseData.setHeight((int) user
					.getHeight());
			// `setHeight` puts the high byte first; for example, 300 gives 1 then 44.
			b[6] = byte_height[0];
			b[7] = byte_height[1];
			break;
		// 同步当前时间
		case 2:
			b[1] = SYNC_TIME;
			// 长度
			b[2] = 6;
			// 时间
			String time = JDBleConfig.getCurrentTime();
			// 年
			b[3] = Byte.parseByte(time.substring(0, 2));
			// 月
			b[4] = Byte.parseByte(time.substring(2, 4));
			// 日
			b[5] = Byte.parseByte(time.substring(4, 6));
			// 时
			b[6] = Byte.parseByte(time.substring(6, 8));
			// 分
			b[7] = Byte.parseByte(time.substring(8, 10));
			// 秒
			b[8] = Byte.parseByte(time.substring(10, 12));
			break;
		case 3:
			b[1] = GET_DATA_INFO;
			
			break;
		default:
			break;
		}

		return b;
	}

	// 解析接收到的数据
	public static HashMap<String, Object> parseResult(int func, byte[] b) {
		Logger.i(JDBleConfig.class, "parseResult");
		// `b[2]` is the payload length, so case 0 reads bytes 3 through n+2. Each byte becomes hex
		// and each hex pair becomes a character; for example, n=2 with bytes 0x41 0x42 gives
		// "4142" and then "AB".
		int n = b[2];
		Logger.i(JDBleConfig.class, "n = "+n);
		int i = 0;
		HashMap<String, Object> map = new HashMap<String, Object>();
		switch (func) {
			case 0:
				// 设备信息
				StringBuffer sBuffer = new StringBuffer();
				for (i = 3; i <= n + 2; i++) {
					Logger.i(JDBleConfig.class, "b["+i+"] = "+b[i]);
					sBuffer.append(ParseData.binaryToHex(b[i]));
				}
				String hexStr = ParseData.convertHexToString(sBuffer.toString());
				Logger.i(JDBleConfig.class, "sBuffer = "+sBuffer.toString());
				Logger.i(JDBleConfig.class, "hexStr = "+hexStr);
				map.put(result, hexStr);
				break;
			case 1:
				// 同步用户信息
				if (b[3] == 0) {
					map.put(result, true);
				}
				break;
			case 2:
				// 同步时间
				if (b[3] == 0) {
					map.put(result, true);
				}
				break;
			case BODY_FAT_DATA:
				// 体脂数据
				map = getDatas(map, b);
				break;

			default:
				break;
		}
		return map;
	}

	/**
	 * The indexes and the cached frame are cleared; the argument is not used.
	 */
	private static void resetParam(byte[] b) {
		index1 = -1;
		index2 = -1;
		mByte = null;
	}
}
