/*
 * Exercises UserDao and HistoryDao on the database opened through DatabaseHelper, running under a
 * plain Application so the app's own Application class is not created; the helper is closed after
 * each test. UserDao is checked for lookup by sub_id, update in place, and a false result when
 * updating a row that was never stored. HistoryDao is checked for the latest record per user, the
 * list of unsynced records, marking them synced, and the newest-first history cut to a count.
 */
package com.gardadex.bodyfatscale.database;

import android.app.Application;
import android.content.Context;

import com.gardadex.bodyfatscale.database.Dao.HistoryDao;
import com.gardadex.bodyfatscale.database.Dao.UserDao;
import com.gardadex.bodyfatscale.database.bean.History;
import com.gardadex.bodyfatscale.database.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // Closes the helper returned by getHelper after each test.
        DatabaseHelper.getHelper(context).close();
    }

    private static History history(String s_sub_id, int add_time, String sync_type) {
        History history = new History();
        history.setS_sub_id(s_sub_id);
        history.setAdd_time(add_time);
        history.setSync_type(sync_type);
        // Weight is built from add_time, so add_time 100 gives weight "6100".
        history.setWeight("6" + add_time);
        return history;
    }

    @Test
    public void loginFindsUserBySubIdAndUpdatesInsteadOfAdding() throws Exception {
        UserDao userDao = new UserDao(context);
        // find returns null for a sub_id that has no row.
        assertNull(userDao.find("42"));

        User user = new User();
        user.setS_sub_id("42");
        user.setNickname("小明");
        userDao.add(user);
        User other = new User();
        other.setS_sub_id("43");
        userDao.add(other);

        // 第二次登录：找到同一个用户并更新
        User found = new UserDao(context).find("42");
        assertEquals("小明", found.getNickname());
        found.setNickname("小红");
        // New UserDao instances are used, so the values must come from the database and not from
        // one DAO object.
        assertTrue(new UserDao(context).update(found));
        assertEquals("小红", new UserDao(context).find("42").getNickname());
        // Two rows in total shows that the update changed user 42 instead of adding a third row.
        assertEquals(2, DatabaseHelper.getHelper(context).getDao(User.class).countOf());

        // 本地没有的行更新失败（LoginActivity 据此提示）
        User notStored = new User();
        notStored.setS_sub_id("44");
        // update returns false when no stored row has this sub_id.
        assertFalse(userDao.update(notStored));
    }

    @Test
    public void unsyncedHistoryIsFoundThenMarkedSynced() {
        HistoryDao historyDao = new HistoryDao(context);
        historyDao.add(history("7", 100, "1"));
        historyDao.add(history("7", 300, "0"));
        historyDao.add(history("7", 200, "1"));
        historyDao.add(history("8", 400, "1"));

        // The latest record is the one with the largest add_time, 300, whatever its insertion
        // order or sync state.
        assertEquals(300, historyDao.findLastHistoryByUserId("7").getAdd_time());
        assertNull(historyDao.findLastHistoryByUserId("9"));

        // sync_type "1" marks unsynced records: user 7 has two of them, at 100 and 200.
        List<History> pending = historyDao.findNoSyncHistory("7");
        assertEquals(2, pending.size());
        for (History history : pending) {
            assertEquals("7", history.getS_sub_id());
            history.setSync_type("0");
        }
        // After sync_type is set to "0" on each record, update saves them, and user 8's unsynced
        // row is left alone.
        new HistoryDao(context).update(pending);
        assertTrue(historyDao.findNoSyncHistory("7").isEmpty());
        assertEquals(1, historyDao.findNoSyncHistory("8").size());

        // A limit of 2 keeps the two newest records, latest first: 300, then 200.
        List<History> latest = historyDao.findUserHistoryByUserId("7", 2L);
        assertEquals(2, latest.size());
        assertEquals(300, latest.get(0).getAdd_time());
        assertEquals(200, latest.get(1).getAdd_time());
    }
}
