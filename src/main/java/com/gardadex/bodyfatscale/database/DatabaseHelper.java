/*
 * Opens bodyfatscale.db through ORMLite and hands out one shared helper from getHelper. onCreate
 * builds the User and History tables, and onUpgrade drops both and rebuilds them. close clears the
 * shared instance, so the next getHelper opens a fresh one.
 */
package com.gardadex.bodyfatscale.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardadex.bodyfatscale.database.bean.History;
import com.gardadex.bodyfatscale.database.bean.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库（ORMLite），存用户表 user 和测量记录表 history，全应用共用一个实例
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "bodyfatscale.db";
    /**
     * Raising this runs onUpgrade, which drops both tables, so every stored user and history row
     * is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            // The application context is used so the singleton never holds an Activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, History.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true ignores errors when a table does not exist yet.
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, History.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Rebuilding comes after the drops, and it runs even if a drop failed.
        onCreate(database, connectionSource);
    }

    /**
     * 关闭后下次 getHelper 重新打开
     */
    @Override
    public void close() {
        super.close();
        // Takes the class lock, the same lock the static synchronized getHelper uses, so clearing
        // and creating the instance never interleave.
        synchronized (DatabaseHelper.class) {
            instance = null;
        }
    }
}
