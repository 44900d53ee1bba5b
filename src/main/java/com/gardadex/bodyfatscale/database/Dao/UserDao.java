/*
 * Reads and writes local User rows through the shared DatabaseHelper. The constructor fetches the
 * ORMLite Dao once. add, update and find wrap create, update and a first-match query on S_SUB_ID,
 * and on error they log a stack trace and return nothing, false or null.
 */
package com.gardadex.bodyfatscale.database.Dao;

import android.content.Context;

import com.gardadex.bodyfatscale.database.DatabaseHelper;
import com.gardadex.bodyfatscale.database.bean.User;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Wraps the ORMLite DAO for User. Every SQLException is caught inside this class, so callers
 * never receive one.
 */
public class UserDao {
    private Context context;

    private DatabaseHelper helper;
    private Dao<User, Integer> userDao;

    public UserDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getHelper(context);
        try {
            this.userDao = helper.getDao(User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(User user) {
        try {
            userDao.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     按本地 id 更新，成功返回 true
     */
    public boolean update(User user) {
        try {
            // The ORMLite update returns the number of changed rows; 0 means no stored row had
            // this user's id.
            return userDao.update(user) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     按服务器端子账号 id 查找用户，没有时返回 null
     */
    public User find(String s_sub_id) {
        try {
            // If several rows share the sub id, only the first one the query returns is given
            // back.
            return userDao.queryBuilder().where().eq(User.S_SUB_ID, s_sub_id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
