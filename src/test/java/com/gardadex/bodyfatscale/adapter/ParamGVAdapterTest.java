/*
 * Checks how ParamGVAdapter binds a grid cell. bean builds anonymous ParamBean subclasses whose
 * status word is fixed, so colour and text are tested apart from ParamBean's own rules. adapter
 * always puts the tested bean first and a Weight bean last, because the adapter hides its last
 * cell, and cell binds position 0. The tests cover colour by status word, the setInit placeholder
 * mode, the unit and formatting chosen by English name, and a hidden last cell whose view is
 * reused.
 */
package com.gardadex.bodyfatscale.adapter;

import android.app.Application;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.ParamBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * 参数网格的一格：状态词决定颜色，占位模式，单位，最后一格隐藏
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamGVAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A bean whose status word is the given one (ParamBean works its word out from the value). */
    private static ParamBean bean(String eName, String value, final String status) {
        return new ParamBean("名称", eName, value) {
            @Override
            public String getStatus() {
                return status;
            }
        };
    }

    /** Binds the first of two cells (the last one is hidden) and returns its view. */
    private View cell(ParamGVAdapter adapter) {
        // Passing null as the convert view makes the adapter inflate a new cell.
        return adapter.getView(0, null, new FrameLayout(context));
    }

    private ParamGVAdapter adapter(ParamBean first) {
        List<ParamBean> list = new ArrayList<>();
        list.add(first);
        // This second bean exists to be the hidden last cell, so the tested bean at position 0
        // stays visible.
        list.add(bean("Weight", "60", "标准"));
        return new ParamGVAdapter(context, R.layout.item_layout_param, list);
    }

    private int statusColor(String status) {
        View view = cell(adapter(bean("BodyFatRate", "20", status)));
        return ((TextView) view.findViewById(R.id.tv_param_status)).getCurrentTextColor();
    }

    @Test
    public void statusWordsPickTheColour() {
        int yellow = ContextCompat.getColor(context, R.color.yellow_1);
        int green = ContextCompat.getColor(context, R.color.green);
        int red = ContextCompat.getColor(context, R.color.red_1);
        // Words group by colour: 偏低 and 年轻 are yellow, 标准 and 优 are green, and 偏高 and 危险 are red.
        assertEquals(yellow, statusColor("偏低"));
        assertEquals(yellow, statusColor("年轻"));
        assertEquals(green, statusColor("标准"));
        assertEquals(green, statusColor("优"));
        assertEquals(red, statusColor("偏高"));
        assertEquals(red, statusColor("危险"));
        // 不认识的状态词也是红色
        assertEquals(red, statusColor("未知"));
    }

    @Test
    public void placeholderModeHidesStatusAndValue() {
        ParamGVAdapter adapter = adapter(bean("Weight", "60.5", "标准"));
        // In placeholder mode the value reads --.-- and the status is hidden, whatever the bean
        // holds.
        adapter.setInit(true);
        View view = cell(adapter);
        assertEquals("--.--", ((TextView) view.findViewById(R.id.tv_param_value)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tv_param_status).getVisibility());

        adapter.setInit(false);
        // The old view is passed back in, so leaving placeholder mode must restore a recycled
        // view, not only a freshly inflated one.
        view = adapter.getView(0, view, new FrameLayout(context));
        assertEquals("60.5kg", ((TextView) view.findViewById(R.id.tv_param_value)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_param_status).getVisibility());
    }

    @Test
    public void unitFollowsTheEnglishName() {
        // BMR 1500 gains a decimal and kcal, BMI stays bare, PhysicalAge 28.9 becomes 28 with 岁,
        // and body fat 18.27 becomes 18.2%, so both of the last two are cut rather than rounded.
        assertEquals("1500.0kcal", value(bean("BMR", "1500", "标准")));
        assertEquals("22.5", value(bean("BMI", "22.5", "正常")));
        assertEquals("28岁", value(bean("PhysicalAge", "28.9", "年轻")));
        assertEquals("18.2%", value(bean("BodyFatRate", "18.27", "标准")));
    }

    private String value(ParamBean first) {
        return ((TextView) cell(adapter(first)).findViewById(R.id.tv_param_value)).getText().toString();
    }

    @Test
    public void onlyTheLastCellIsHidden() {
        ParamGVAdapter adapter = adapter(bean("Weight", "60", "标准"));
        FrameLayout parent = new FrameLayout(context);
        // Position 1 is the last of two cells, so its rl_layout is GONE.
        View last = adapter.getView(1, null, parent);
        assertEquals(View.GONE, last.findViewById(R.id.rl_layout).getVisibility());
        // 复用的视图再给别的格子用时要重新显示
        View reused = adapter.getView(0, last, parent);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.rl_layout).getVisibility());
    }
}
