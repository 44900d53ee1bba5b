/*
 * Logs a user in with a stored measurement, builds the main screen, taps the grid's second cell
 * and checks that the started intent names ParamsSummaryActivity. That same intent then builds the
 * summary screen, whose pager must open at the tapped index. The page helper reads a page's
 * fragment view through the pager's FragmentPagerAdapter; that view is null until the fragment has
 * one, so each page read follows a wait. The radio buttons and the pager are checked both ways: a
 * button click moves the pager, and moving the pager checks the matching button.
 */
package com.gardadex.bodyfatscale.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.ParamBean;
import com.gardadex.bodyfatscale.wby.FakeScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gardadex.bodyfatscale.AppTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a cell of the main screen's grid opens the explanation pages (ParamsSummaryActivity) at
 * that parameter; the buttons below and the pages follow each other.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsSummaryActivityTest {

    /**
     * Returns the view of the fragment that the adapter's getItem gives for position. A null
     * result means that fragment has no view yet, which is why callers poll with waitFor before
     * reading text from it.
     */
    private static View page(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void gridCellOpensItsExplanationAndTheButtonsSwitchPages() {
        Intent intent = AppTests.logIn("13800000831", "说明");
        // Weight 65.5, BMI 22.0 and body fat 18.5 are the values the pages later show as 65.5kg,
        // 22.0 and 18.5%.
        AppTests.measured(65.5, 22.0, 18.5);
        FakeScale.serviceForScreens();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        GridView grid = main.findViewById(R.id.grid_view);
        // The grid is used only after the BMI field reads 22.0, that is, once the measurement has
        // reached the screen.
        AppTests.waitFor(() -> text(main.getWindow().getDecorView(), R.id.tv_bmi).equals("22.0"), 10);
        // Drains any activity the main screen started on its own, so the next call returns only
        // the one the tap starts.
        shadowOf(main).getNextStartedActivity();
        // Position 1 is the body-fat cell, as the page 1 assertions below show.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ParamsSummaryActivity.class.getName(), open.getComponent().getClassName());

        ParamsSummaryActivity summary = Robolectric.buildActivity(ParamsSummaryActivity.class, open).setup().get();
        ViewPager pager = summary.findViewById(R.id.view_pager_param_summary);
        AppTests.waitFor(() -> page(pager, 1) != null, 5);
        // the grid's closing cell is no page
        assertEquals(11, pager.getAdapter().getCount());
        // The pager opens at the tapped index 1.
        assertEquals(1, pager.getCurrentItem());
        View fat = page(pager, 1);
        assertEquals("体脂率", text(fat, R.id.tv_params_name));
        assertEquals("18.5%", text(fat, R.id.tv_param_value));
        assertEquals("标准", text(fat, R.id.tv_param_status));
        // The status word 标准 for 18.5% body fat is drawn in green.
        assertEquals(ContextCompat.getColor(summary, R.color.green),
                ((TextView) fat.findViewById(R.id.tv_param_status)).getCurrentTextColor());
        assertEquals(ParamBean.PS_BFR, text(fat, R.id.tv_param_summary));
        assertEquals(View.VISIBLE, fat.findViewById(R.id.imgv_param_table).getVisibility());

        // Button rb_10 leads to page 9, and further down page 3 checks rb_4: buttons are numbered
        // from 1 and pages from 0.
        summary.findViewById(R.id.rb_10).performClick();
        assertEquals(9, pager.getCurrentItem());
        AppTests.waitFor(() -> page(pager, 9) != null, 5);
        assertEquals("65.5kg", text(page(pager, 9), R.id.tv_param_value));
        assertEquals(ParamBean.PS_WEIGHT, text(page(pager, 9), R.id.tv_param_summary));
        // Setting the page directly must check the matching button, so the link works in both
        // directions.
        pager.setCurrentItem(3);
        assertTrue(((RadioButton) summary.findViewById(R.id.rb_4)).isChecked());
        assertEquals("30岁", text(page(pager, 3), R.id.tv_param_value));
    }
}
