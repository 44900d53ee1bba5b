/*
 * Binds one DataBean through the nested HistoryListViewAdapter into a FrameLayout parent and reads
 * the TextViews of the row it returns. row fixes every field except BMI, weight and visceral fat,
 * so each assertion varies a single input, and status reads only the status word. BMI bands are
 * checked at their edges, and weight formatting at the rounding boundary.
 */
package com.gardadex.bodyfatscale.adapter;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.HistoryListInfo.ListBean.DataBeanX.DataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * 历史列表里一天之内的一条测量：BMI 决定状态词，体重保留一位小数
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryRVAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new adapter over a one-item list, so position 0 is always this bean.
     */
    private View row(String bmi, double weight, double visceralFat) {
        DataBean bean = new DataBean();
        bean.setHour("08:30");
        bean.setBMI(bmi);
        bean.setWeight(weight);
        bean.setFatRate("20.1");
        bean.setVisceralFat(visceralFat);
        HistoryRVAdapter.MViewHolder.HistoryListViewAdapter adapter = new HistoryRVAdapter.MViewHolder.HistoryListViewAdapter(
                context, R.layout.item_item_history, Collections.singletonList(bean));
        return adapter.getView(0, null, new FrameLayout(context));
    }

    private String status(String bmi) {
        return text(row(bmi, 60, 5), R.id.tv_param_status);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bmiBandsGiveTheStatusWord() {
        // Band edges: below 18.5 is 偏瘦, 18.5 to 23.9 is 正常, 24.0 to 27.9 is 超重, and 28 upward is
        // 肥胖.
        assertEquals("偏瘦", status("18.4"));
        assertEquals("正常", status("18.5"));
        assertEquals("正常", status("23.9"));
        assertEquals("超重", status("24.0"));
        assertEquals("超重", status("27.9"));
        assertEquals("肥胖", status("28"));
        // BMI 不是数字时显示正常
        assertEquals("正常", status("--"));
    }

    @Test
    public void weightRoundsToOneDecimal() {
        // 62.347 must show 62.3 and 62.35 must show 62.4, which pins the rounding at the halfway
        // case.
        assertEquals("62.3", text(row("22", 62.347, 5), R.id.tv_weight));
        assertEquals("62.4", text(row("22", 62.35, 5), R.id.tv_weight));
        // Visceral fat 0 shows as a bare 0, while the fat rate string gets a percent sign.
        assertEquals("0", text(row("22", 62, 0), R.id.tv_vf_rate));
        assertEquals("20.1%", text(row("22", 62, 0), R.id.tv_bf_rate));
    }
}
