/*
 * Drives HistoryActivity against accounts prepared through AppTests: one test checks the chart
 * page's rendered SVG and weekly-averages grid, and the other checks the list page's paging,
 * refresh and entry click. Each test logs in and records measurements with AppTests.measured
 * before building the activity, so the data is there when the screen loads it. The helpers read
 * what the screen shows: chart returns the WebView's last HTML, average joins one grid cell's
 * three texts, pull feeds a drag to the refresh layout, and weights flattens every day's entries
 * into one list. Loads finish asynchronously, so assertions poll through AppTests.waitFor for up
 * to ten seconds.
 */
package com.gardadex.bodyfatscale.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.HistoryListInfo.ListBean.DataBeanX.DataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.gardadex.bodyfatscale.AppTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * History: the chart page (the server's chart and the weekly averages) and the list page (paged,
 * pull down to refresh, pull up for the next page), whose entries open the measurement's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Returns the HTML last passed to loadDataWithBaseURL, or an empty string before any load, so
     * callers can use contains while polling without a null check.
     */
    private static String chart(HistoryActivity history) {
        WebView web = history.findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Name, value and status of an average. */
    private static String average(GridView grid, int position) {
        // Builds the cell straight from the adapter instead of reading on-screen children, so any
        // position can be read whether or not the grid has laid it out.
        View view = grid.getAdapter().getView(position, null, grid);
        return text(view, R.id.tv_avg_name) + " " + text(view, R.id.tv_avg_value) + " " + text(view, R.id.tv_param_status);
    }

    @Test
    public void chartPageShowsTheServerChartAndTheWeeklyAverages() {
        AppTests.logIn("13800000811", "图表");
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // A fresh account with no measurements gets the no-data toast, and the averages grid stays
        // empty.
        assertTrue(AppTests.waitFor(() -> ShadowToast.showedToast("还没有数据哦"), 10));
        assertEquals(0, ((GridView) empty.findViewById(R.id.grid_view)).getAdapter().getCount());

        AppTests.measured(60.0, 20.0, 18.0);
        AppTests.measured(62.0, 22.0, 24.0);
        // A second activity is built after the two measurements, so it loads them from the start.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        GridView grid = history.findViewById(R.id.grid_view);
        // Waits for both results, the grid's 11 cells and an SVG in the chart HTML, before any
        // assertion reads them.
        assertTrue(AppTests.waitFor(() -> grid.getAdapter().getCount() == 11 && chart(history).contains("<svg"), 10));
        // Each measured weight shows up as its own text node in the SVG, hence the matches on
        // >60.0< and >62.0<.
        assertTrue(chart(history).contains(">60.0<") && chart(history).contains(">62.0<"));
        // Positions 0, 1, 8 and 9 pin the grid's order; the weight at 9 is the mean of the two
        // measurements, (60.0 + 62.0) / 2 = 61.0kg.
        assertEquals("周平均内脏脂肪指数 10.0 警惕", average(grid, 0));
        // the age stored at login (born 1990, so over 30): 21% body fat is 偏高 for a man
        assertEquals("周平均体脂率 21.0% 偏高", average(grid, 1));
        assertEquals("周平均体质指数 21.0 正常", average(grid, 8));
        assertEquals("周平均体重 61.0kg 正常", average(grid, 9));
        assertEquals("历史记录", text(history.getWindow().getDecorView(), R.id.tv_title));

        // the top right button goes to the list page and back
        ViewPager pager = history.findViewById(R.id.view_pager_history);
        // The same button toggles between the two pages, and the title follows the current page.
        history.findViewById(R.id.imgv_top_bar_right_ic).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("全部记录", text(history.getWindow().getDecorView(), R.id.tv_title));
        history.findViewById(R.id.imgv_top_bar_right_ic).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /** A drag on the pull layout: down for dy > 0, up for dy < 0. */
    private static void pull(View frame, int dy) {
        // All events share the down time t and are spaced 10 ms apart, with ACTION_UP at t + 80.
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f;
        float y = frame.getHeight() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six moves each add dy / 6 to the start point, so dy = -300 moves the finger up 50 px per
        // step, and ACTION_UP lands at y + dy.
        for (int i = 1; i <= 6; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 6f, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The weights of the listed entries, day by day as shown. */
    private static List<Double> weights(RecyclerView list) {
        List<Double> weights = new ArrayList<>();
        // Each RecyclerView child is one day with its own ListView, and only attached children are
        // visited.
        for (int i = 0; i < list.getChildCount(); i++) {
            ListView day = list.getChildAt(i).findViewById(R.id.list_view);
            // Reads the day's adapter rather than its child views, so the entries count whether or
            // not the day is expanded.
            for (int j = 0; j < day.getAdapter().getCount(); j++) {
                weights.add(((DataBean) day.getAdapter().getItem(j)).getWeight());
            }
        }
        return weights;
    }

    @Test
    public void listPageLoadsTheNextPageOnPullUpRefreshesOnPullDownAndOpensAnEntry() {
        AppTests.logIn("13800000812", "列表");
        // The loop keeps only the id that measured returns for the last call, the 71 kg entry,
        // which the opened detail must carry at the end.
        String newest = null;
        for (int i = 0; i < 12; i++) {
            // Twelve measurements with weights 60 to 71, recorded oldest first.
            newest = AppTests.measured(60 + i, 21, 18);
        }
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Switches to the list page, which loads its first page.
        history.findViewById(R.id.imgv_top_bar_right_ic).performClick();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        View frame = history.findViewById(R.id.refresh_layout);
        // ten a page, newest first
        assertTrue(AppTests.waitFor(() -> weights(list).size() == 10, 10));
        // The first page holds the ten newest weights, from 71 down to 62.
        assertEquals(71.0, weights(list).get(0), 0);
        assertEquals(62.0, weights(list).get(9), 0);

        // Pulling up loads the second page, the remaining 61 and 60, and appends it after the
        // first ten.
        pull(frame, -300);
        assertTrue(AppTests.waitFor(() -> weights(list).size() == 12, 10));
        assertEquals(60.0, weights(list).get(11), 0);
        // A third pull finds no more rows: the no-more-data toast appears and the list keeps its
        // twelve entries.
        pull(frame, -300);
        assertTrue(AppTests.waitFor(() -> "没有更多数据啦".equals(ShadowToast.getTextOfLatestToast()), 10));
        assertEquals(12, weights(list).size());

        // Pulling down reloads from the first page and replaces the list instead of adding to it,
        // so the count falls back to ten.
        pull(frame, 300);
        assertTrue(AppTests.waitFor(() -> weights(list).size() == 10, 10));
        assertEquals(71.0, weights(list).get(0), 0);

        // an entry of the opened day opens its detail
        View day = list.getChildAt(0);
        // ll_toggle expands the first day, which the visibility check confirms before an entry is
        // clicked.
        day.findViewById(R.id.ll_toggle).performClick();
        ListView entries = day.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, entries.getVisibility());
        // Position 0 of the first day is the newest entry, so the detail intent carries newest as
        // its history_id.
        entries.performItemClick(null, 0, 0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(MeasureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getStringExtra("history_id"));
    }
}
