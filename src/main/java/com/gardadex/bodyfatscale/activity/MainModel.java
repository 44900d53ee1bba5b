/*
 * Local-storage model for the main screen. It reads a user's latest History row or their User row
 * by id, and turns one BodyFatData measurement into a History row stamped with the current time in
 * seconds. Each call creates a new DAO on the application instance instead of keeping one.
 */
package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.entity.BodyFatData;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.database.Dao.HistoryDao;
import com.gardadex.bodyfatscale.database.Dao.UserDao;
import com.gardadex.bodyfatscale.database.bean.History;
import com.gardadex.bodyfatscale.database.bean.User;

import java.util.Date;

public class MainModel implements MainContact.Model {
    @Override
    public History getLastMeasureData(String userId) {
        return new HistoryDao(MyApplication.getInstance()).findLastHistoryByUserId(userId);
    }

    public User getUserInfo(String userId) {
        return new UserDao(MyApplication.getInstance()).find(userId);
    }
    @Override
    public void saveMeasureData(BodyFatData data, String s_sub_id, String sync_type) {
        History history = new History();
        // Every numeric field is stored as a string, built by concatenating "" with the value.
        history.setAdc("" + data.getAdc());
        /** 获取当前系统时间*/
        long currentTimeMillis = new Date().getTime();
        // Integer division drops the milliseconds. For example, 1,500,000,000,999 ms becomes
        // 1,500,000,000 s, which then fits the int column while it stays below 2,147,483,647.
        long time =currentTimeMillis /1000;//毫秒转换成秒
        int add_time = (int)time;
        history.setAdd_time(add_time);
        history.setBmi("" + data.getBmi());
        history.setBmr("" + data.getBmr());
        history.setBoneMass("" + data.getBm());
        history.setFatRate("" + data.getBfr());
        history.setMoisture("" + data.getVwc());
        history.setMuscleRate("" + data.getRom());
        history.setPhysicalAge("" + data.getBodyAge());
        history.setProteinRate("" + data.getPp());
        history.setWeight("" + data.getWeight());
        history.setSubcutaneousFat("" + data.getSfr());
        history.setVisceralFat("" + data.getUvi());
        // The sub id and sync type are stored exactly as the caller passed them.
        history.setS_sub_id(s_sub_id);
        history.setSync_type(sync_type);

        // Age, height and sex are copied from the measurement itself, not looked up from the User
        // table.
        history.setAge(""+data.getAge());
        history.setHeight(""+data.getHeight());
        history.setSex(""+data.getSex());

        new HistoryDao(MyApplication.getInstance()).add(history);
    }
}
