/*
 * Builds command frames for a scale and decodes the frames it sends back into maps keyed by the
 * string constants declared here. initByteArray makes an eight-byte frame with FLAG at index 0, a
 * command code at index 2, payload at 3 to 5, a frame type at 6 and the getByte7 checksum at 7. On
 * receipt, checkData verifies that checksum, and parseDataType dispatches on byte 6, handing DATA,
 * SETTING and GET_HISTORY_DATA frames to getData, getDeviceStatus and getHistoryStatus. Longer
 * history packets go through getHistoryData. isHistoryData keeps the last long history packet in
 * the static preByte, so the order in which packets are checked matters across calls.
 */
package com.gardadex.common.Utils;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;
import com.gardadex.common.Logger;

import java.util.HashMap;

public class AicareBleConfig {

    /** 标志位 **/
    public static final byte FLAG = (byte) 0xAC;
    /** 第七位 **/
    public static final byte GET_HISTORY_DATA = (byte) 0xCF;
    /**
     * Frame types, compared with byte 6 of a received frame in parseDataType; SETTING and
     * GET_HISTORY_DATA are also written to byte 6 by initByteArray.
     */
    public static final byte DATA = (byte) 0xCB;
    public static final byte WEI_CHANGE = (byte) 0xCE;
    public static final byte SETTING = (byte) 0xCC;
    public static final byte WEI_STA = (byte) 0xCA;

    /** 第三位 **/
    public static final byte HISTORY_CMD = (byte) 0xFF;
    public static final byte FAT_DATA_OR_SETTING = (byte) 0xFE;
    /**
     * ADC and SYNC_DATE have the same value 0xFD: in a received DATA frame getData reads it as
     * ADC, while initByteArray sends it as SYNC_DATE.
     */
    public static final byte ADC = (byte) 0xfd;
    public static final byte SYNC_DATE = (byte) 0xFD;
    public static final byte SYNC_TIME = (byte) 0xFC;
    /**
     * In received DATA frames getData reads 0xFB as the date, 0xFA as the time and 0xFC as the
     * user id, so these send codes do not name the matching reply bytes.
     */
    public static final byte SYNC_USER_INFO = (byte) 0xFB;
    public static final byte SYNC_USER_ID = (byte) 0xFA;

    /** 体脂仪数据类型 **/
    /** 体重 **/
    public static final byte DEVICE_WEI = (byte) 0x00;
    /** 体重交流阻抗值 **/
    public static final byte DEVICE_WEI_TMP = (byte) 0x01;
    /** 体脂仪阻抗 **/
    public static final byte DEVICE_FAT = (byte) 0x02;
    /** 体脂仪阻抗(临时值) **/
    public static final byte DEVICE_FAT_TMP = (byte) 0x03;
    /** 未知的数据 **/
    public static final byte DEVICE_UNKNOW = (byte) 0xff;

    /** 返回数据的第四位 **/
    /** 发送过程结束 **/
    public static final byte RECEIVE_OVER = (byte) 0xfc;

    /**秤返回值**/

    /**体重 交流阻抗ADC 测量结束**/
	public static final String stable = "stable";
    /**体重数据变化，正在测量**/
    public static final String change = "change";
    /**临时静态ADC阻抗ADC**/
    public static final String adc = "adc";
    /**临时静态ADC阻抗ADC状态:无效值**/
    public static final String adc_error = "adc_error";
    /**临时静态ADC阻抗ADC状态:正在测量**/
    public static final String adc_measured_ing = "adc_measured_ing";
    /**体重数据**/
    public static final String wei = "wei";
    /**BMI**/
    public static final String bmi = "bmi";
    /**体脂率**/
    public static final String bfr = "bfr";
    /**皮下脂肪率**/
    public static final String sfr = "sfr";
    /**内脏脂肪等级**/
    public static final String uvi = "uvi";
    /**体年龄**/
    public static final String rom = "rom";
    /**基础代谢**/
    public static final String bmr = "bmr";
    /**骨量**/
    public static final String bm = "bm";
    /**体内水分含量**/
    public static final String vwc = "vwc";
    /**蛋白质**/
    public static final String pp = "pp";
    /**年龄**/
    public static final String age = "age";
    /**温度**/
    public static final String temp = "temp";
    /**历史体脂数据**/
    public static final String aicare_fat = "aicare_fat";
    /**历史体重数据**/
    public static final String aicare_wei = "aicare_wei";
    /**历史数据中无体重和阻抗数据**/
    public static final String no_aicare_wei_and_adc = "no_aicare_wei_and_adc";
    /**历史数据中无体脂数据**/
    public static final String no_aicare_fat_data = "no_aicare_fat_data";
    /**无历史数据**/
    public static final String no_aicare_datas = "no_aicare_datas";
    /**历史数据开始发送数据**/
    public static final String history_data_start_send = "history_data_start_send";
    /**历史数据数据发送结束**/
    public static final String history_data_send_over = "history_data_send_over";
    /**用户编号**/
    public static final String user_id = "user_id";
    /**结束/当前电池电量低**/
    public static final String low_power = "low_power";
    /**结束/超时,称自动关机**/
    public static final String weighing_timeout = "weighing_timeout";
    /**结束/数据采集数据异常**/
    public static final String weighing_error = "weighing_error";
    /**结束/电压低**/
    public static final String low_voltage = "low_voltage";
    /**结束/不稳定的测量结果**/
    public static final String weighing_unstabale = "weighing_unstabale";
    /**结束/称量，测量结束**/
    public static final String weighing_ok = "weighing_ok";
    /**结束/单位更换成功**/
    public static final String change_unit_success = "change_unit_success";
    /**结束/单位更换失败**/
    public static final String change_unit_failed = "change_unit_failed";
    /**结束/时间同步成功**/
    public static final String set_time_success = "set_time_success";
    /**结束/时间同步失败**/
    public static final String set_time_failed = "set_time_failed";
    /**结束/用户设置成功**/
    public static final String set_user_success = "set_user_success";
    /**结束/用户设置失败**/
    public static final String set_user_failed = "set_user_failed";
    /**数据开始发送**/
    public static final String data_start_send = "data_start_send";
	/**数据测量中**/
	public static final String data_measured_ing = "data_measured_ing";
    /**其它/脂肪测量过程中异常**/
    public static final String data_error = "data_error";
    /**其它/MCU 日期与时间**/
    public static final String mcu_date = "mcu_date";
    /**
     * mcu_date and mcu_time are both the key and the leading word of the value that getDateOrTime
     * stores; flag entries elsewhere use the constant as both key and value.
     */
    public static final String mcu_time = "mcu_time";
	/**其它/发送结束**/
	public static final String over = "over";
    
    /**
     * The scale's answers the screens act on, each with the result text WBYManager passes on.
     */
    public enum SettingStatus {
        SET_USER_SUCCESS(set_user_success),
        SET_USER_FAILED(set_user_failed),
        ADC_ERROR(adc_error),
        LOW_VOLTAGE(low_voltage),
        LOW_POWER(low_power);

        private final String result;

        SettingStatus(String result) {
            this.result = result;
        }

        /**
         * The answer for a result text, or null for any other text.
         */
        public static SettingStatus getStatus(String result) {
            for (SettingStatus status : values()) {
                // Matched with equals, so a null argument matches nothing and getStatus returns
                // null.
                if (status.result.equals(result)) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * Last packet that isHistoryData accepted through its first branch, shared by all callers;
     * every other call of isHistoryData sets it back to null, so only the very next packet can
     * pair with it.
     */
    private static byte[] preByte = null;

    /**
     * Units 0 to 3 map to the same byte value; any other int gives 0xFF, which initByteArray
     * treats as leave byte 4 at 0.
     */
    public static byte changeUnitCmd(int unit)
    {
        Logger.i(AicareBleConfig.class, "changeUnitCmd");
        byte b = (byte) 0xff;
        switch (unit) {
            case 0:
                b = (byte) 0x00;
                break;
            case 1:
                b = (byte) 0x01;
                break;
            case 2:
                b = (byte) 0x02;
                break;
            case 3:
                b = (byte) 0x03;
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Byte 0 must be FLAG and the low eight bits of the sum of bytes 2 to 6 must equal byte 7 as
     * read by ParseData.binaryToDecimal. Bytes are signed, but masking keeps the same low byte as
     * an unsigned sum: for FE 06 01 00 CC the sum is -2+6+1+0-52 = -47, and -47 & 0xFF = 209, so
     * the frame passes when binaryToDecimal(b[7]) returns 209.
     */
    public static boolean checkData(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "2------------checkData");
        if (b[0] == FLAG) {
            int result = 0;
            for (int i = 2; i < 7; i++) {
                result += b[i];
            }
            result = result & 0x00ff;
            Logger.i(AicareBleConfig.class, "result = " + result);
            Logger.i(AicareBleConfig.class, "b[7] = " + ParseData.binaryToDecimal(b[7]));
            if (result == ParseData.binaryToDecimal(b[7])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 临时静态阻抗ADC
     */
    public static HashMap<String, Object> getADC(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "-----------------getADC");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Byte 3 is the measuring state: 0x00 still measuring, 0x01 a value read from bytes 4 and
        // 5 by ParseData.getData and scaled by 10, 0xFF invalid; any other state leaves the map
        // empty.
        switch (b[3]) {
            case (byte) 0x00:
                map.put(adc_measured_ing, adc_measured_ing);
                break;
            case (byte) 0x01:
                map.put(adc, ParseData.getData(4, 5, b) * 10);
                break;
            case (byte) 0xff:
                map.put(adc_error, adc_error);
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * 体脂数据
     */
    public static HashMap<String, Object> getBodyFatData(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "4-----------------getBodyFatData");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Byte 3 selects the one measurement carried in bytes 4 and 5, so each frame fills at most
        // one key; 0xFC to 0xFF are progress and error markers rather than values, and any other
        // code gives an empty map.
        switch (b[3])
        {
			case (byte) 0x00:
				map.put(wei, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x01:
				map.put(bmi, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x02:
				map.put(bfr, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x03:
				map.put(sfr, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x04:
				map.put(uvi, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x05:
				map.put(rom, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x06:
				map.put(bmr, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x07:
				map.put(bm, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x08:
				map.put(vwc, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x09:
				map.put(age, ParseData.getData(4, 5, b));
				break;
			case (byte) 0x0a:
				map.put(pp, ParseData.getData(4, 5, b));
				break;

			case RECEIVE_OVER:
				Logger.i(AicareBleConfig.class, "4-----------------getBodyFatData \u53d1\u9001\u7ed3\u675f");
				map.put(over, over);
				break;
			case (byte) 0xfd:
				map.put(data_start_send, data_start_send);
				break;
			case (byte) 0xfe:
				map.put(data_measured_ing, data_measured_ing);
				break;
			case (byte) 0xff:
				map.put(data_error, data_error);
				break;
			default:
				break;
		}
		return map;
    }

    /**
     * Computes the checksum checkData expects: the low byte of the signed sum of bytes 2 to 6,
     * e.g. FE 06 01 00 CC gives 0xD1. A frame without FLAG at byte 0 gets 0xFF.
     */
    public static byte getByte7(byte[] params)
    {
        Logger.i(AicareBleConfig.class, "getByte7");
        if (params[0] == FLAG) {
            int result = 0;
            for (int i = 2; i < 7; i++) {
                result += params[i];
            }
            byte b = (byte) (result & 0x00ff);
            return b;
        }
        return (byte) 0xff;
    }

    public static HashMap<String, Object> getChangeUnitStatus(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "-----------------getChangeUnitStatus");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Byte 4 of a unit-change reply: 0xFE success, 0xFF failure, anything else an empty map.
        switch (b[4]) {
            case (byte) 0xfe:
                map.put(change_unit_success, change_unit_success);
                break;
            case (byte) 0xff:
                map.put(change_unit_failed, change_unit_failed);
                break;
            default:
                break;
        }
        return map;
    }

    public static HashMap<String, Object> getData(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "3----------------getData");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Byte 2 picks the decoder for this DATA frame; each decoder returns its own new map, and
        // unknown codes give an empty map.
        switch (b[2]) {
            case ADC:
                map = getADC(b);
                break;
            case FAT_DATA_OR_SETTING:
                map = getBodyFatData(b);
                break;
            case (byte) 0xFB:
                map = getDateOrTime(0, mcu_date, b);
                break;
            case (byte) 0xFA:
                map = getDateOrTime(1, mcu_time, b);
                break;
            case (byte) 0xFC:
                map = getUserId(b);
                break;
            default:
                break;
        }
        return map;
    }

    public static int getDataPackNumber(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "getDataPackNumber");
        int data_number = -1;
        // isHistoryData also updates preByte, so calling this method changes what the next
        // isHistoryData call returns.
        if (isHistoryData(b)) {
            // Only pack numbers 1 and 2 come back from byte 4; anything else, and any frame
            // isHistoryData rejects, yields -1.
            switch (b[4])
            {
                /** 体重数据 **/
                case 0x01:
                    /** 脂肪测量结束后返回的全部数据 **/
                case 0x02:
                    data_number = b[4];
                    break;
                default:
                    break;
            }
        }
        return data_number;
    }

    public static HashMap<String, Object> getDateOrTime(int type, String tag, byte[] b)
    {
        Logger.i(AicareBleConfig.class, "getDateOrTime");
        HashMap<String, Object> map = new HashMap<String, Object>();
        StringBuffer sBuffer = new StringBuffer();
        String year = String.valueOf(ParseData.binaryToDecimal(b[3]));
        String month = String.valueOf(ParseData.binaryToDecimal(b[4]));
        String day = String.valueOf(ParseData.binaryToDecimal(b[5]));
        // Bytes 3 to 5 are each read by binaryToDecimal and passed through ParseData.addZero; type
        // 0 joins them with "-", type 1 with ":" then a space, and any other type gives an empty
        // map.
        switch (type) {
            case 0:
                sBuffer.append(ParseData.addZero(year)).append("-")
                        .append(ParseData.addZero(month)).append("-")
                        .append(ParseData.addZero(day));
                Logger.i(AicareBleConfig.class, "sBuffer.toString() = " + sBuffer.toString());
                // The stored value is the key word, a space, then the joined text.
                map.put(mcu_date, mcu_date + " " + sBuffer.toString());
                break;
            case 1:
                sBuffer.append(ParseData.addZero(year)).append(":")
                        .append(ParseData.addZero(month)).append(" ")
                        .append(ParseData.addZero(day));
                Logger.i(AicareBleConfig.class, "sBuffer.toString() = " + sBuffer.toString());
                map.put(mcu_time, mcu_time + " " + sBuffer.toString());
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * 状态码
     */
    public static HashMap<String, Object> getDeviceStatus(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "-----------------getDeviceStatus");
        HashMap<String, Object> map = new HashMap<String, Object>();
		// Byte 3 holds the status code; 0x06 is a unit-change reply whose outcome sits in byte 4,
		// so getChangeUnitStatus builds the map instead.
		switch (b[3])
        {
			case (byte) 0x00:
				map.put(weighing_ok, weighing_ok);
				break;
			case (byte) 0x01:
				map.put(low_power, low_power);
				break;
			case (byte) 0x02:
				map.put(low_voltage, low_voltage);
				break;
			case (byte) 0x03:
				map.put(weighing_error, weighing_error);
				break;
			case (byte) 0x04:
				map.put(weighing_timeout, weighing_timeout);
				break;
			case (byte) 0x05:
				map.put(weighing_unstabale, weighing_unstabale);
				break;
			case (byte) 0x06:
				map = getChangeUnitStatus(b);
				break;
			case (byte) 0x07:
				map.put(set_time_success, set_time_success);
				break;
			case (byte) 0x08:
				map.put(set_time_failed, set_time_failed);
				break;
			case (byte) 0x09:
				map.put(set_user_success, set_user_success);
				break;
			case (byte) 0x0a:
				map.put(set_user_failed, set_user_failed);
				break;
			default:
				break;
		}
		return map;
    }

    public static HashMap<String, Object> getHistoryFatData(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "getHistoryFatData");
        Logger.i(AicareBleConfig.class, "b.length = " + b.length);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Reads fixed offsets up to byte 39, so b must hold at least 40 bytes; the record id comes
        // from bytes 6 to 12 via ParseData.getSequenceId.
        String aicare_id = ParseData.getSequenceId(6, 12, b);
        double wei_data = ParseData.getData(12, 13, b);
        double bmi_data = ParseData.getData(14, 15, b);
        double bfr_data = ParseData.getData(16, 17, b);
        // bfr, rom and vwc pass through ParseData.getPercent, while uvi, bmr and imp are scaled by
        // 10 after reading.
        bfr_data = ParseData.getPercent(bfr_data);
        double sfr_data = ParseData.getData(18, 19, b);
        double uvi_data = ParseData.getData(21, 22, b) * 10;
        double rom_data = ParseData.getData(23, 24, b);
        rom_data = ParseData.getPercent(rom_data);
        double bmr_data = ParseData.getData(25, 26, b) * 10;
        double bm_data = ParseData.getData(27, 28, b);
        double vwc_data = ParseData.getData(29, 30, b);
        vwc_data = ParseData.getPercent(vwc_data);
        // pp is a single byte, not a two-byte value like its neighbours.
        double pp_data = ParseData.binaryToDecimal(b[31]);
        double age_data = ParseData.getData(32, 33, b);
        int user_id = ParseData.binaryToDecimal(b[34]);
        int wei_stable = ParseData.binaryToDecimal(b[35]);
        float temp_unit = ParseData.binaryToDecimal(b[36]);
        float temp_high = ParseData.binaryToDecimal(b[37]);
        double imp = ParseData.getData(38, 39, b) * 10;
        BodyFatData bodyFatData = new BodyFatData(aicare_id, wei_data, bmi_data, bfr_data, sfr_data, uvi_data,
                rom_data, bmr_data, bm_data, vwc_data, pp_data, age_data, user_id, wei_stable, temp_unit,
                temp_high, imp);
        map.put(aicare_fat, bodyFatData);
		return map;
    }

    /**
     * 历史数据返回值
     */
    public static HashMap<String, Object> getHistoryStatus(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "getHistoryStatus");
        HashMap<String, Object> map = new HashMap<String, Object>();
		// Byte 3 reports that history is missing (0x00 to 0x02) or that sending starts (0x03) or
		// ends (0x04); other codes give an empty map.
		switch (b[3])
        {
			case (byte) 0x00:
				map.put(no_aicare_wei_and_adc, no_aicare_wei_and_adc);
				break;
			case (byte) 0x01:
				map.put(no_aicare_fat_data, no_aicare_fat_data);
				break;
			case (byte) 0x02:
				map.put(no_aicare_datas, no_aicare_datas);
				break;
			case (byte) 0x03:
				map.put(history_data_start_send, history_data_start_send);
				break;
			case (byte) 0x04:
				map.put(history_data_send_over, history_data_send_over);
				break;
			default:
				break;
		}
		return map;
	}

    public static HashMap<String, Object> getHistoryWeiData(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "getHistoryWeiData");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Reads up to byte 19, so b must hold at least 20 bytes; here the id starts at byte 7, one
        // later than in getHistoryFatData.
        String aicareId = ParseData.getSequenceId(7, 13, b);
        double wei_data = ParseData.getData(13, 14, b);
        // Bytes 15 and 16 go through getTemp, which adds the sign.
        double temp = getTemp(15, 16, b);
        double ai_val = ParseData.getData(17, 18, b);
        int wei_stable = ParseData.binaryToDecimal(b[19]);
        AicareWei aicareWei = new AicareWei(aicareId, wei_data, temp, ai_val, wei_stable);
        map.put(aicare_wei, aicareWei);
        Logger.i(AicareBleConfig.class, aicareWei.toString());
        return map;
    }

    public static HashMap<String, Object> getHistoryData(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "getHistoryData");
        HashMap<String, Object> map = new HashMap<String, Object>();
		// Pack 1 is decoded only when byte 3 is DEVICE_WEI, pack 2 always as body fat data; -1 and
		// other packs give an empty map. getDataPackNumber goes through isHistoryData, which
		// updates preByte.
		switch (getDataPackNumber(b)) {
			case 1:
				switch (b[3]) {
				/** 体重 **/
				case DEVICE_WEI:
					map = getHistoryWeiData(b);
					break;
				default:
					break;
				}
				break;
			case 2:
				map = getHistoryFatData(b);
				break;
			default:
				break;
		}
		return map;
	}

    public static double getTemp(int index, int index2, byte[] bs)
    {
        Logger.i(AicareBleConfig.class, "getTemp");
        StringBuffer buffer = new StringBuffer();
        // Splits byte index into the first and last four characters of ParseData.byteToBit's bit
        // string; the last four plus byte index2 form the value ParseData.getData reads, and first
        // four equal to 15 mark it negative.
        String aicare_str = ParseData.byteToBit(bs[index]);
        byte unit = ParseData.bitToByte(aicare_str.substring(0, 4));
        byte high = ParseData.bitToByte(aicare_str.substring(4, 8));
        double aicare_temp = ParseData.getData(0, 1, new byte[] { high, bs[index2] });
        Logger.i(AicareBleConfig.class, "temp unit = " + unit);
        Logger.i(AicareBleConfig.class, "temp high = " + high);
        if (unit == 15) {
            buffer.append("-");
        }
        // The sign is added as text, so a value of 12.5 with marker 15 becomes "-12.5" and parses
        // to -12.5.
        return Double.parseDouble(buffer.append(aicare_temp).toString());
    }

    /**
     * 用户编号
     */
    public static HashMap<String, Object> getUserId(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "getUserId");
        HashMap<String, Object> map = new HashMap<String, Object>();
		// 0x7F means no matching user; any other value gives "user_id " followed by the number
		// binaryToDecimal reads, e.g. 3 gives "user_id 3".
		if (b[3] == (byte) 0x7f)
        {
			map.put(user_id, "no matching user");
		}
        else
        {
			map.put(user_id, user_id + " " + String.valueOf(ParseData.binaryToDecimal(b[3])));
		}
		return map;
	}

    public static byte[] initByteArray(int type, UserInfos infos, int unit, byte device)
    {
        Logger.i(AicareBleConfig.class, "initByteArray");
        if (infos != null) {
            Logger.i(AicareBleConfig.class, "users = " + infos.toString());
        }
        // Every frame is eight bytes; bytes the chosen type does not set stay 0 until the checksum
        // is added at the end.
        byte[] bs = new byte[8];
        bs[0] = FLAG;
        bs[1] = device;

        // Both strings are read for every type but used only by types 2 and 3; each needs at least
        // six characters, split into three two-digit decimal pieces, e.g. "07" becomes byte 7.
        String time = ParseData.getTime();
        String date = ParseData.getDate();
		switch (type)
        {
			// Type 0 calls infos.getId(), so infos must not be null here, and only the low byte of
			// the id is sent.
			case 0:
				bs[2] = SYNC_USER_ID;
				bs[3] = (byte) infos.getId();
				bs[6] = SETTING;
				break;
			case 2:
				bs[2] = SYNC_DATE;
				bs[3] = Integer.valueOf(date.substring(0, 2)).byteValue();
				bs[4] = Integer.valueOf(date.substring(2, 4)).byteValue();
				bs[5] = Integer.valueOf(date.substring(4, 6)).byteValue();
				bs[6] = SETTING;
				break;
			case 3:
				bs[2] = SYNC_TIME;
				bs[3] = Integer.valueOf(time.substring(0, 2)).byteValue();
				bs[4] = Integer.valueOf(time.substring(2, 4)).byteValue();
				bs[5] = Integer.valueOf(time.substring(4, 6)).byteValue();
				bs[6] = SETTING;
				break;
			case 1:
                // 如果无用户信息则读取用户配置信息构造默认用户
				if (infos == null)
                {
                    // Each setting is read from the "user_config" preferences; the fallback
                    // literals here are kept only when reading or parsing throws.
                    float age = 25.0F;
                    try{
                        String ageStr = (String) SPUtils.getParam("user_config", MyApplication.getInstance(), "age", "20");
                        age = Float.parseFloat(ageStr);
                    }catch (Exception e){
                        // 解析失败时使用默认值
                    }
                    int sex = 1;
                    try{
                        String sexStr = (String) SPUtils.getParam("user_config", MyApplication.getInstance(), "sex", "1");
                        sex = Integer.parseInt(sexStr);
                    }catch (Exception e){
                        // 解析失败时使用默认值
                    }
                    // A stored sex of 0 is sent as 2; other values pass through unchanged.
                    if(sex == 0){
                        sex = 2;
                    }

                    float height = 170.0F;
                    try{
                        String heightStr = (String) SPUtils.getParam("user_config", MyApplication.getInstance(), "height", "170");
                        height = Float.parseFloat(heightStr);
                    }catch (Exception e){
                        // 解析失败时使用默认值
                    }
                    // The default user built here has id 1 and serves this frame only.
                    infos = new UserInfos();
                    infos.setId(1);
                    infos.setSex(sex);
                    infos.setAge(age);
                    infos.setHeight(height);
                }

				bs[2] = SYNC_USER_INFO;
				bs[3] = (byte) infos.getSex();
				// & binds tighter than |, so this is 0xFFFFFF00 | (age & 0xFF); toHexString then
				// always gives eight characters and substring(6) keeps the last two. Age 25 gives
				// "ffffff19" then "19", height 170 gives "aa"; only the low byte survives, so 300
				// would go out as 0x2C.
				String tmp = Integer.toHexString(0xffffff00 | (int) infos.getAge() & 0x000000ff).substring(6);
				String tmp2 = Integer.toHexString(0xffffff00 | (int) infos.getHeight() & 0x000000ff).substring(6);
				bs[4] = ParseData.hexStringToBytes(tmp)[0];
				bs[5] = ParseData.hexStringToBytes(tmp2)[0];
				bs[6] = SETTING;
				break;
			case 4:
				// Byte 3 = 6 matches the status code getDeviceStatus reads for a unit-change
				// reply; an unknown unit leaves byte 4 at 0.
				bs[2] = FAT_DATA_OR_SETTING;
				bs[3] = 6;
				byte b = changeUnitCmd(unit);
				if (b != (byte) 0xff) {
					bs[4] = b;
				}
				bs[6] = SETTING;
				break;
			// Types 5 to 8 all carry GET_HISTORY_DATA in byte 6; 6, 7 and 8 use SYNC_DATE and
			// differ only in byte 3 (2, 0 and 3).
			case 5:
				bs[2] = HISTORY_CMD;
				bs[6] = GET_HISTORY_DATA;
				break;
			case 6:
				bs[2] = SYNC_DATE;
				bs[3] = 2;
				bs[4] = 0;
				bs[5] = 0;
				bs[6] = GET_HISTORY_DATA;
				break;
			case 7:
				bs[2] = SYNC_DATE;
				bs[6] = GET_HISTORY_DATA;
				break;
			case 8:
				bs[2] = SYNC_DATE;
				bs[3] = 3;
				bs[6] = GET_HISTORY_DATA;
				break;
			// An unknown type still returns a frame holding FLAG, the device byte and a checksum.
			default:
				break;
		}

		// The checksum must come last, after bytes 2 to 6 are final.
		bs[7] = getByte7(bs);

		for (int i = 0; i < bs.length; i++)
        {
            Logger.i(AicareBleConfig.class, "b[" + i + "] = " + ParseData.binaryToHex(bs[i]));
        }
		return bs;
	}

    public static boolean isHistoryData(byte[] b)
    {
        Logger.i(AicareBleConfig.class, "isHistoryData");
        // && binds tighter than ||, so this accepts a frame longer than 8 bytes that either starts
        // with FLAG and has HISTORY_CMD at byte 2 or starts with 0x01, and stores it for the next
        // call.
        if ((b[0] == FLAG && b[2] == HISTORY_CMD || b[0] == 0x01) && b.length > 8) {
            preByte = b;
            return true;
        }
        // A frame of 8 bytes or fewer starting with 0x01 counts as history only if the packet
        // stored by the previous call had FLAG, HISTORY_CMD and DEVICE_WEI; either way the stored
        // packet is dropped.
        if (preByte != null) {
            if (preByte[0] == FLAG && preByte[2] == HISTORY_CMD
                    && preByte[3] == DEVICE_WEI && b[0] == 0x01) {
                preByte = null;
                return true;
            }
            preByte = null;
            return false;
        }
        preByte = null;
        return false;
    }

    public static HashMap<String, Object> parseDataType(byte[] b) {
        Logger.i(AicareBleConfig.class, "parseDataType");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Byte 6 holds the frame type; WEI_STA and WEI_CHANGE carry a weight in bytes 2 and 3 as
        // ParseData.getData reads it, and unknown types give an empty map.
        switch (b[6]) {
            case DATA:
                Logger.i(AicareBleConfig.class, "DATA");
                map = getData(b);
                break;
            case WEI_STA:
                Logger.i(AicareBleConfig.class, "WEI_STA");
                map.put(stable, ParseData.getData(2, 3, b));
                break;
            case WEI_CHANGE:
                Logger.i(AicareBleConfig.class, "WEI_CHANGE");
                map.put(change, ParseData.getData(2, 3, b));
                break;
            case SETTING:
                Logger.i(AicareBleConfig.class, "SETTING");
                map = getDeviceStatus(b);
                break;
            case GET_HISTORY_DATA:
                Logger.i(AicareBleConfig.class, "GET_HISTORY_DATA");
                // A GET_HISTORY_DATA frame is decoded as a status reply only when byte 2 is 0xFE;
                // otherwise the map stays empty.
                if (b[2] == (byte) 0xFE) {
                    map = getHistoryStatus(b);
                }
                break;
            default:
                break;
        }
        return map;
    }
}
