/*
 * Shows one summary page per body parameter in a ViewPager, with a row of eleven radio buttons
 * kept in step with the page. The parameter list arrives as JSON in the launching intent, together
 * with a start page index. Each entry is turned back into JSON and handed to its own
 * ParamSummaryFragment. Checking a radio button moves the pager, and a page change checks the
 * matching button, so the two listeners drive each other.
 */
package com.gardadex.bodyfatscale.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.adapter.BaseFragmentPagerAdapter;
import com.gardadex.bodyfatscale.bean.ParamBean;
import com.gardadex.bodyfatscale.fragment.ParamSummaryFragment;
import com.gardadex.common.GsonTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个数值的总结
 */
public class ParamsSummaryActivity extends BaseActivity implements View.OnClickListener {
    private int position; //当前显示第几页

    /**
     * Parsed from the dataJson extra; it is never null after initDataAndParams and is empty when
     * the extra is missing or parses to null.
     */
    private List<ParamBean> mParamBeanList;
    private ViewPager mParamsViewPager;
    /**
     * Index i pairs radio button i with pager page i.
     */
    private int[] mRadioButtonIds = {R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5, R.id.rb_6,
            R.id.rb_7, R.id.rb_8, R.id.rb_9, R.id.rb_10, R.id.rb_11};
    private RadioButton[] mRadioButtons;

    @Override
    protected void initDataAndParams() {
        if (getIntent() != null) {
            String dataJson = getIntent().getStringExtra("dataJson");
            mParamBeanList = GsonTool.getGson().fromJson(dataJson, new TypeToken<List<ParamBean>>() {
            }.getType());
            if (mParamBeanList != null && !mParamBeanList.isEmpty()) {
                // Drops the last parsed entry, so for example twelve entries give eleven pages.
                mParamBeanList.remove(mParamBeanList.size() - 1); //移除最后一项
            }
            // Defaults to page 0 when no position extra is given.
            position = getIntent().getIntExtra("position", 0);
        }
        if (mParamBeanList == null) {
            mParamBeanList = new ArrayList<>(); //给一个空容器,防止空指针异常
        }

        mRadioButtons = new RadioButton[mRadioButtonIds.length];
    }

    @Override
    protected void initViewsAndEvent() {
        ImageView leftIc = (ImageView) findViewById(R.id.imgv_top_bar_left_ic);
        leftIc.setOnClickListener(this);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // Maps the checked id back to its index and moves the pager there; the pager field is
        // assigned further down, before setCurrentItem can cause a check change.
        radioGroup.setOnCheckedChangeListener((radioGroup1, checkedId) -> {
            for (int i = 0; i < mRadioButtonIds.length; i++) {
                if (checkedId == mRadioButtonIds[i]) {
                    mParamsViewPager.setCurrentItem(i);
                }
            }
        });
        for (int i = 0; i < mRadioButtonIds.length; i++) {
            mRadioButtons[i] = findViewById(mRadioButtonIds[i]);
            mRadioButtons[i].setOnClickListener(this);
        }

        mParamsViewPager = (ViewPager) findViewById(R.id.view_pager_param_summary);
        // Keeps up to three pages on each side of the current one alive.
        mParamsViewPager.setOffscreenPageLimit(3);
        List<Fragment> fragmentList = new ArrayList<>();
        for (ParamBean paramBean : mParamBeanList) {
            // Each bean is serialized again because the fragment factory takes JSON.
            String paramJson = GsonTool.beanTojson(paramBean);
            fragmentList.add(ParamSummaryFragment.newInstance(paramJson));
        }
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mParamsViewPager.setAdapter(adapter);
        mParamsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                switchRadioButtonCheck(position);
            }
        });
        // Jumps to the start page taken from the intent; onPageSelected then checks the matching
        // button.
        mParamsViewPager.setCurrentItem(position);
    }

    /**
     * 切换按钮同ViewPager对应
     */
    private void switchRadioButtonCheck(int i) {
        for (int j = 0; j < mRadioButtons.length; j++) {
            // Only button i is checked and the rest are cleared, so a page index past the last
            // button, such as 11, leaves them all unchecked.
            mRadioButtons[j].setChecked(j == i);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_top_bar_left_ic:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected int setContentView() {
        return R.layout.activity_params_summary;
    }
}
