/*
 * Gives the rest of the app a small data access layer over the History table. The constructor
 * fetches an ORMLite Dao from the shared DatabaseHelper, and each method then runs one insert,
 * delete, update or query through that Dao. Every method catches SQLException itself, so callers
 * never see it; depending on the method, a failure prints a stack trace, returns null or skips the
 * row. Queries keyed on s_sub_id sort by add_time descending, so the first row returned is the
 * newest.
 */
package com.gardadex.bodyfatscale.database.Dao;

import android.content.Context;

import com.gardadex.bodyfatscale.database.DatabaseHelper;
import com.gardadex.bodyfatscale.database.bean.History;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class HistoryDao {
    private Context context;

    private DatabaseHelper helper;
    private Dao<History, Integer> historyDao;

    public HistoryDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getHelper(context);
        try {
            this.historyDao = helper.getDao(History.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    public void add(History history){
        try {
            historyDao.create(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(History history){
        try {
            historyDao.delete(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     获取这家最后一次测量记录
     */
    public History findLastHistoryByUserId(String s_sub_id) {
        List<History> histories = null;
        try {
            // Descending add_time with limit 1 yields only the newest row for this sub-account; an
            // empty result and a failed query both end in null.
            histories = historyDao.queryBuilder().orderBy(History.ADD_TIME,false).limit(1L).where().eq(History.S_SUB_ID,s_sub_id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (histories != null && histories.size() >= 1) {
            return histories.get(0);
        }
        return null;
    }

    /**
     查询未同步到服务器的记录
     */
    public List<History> findNoSyncHistory(String s_sub_id) {
        List<History> histories = null;
        try {
            // Matches sync_type "1", which History's field comment marks as not yet synced;
            // returns null on a SQL failure and an empty list when nothing matches.
            histories = historyDao.queryBuilder().where().eq(History.S_SUB_ID,s_sub_id).and().eq(History.SYNC_TYPE,"1").query();
        } catch (SQLException e) {
            return null;
        }
        return histories;
    }

    /**
     查询这个用户的所有测量数据
     */
    public List<History> findUserHistoryByUserId(int user_id) {
        List<History> histories = null;
        try {
            histories = historyDao.queryBuilder().where().eq("user_id", user_id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return histories;
    }
    public List<History> findUserHistoryByUserId(String s_sub_id,long limit) {
        List<History> histories = null;
        try {
            // Newest first, at most limit rows; for example limit 7 returns the seven latest
            // measurements of this sub-account.
            histories = historyDao.queryBuilder().orderBy(History.ADD_TIME,false).limit(limit).where().eq(History.S_SUB_ID,s_sub_id).query();
        } catch (SQLException e) {
          return null;
        }
        return histories;
    }
    public void update(List<History> histories){
        // Each row is updated on its own, so a row that fails is skipped and the rest are still
        // written.
        for (History history : histories) {
            try {
                historyDao.update(history);
            } catch (SQLException e) {
                continue;
            }
        }
    }

}
