/*
 * Shows measurement history on two swipeable pages of a ViewPager: a line-chart page and a list
 * page. initDataAndParams builds both fragments and the pager adapter, and initViewsAndEvent then
 * attaches that adapter to the pager, so the adapter has to exist before the views are bound. The
 * top-bar title follows the selected page. The right-hand icon steps to the next page, and the
 * left icon closes the screen.
 */
package com.gardadex.bodyfatscale.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.adapter.BaseFragmentPagerAdapter;
import com.gardadex.bodyfatscale.fragment.HistoryChartModeFragment;
import com.gardadex.bodyfatscale.fragment.HistoryListModeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史页面
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener {


    private ViewPager mHistoryVp;
    private HistoryChartModeFragment mChartModeFragment;
    private HistoryListModeFragment mListModeFragment;
    //顶部返回键
    private ImageView mReturnBackImgv;
    //顶部标题
    private TextView mTopBarTitleTv;
    //切换数据展示模式
    private ImageView mShowDataModeToggleImgv;
    private BaseFragmentPagerAdapter mAdapter;

    @Override
    protected int setContentView() {
        return R.layout.activity_history_record;
    }

    @Override
    protected void initDataAndParams() {
        mChartModeFragment = HistoryChartModeFragment.newInstance();
        mListModeFragment = HistoryListModeFragment.newInstance();
        //fragment数组
        List<Fragment> fragments = new ArrayList<>();
        //添加到viewpager
        fragments.add(mChartModeFragment);//折线图的
        fragments.add(mListModeFragment);//列表模式

        mAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
    }

    @Override
    protected void initViewsAndEvent() {

        //返回
        mReturnBackImgv = (ImageView) findViewById(R.id.imgv_top_bar_left_ic);
        mReturnBackImgv.setOnClickListener(this);
        //标题
        mTopBarTitleTv = (TextView) findViewById(R.id.tv_title);
        mTopBarTitleTv.setText(R.string.history);
        //切换展现方式
        mShowDataModeToggleImgv = (ImageView) findViewById(R.id.imgv_top_bar_right_ic);
        mShowDataModeToggleImgv.setVisibility(View.VISIBLE);
        // The icon is set once here and does not change when the page changes.
        mShowDataModeToggleImgv.setImageResource(R.mipmap.ic_history_data_mode_list);
        mShowDataModeToggleImgv.setOnClickListener(this);

        mHistoryVp = (ViewPager) findViewById(R.id.view_pager_history);
        assert mHistoryVp != null;
        mHistoryVp.setAdapter(mAdapter);
        mHistoryVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 0 is the chart page, so it gets the "history" title. Every other index,
                // which here can only be the list page, gets "all history".
                if (position == 0) {
                    mTopBarTitleTv.setText(getString(R.string.history));
                } else {
                    mTopBarTitleTv.setText(getString(R.string.all_history));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //返回
            case R.id.imgv_top_bar_left_ic:
                finish();
                break;

            case R.id.imgv_top_bar_right_ic:
                int currentItem = mHistoryVp.getCurrentItem();
                // The modulo wraps the page index round. With 2 pages, page 0 becomes (0+1)%2 = 1
                // and page 1 becomes (1+1)%2 = 0, so each tap flips between chart and list.
                currentItem = (currentItem + 1) % mHistoryVp.getAdapter().getCount();
                mHistoryVp.setCurrentItem(currentItem);
                break;
        }

    }


}
