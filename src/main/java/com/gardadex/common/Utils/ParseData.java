package com.gardadex.common.Utils;

import android.content.Context;

import com.gardadex.bodyfatscale.R;
import com.gardadex.common.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ParseData {

	private static int index1 = -1;
	private static int index2 = -1;
	private static byte[] mByte = null;

	/**
	 * 16进制的字符串表示转成字节数组
	 * 
	 * @param hexString
	 *            16进制格式的字符串
	 * @return 转换后的字节数组
	 **/
	public static byte[] hexStringToBytes(String hexString) {
		// Null or empty input gives null, not an empty array.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		// toByte only knows uppercase digits and returns -1 for anything else, so the input is
		// uppercased first.
		hexString = hexString.toUpperCase();
		// With an odd length the last character is dropped.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// High nibble first: "0A" gives 10 and "FF" gives -1 as a byte.
			d[i] = (byte) (toByte(hexChars[pos]) << 4 | toByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Convert char to byte
	 * 
	 * @param c
	 *            char
	 * @return byte
	 */
	private static byte toByte(char c) {
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}

	/**
	 * Convert lowercase hex char to byte
	 * 
	 * @param c
	 *            char
	 * @return byte
	 */
	private static byte charToByte(char c) {
		return (byte) "0123456789abcdef".indexOf(c);
	}

	/**
	 * @param bit
	 *            bit String Array
	 * @return complete byte(8bit)
	 */
	public static byte bitToByte(String bit) {
		int re, len;
		if (null == bit) {
			return 0;
		}
		len = bit.length();
		if (len != 4 && len != 8) {
			return 0;
		}
		// An 8-character string is read as two's complement: "11111111" is 255 - 256 = -1. Lengths
		// other than 4 or 8 give 0.
		if (len == 8) {// 8 bit sign
			if (bit.charAt(0) == '0') {// positive
				re = Integer.parseInt(bit, 2);
			} else {// negative
				re = Integer.parseInt(bit, 2) - 256;
			}
		} else {// 4 bit
			re = Integer.parseInt(bit, 2);
		}
		return (byte) re;
	}

	/**
	 * Convert byte to binary
	 * 
	 * @param b
	 *            byte
	 * @return binary
	 */
	public static String byteToBit(byte b) {
		// Most significant bit first; -1 gives "11111111".
		return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1) + (byte) ((b >> 5) & 0x1)
				+ (byte) ((b >> 4) & 0x1) + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
				+ (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
	}


	/**
	 * Convert hex to ASCII String
	 * 
	 * @param hex
	 *            hex string
	 * @return String
	 */
	public static String convertHexToString(String hex) {

		StringBuilder sb = new StringBuilder();
		StringBuilder temp = new StringBuilder();

		// 49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for (int i = 0; i < hex.length() - 1; i += 2) {

			// grab the hex in pairs
			String output = hex.substring(i, (i + 2));
			// convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			sb.append((char) decimal);

			temp.append(decimal);
		}

		return sb.toString();
	}

	/**
	 * 二进制表示转为十六进制表示
	 * 
	 * @param b
	 *            字节
	 * @return 十六进制表示
	 */
	public static String binaryToHex(byte b) {
		// The result is unsigned 0 to 255 with no leading zero: 5 gives "5" and -1 gives "FF".
		// Callers pad with addZero.
		String bin = byteToBit(b);
		String result = Integer.toHexString(Integer.parseInt(bin, 2))
				.toUpperCase();
		return result;
	}

	/**
	 * 二进制表示转为十进制表示
	 * 
	 * @param b
	 *            字节
	 * @return 十进制表示
	 */
	public static int binaryToDecimal(byte b) {
		// Unsigned value: byte -1 gives 255.
		String bin = byteToBit(b);
		int result = Integer.parseInt(bin, 2);
		return result;
	}

	/**
	 * 将一位日期加上0
	 * 
	 * @param str
	 * @return
	 */
	public static String addZero(String str) {
		Logger.i(ParseData.class, "addZero");
		StringBuffer sBuffer = new StringBuffer();
		// Only a one-character string is padded, so "7" becomes "07"; longer or empty strings are
		// returned unchanged.
		if (str.length() == 1) {
			return sBuffer.append("0").append(str).toString();
		} else
			return str;
	}

	/**
	 * 解析序列号
	 * 
	 * @param start
	 * @param end
	 * @param b
	 * @return
	 */
	public static String getSequenceId(int start, int end, byte[] b) {
		Logger.i(ParseData.class, "getSequenceId");
		StringBuffer sBuffer = new StringBuffer();
		// Bytes of 100 or more give three digits, e.g. 200 becomes "200", so the id length varies.
		for (int i = start; i < end; i++) {
			sBuffer.append(ParseData.addZero(String
					.valueOf(binaryToDecimal(b[i]))));
		}
		return sBuffer.toString();
	}

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	public static String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = format.format(curDate);
		return str;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("HHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = format.format(curDate);
		return str;
	}

	/**
	 * 获取性别
	 * 
	 * @param ctx
	 * @param sex
	 * @return
	 */
	public static String getSex(Context ctx, int sex) {
		// Any sex other than 1 or 2 returns null.
		String strSex = null;
		if (sex == 2) {
			strSex = ctx.getResources().getString(R.string.female);
		} else if (sex == 1) {
			strSex = ctx.getResources().getString(R.string.male);
		}
		return strSex;
	}

	/**
	 * 解析数据
	 * 
	 * @param index1
	 * @param index2
	 * @return
	 */
	public static double getData(int index1, int index2, byte[] b) {
		// Big-endian 16-bit unsigned value in tenths, rounded to one decimal: 0x02 0x58 gives 600,
		// which is 60.0.
		BigDecimal bi = new BigDecimal((float) (binaryToDecimal(b[index1])
				* 256 + binaryToDecimal(b[index2])) / 10);
		return bi.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 广播携带的数据低位在前（包括设备类型，mac）
	 * 
	 * @param scanRecord
	 */
	public static String getAicareBroadcastDatas(int start, int end, byte[] scanRecord) {
		StringBuffer sb = new StringBuffer();
		if(start < end){
			for(int i = start; i < end; i ++) {
				sb.append(ParseData.addZero(ParseData.binaryToHex(scanRecord[i])));
			}
		} else {
			// Reverse walk from start - 1 down to end + 1; the byte at end is never read, so
			// (length, 0) skips byte 0.
			for(int i = start - 1; i > end; i --) {
				sb.append(ParseData.addZero(ParseData.binaryToHex(scanRecord[i])));
			}
		}
		return sb.toString();
	}
	/**
	 * 获取0xAC标识所在的位置
	 * */
	public static int getAicareTagIndex(byte[] scanRecord) {
		List<Integer> list = new ArrayList<Integer>();
		int tagIndex = -1;
		for(int i = 0; i < scanRecord.length; i ++) {
			if(scanRecord[i] == (byte) 0xAC) {
				list.add(i);
			}
		}
		// Returns -1 with no 0xAC byte, a lone match without checking its prefix, and with several
		// matches the first one preceded by 0B FF 26 08.
		if(list.size() == 0) {
			tagIndex = -1;
		} else if(list.size() == 1) {//List只含有一个元素
			tagIndex = list.get(0);
		} else {//List含有多个元素
			tagIndex = queryAicareTagIndex(list, scanRecord);
		}

		return tagIndex;
	}
	public static int queryAicareTagIndex(List<Integer> list, byte[] scanRecord) {
		int tmpIndex = -1;
		for(int i : list) {
			// i >= 4 keeps the four-byte lookback inside the array; returns -1 when no candidate
			// matches.
			if(i >= 4) {
				if(scanRecord[i - 1] == (byte) 0x08
						&& scanRecord[i - 2] == (byte) 0x26
						&& scanRecord[i - 3] == (byte) 0xFF
						&& scanRecord[i - 4] == (byte) 0x0B) {
					tmpIndex = i;
					break;
				}
			}
		}
		return tmpIndex;
	}
	/**
	 * 0B FF 26 08 AC 00 其中0B代表长度
	 * @param scanRecord 07 09 C0 55 0B FF 26 08 AB 01 D2 D2 D2 D2 D2 D2 D2
	 * 0B FF 26 08 AC 00 BB BB BB BB BB BB BB
	 * @return 0代表无，1代表100，2代表200，3代表270,4代表300，5代表400，-1代表倒序数据含D618
	 */
	public static int getDeviceType(byte[] scanRecord) {

		String strDeviceType = ParseData.getAicareBroadcastDatas(0, scanRecord.length, scanRecord);
		String strReversed = ParseData.getAicareBroadcastDatas(scanRecord.length, 0, scanRecord);
		Logger.i("20150428", "aicare device info = " + strDeviceType);
		// Each byte is two hex characters, but contains() can also match across byte boundaries.
		// The checks run in order and the first match wins.
		if(strDeviceType.contains("0BFF2608AC")) {
			if(strDeviceType.contains("0BFF2608AC00")) {
				return 1;
			} else if(strDeviceType.contains("0BFF2608AC01")) {
				return 2;
			} else if(strDeviceType.contains("0BFF2608AC02") || strDeviceType.contains("A801")) {
				return 3;
			} else if(strDeviceType.contains("0BFF2608AC03")) {
				return 4;
			} else if(strDeviceType.contains("0BFF2608ACFF")) {
				return 5;
			}
		} else if(strReversed.contains("D618")){
			return -1;
		}
		return 0;
	}
	/**
	 * 身高的两个字节，高位在前（与 getData 读取的顺序相同）
	 */
	public static byte[] setHeight(int height) {
		return new byte[] { (byte) (height >> 8), (byte) height };
	}

	public static double getPercent(double percent) {
		// Anything above 100 becomes 0.00; exactly 100 is kept.
		if(percent > 100.00) {
			return 0.00;
		} else {
			return percent;
		}
		
	}

	/**
	 * 分包数据拼接：缓存首包，收到下一包时合并
	 * */
	public static byte[] getDatas(byte[] b, int type) {
		// type picks the byte stored in index1 and the caching rule: type 0 caches on length 20 to
		// 39, type 3 on b[4] == 0x02 with b[3] == 0. Other types never cache.
		index1 = b[type];
		if (index2 == -1) {
			index2 = index1;
		}
		switch (type) {
		case 0:
			if (b[2] / 20 == 1) {
				mByte = b;
			}
			break;
		case 3:
			switch (b[4]) {
			// 获取历史记录
			case 0x02:
				if (b[3] == 0) {
					mByte = b;
				}
				break;
			default:
				break;
			}

			break;
		}
		// b[0] is compared with the cached frame's byte at position type, not with its byte 0.
		if (mByte != null && b[0] - mByte[type] == 1) {
			byte[] c = concat(mByte, b);
			resetParam(mByte);
			return c;
		}
		return b;
	}

	public static byte[] concat(byte[] first, byte[] second) {
		// copyOf zero-fills the tail, and arraycopy then overwrites it; the result length is the
		// sum of both lengths.
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	private static void resetParam(byte[] b) {
		index1 = -1;
		index2 = -1;
		mByte = null;
	}

	/**
	 * 解码特征值的16进制数据
	 * @param b
	 * @return
	 */
	public static String decodeCharaData(byte[] b){
		// UTF-8 is a charset every Java platform must support, so the null branch is not expected.
		try {
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

	}
}
