/*
 * Shows one stored body-composition measurement, fetched from the server by its id.
 * initDataAndParams reads the id and request type from the launching Intent and may start getData.
 * The response goes to showData, which fills the header views and rebuilds mDataList, the list
 * shared with the two-column grid adapter set up in initViewsAndEvent. That adapter picks a unit
 * suffix and a status colour for each row. The pending request's Disposable is kept in a field so
 * onDestroy can release it.
 */
package com.gardadex.bodyfatscale.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.adapter.abslistview.CommonAdapter;
import com.gardadex.bodyfatscale.adapter.abslistview.ViewHolder;
import com.gardadex.bodyfatscale.bean.HistoryOneInfo;
import com.gardadex.bodyfatscale.bean.ParamBean;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.bodyfatscale.widget.GlideRoundTransform;
import com.gardadex.common.Utils.DensityUtil;
import com.gardadex.common.Utils.NetWorkUtils;
import com.gardadex.common.Utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 测量详情页面
 */

public class MeasureDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Intent extra key for the history record id; the same key is read in both request-type
     * branches.
     */
    public static final String HISTORY_ID = "history_id"; //历史数据id
    public static final String REQUEST_TYPE = "request_type"; //请求类型
    /**
     * Default request type when the extra is missing, so an Intent without REQUEST_TYPE is handled
     * as a share link and needs a network connection.
     */
    public static final int REQUEST_TYPE_SHARE = 1;
    private TextView mUserNameTv;
    private TextView mWeightTv;
    private TextView mTimeTv;
    private ImageView mHandIcImgv;
    private List<ParamBean> mDataList;
    private GridView mGridView;
    private TextView mWeightStatusTv;
    /**
     * Set by getData and disposed in onDestroy; stays null if no request was started.
     */
    private Disposable mHistoryDisposable;

    @Override
    protected void initDataAndParams() {
        Intent intent = getIntent();
        // Created before any request so the adapter and showData always work on this one list
        // object.
        mDataList = new ArrayList<>();
        if(intent!=null) {//传递来的历史数据id
            // Any value other than REQUEST_TYPE_SHARE skips the network check and requests
            // directly.
            int requestType = intent.getIntExtra(REQUEST_TYPE,REQUEST_TYPE_SHARE);
            if(requestType==REQUEST_TYPE_SHARE) {//分享链接,要求有网络
                // With no connection nothing is requested, so the grid stays empty and the header
                // views keep their layout defaults.
                if (NetWorkUtils.isNetworkConnected(mContext)) {
                    String id = intent.getStringExtra(HISTORY_ID);
                    // A null or empty id starts no request.
                    if(id!=null && !id.equals(""))
                        getData(id);
                }
            }else{
               String id = intent.getStringExtra(HISTORY_ID);
               if(id!=null && !id.equals(""))
                   getData(id);
            }
        }
    }

    @Override
    protected void initViewsAndEvent() {
        ImageView returnImgv = (ImageView) findViewById(R.id.imgv_top_bar_left_ic);
        returnImgv.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(R.string.measure_detail);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mWeightTv = (TextView) findViewById(R.id.tv_weight);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mHandIcImgv = (ImageView) findViewById(R.id.imgv_user_hand_icon);
        mWeightStatusTv = (TextView) findViewById(R.id.tv_weight_status);

        mGridView = (GridView) findViewById(R.id.grid_view);
        // The adapter keeps mDataList itself; showData clears and refills that same list rather
        // than assigning a new one, so the grid sees new rows after notifyDataSetChanged.
        mGridView.setNumColumns(2);
        mGridView.setAdapter(new CommonAdapter<ParamBean>(mContext, R.layout.item_layout_param, mDataList) {
            @Override
            protected void convert(ViewHolder holder, ParamBean paramBean,int i) {
                View view = holder.getConvertView();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Every cell gets the fixed height from calculateItemHeight, replacing whatever
                // height the item layout declares.
                params.height = (int) calculateItemHeight();
                view.setLayoutParams(params);
                holder.setText(R.id.tv_param_name, paramBean.getParamName());
                holder.setText(R.id.tv_param_e_name, paramBean.getParamEName());
                holder.setText(R.id.tv_param_status, paramBean.getStatus());
                String pEname = paramBean.getParamEName();
                // The unit is chosen by the English name, e.g. a Weight value of 65.4 shows as
                // "65.4kg"; PhysicalAge uses the integer value plus 岁, and any name not listed
                // gets a % suffix.
                if(pEname.equals("Weight")||pEname.equals("BoneMass"))  //体重和骨量
                    holder.setText(R.id.tv_param_value, paramBean.getParamValue() + "kg");
                else if (pEname.equals("BMR")) //基础代谢
                    holder.setText(R.id.tv_param_value, paramBean.getParamValue() + "kcal");
                else if (pEname.equals("BMI")||pEname.equals("VisceralFatIndex")) //bmi和内脏脂肪
                    holder.setText(R.id.tv_param_value, String.valueOf(paramBean.getParamValue()));
                else if (pEname.equals("PhysicalAge")) //身体年龄
                    holder.setText(R.id.tv_param_value, String.valueOf(paramBean.getParamValueInt()) + "岁");
                else
                    holder.setText(R.id.tv_param_value, paramBean.getParamValue() + "%");
                holder.setImageResource(R.id.imgv_param_ic, paramBean.getParamIc());
                String status = paramBean.getStatus();
                // Status text decides the badge colour: these low or young states are yellow, the
                // next group green, and the high-risk group red.
                if (status.equals("偏低")|| status.equals("未达标") || status.equals("偏瘦") || status.equals("不足") || status.equals("年轻")) {
                    holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_yellow);
                    holder.setTextColorRes(R.id.tv_param_status, R.color.yellow_1);
                } else if (status.equals("标准")||status.equals("达标") || status.equals("正常") || status.equals("优")) { //标准
                    holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_green);
                    holder.setTextColorRes(R.id.tv_param_status, R.color.green);
                } else if (status.equals("偏高") || status.equals("高") || status.equals("超重") || status.equals("肥胖") || status.equals("警示") || status.equals("警惕") || status.equals("危险")) //偏高
                {
                    holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_red);
                    holder.setTextColorRes(R.id.tv_param_status, R.color.red_1);
                }else{//都不符合,默认给红色
                    holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_red);
                    holder.setTextColorRes(R.id.tv_param_status, R.color.red_1);
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View convertView) {
                // Name colours are set once when a holder is created, not on each convert call,
                // since they are the same for every row.
                super.onViewHolderCreated(holder, convertView);
                ((TextView)holder.getView(R.id.tv_param_name)).setTextColor(ContextCompat.getColor(mContext, R.color.gray_6));
                ((TextView)holder.getView(R.id.tv_param_e_name)).setTextColor(ContextCompat.getColor(mContext, R.color.gray_6));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The top-bar back icon closes the page.
            case R.id.imgv_top_bar_left_ic:
                finish();
                break;
        }
    }

    @Override
    protected int setContentView() {
        // Layout inflated by BaseActivity for this page.
        return R.layout.activity_measure_detail;
    }

    @Override
    protected boolean setTranslucentStatus() {
        return true;
    }

    /**
     * 获取网络数据
     */
    private void getData(String id) {
        // Success passes the response's data to showData; any error is turned by HttpFailResponse
        // into the value handed to showError. The Disposable is kept so the callbacks can be
        // cancelled in onDestroy.
        mHistoryDisposable = RetrofitManager.getInstance(getApplicationContext()).getApiService(Api.class).getOneHistory(id)
                .compose(RxUtil.<HistoryOneInfo>rxSchedulerHelper())
                .subscribe(new Consumer<HistoryOneInfo>() {
                               @Override
                               public void accept(HistoryOneInfo oneInfo) {
                                   showData(oneInfo.getData());
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                showError(HttpFailResponse.INSTANCE.exceptionInfo(e, MyApplication.getInstance(),MeasureDetailActivity.this));
                            }
                        });
    }

    /**
     * 展示网络数据
     */
    private void showData(HistoryOneInfo.DataBean data) {
        if (data == null)
            return;
        // The avatar is drawn with rounded corners at 80dp by 80dp, falling back to the default
        // head icon if loading fails.
        Glide.with(this).load(data.getHeadimg()).transform(new GlideRoundTransform(this)).error(R.mipmap.ic_default_user_headic).override(DensityUtil.dip2px(mContext, 80), DensityUtil.dip2px(mContext, 80)).crossFade().into(mHandIcImgv);
        mTimeTv.setText(data.getDate() + " " + data.getHour());
        mUserNameTv.setText(data.getName());
        // Clearing first keeps a second response from appending a duplicate set of rows.
        mDataList.clear();

        double resist = 0;
        try {
            // The value passed on as resist is the BMI string parsed to a double; a null or
            // non-numeric BMI leaves it at 0.
            resist = Double.parseDouble(data.getBmi());
        } catch (Exception e) {
        }

        // A missing or non-numeric age stays 0, so the birthday and then the defaults are tried.
        int age = 0;
        try {
            age = Integer.parseInt(data.getAge());
        } catch (Exception e) {
        }
        // Three ways to build the same eleven rows in the same order: the stored age, an age
        // computed from the birthday, or the Context-based constructors when neither is set.
        // Subcutaneous fat and physical age never receive resist.
        if (age > 0) {//根据年龄
            float height = Float.valueOf(data.getHeight());
            // Heights below 50 are raised to 50, so a stored height of 0 is passed to ParamBean as
            // 50.0.
            if (height < 50.0) {
                height = 50.0f;
            }
            String sex = data.getSex();
            mDataList.add(new ParamBean("内脏脂肪指数", "VisceralFatIndex", data.getVisceralFat() + "", data.getWeight(),resist, height, age, sex));
            mDataList.add(new ParamBean("体脂率", "BodyFatRate", data.getFatRate() + "", data.getWeight(),resist, height, age, sex));
            mDataList.add(new ParamBean("皮下脂肪", "SubcutaneousFat", data.getSubcutaneousFat(), data.getWeight(),height, age, sex));
            mDataList.add(new ParamBean("身体年龄", "PhysicalAge", data.getPhysicalAge(), data.getWeight(),height, age, sex));
            mDataList.add(new ParamBean("蛋白率", "ProteinRate", data.getProteinRate() + "", data.getWeight(),resist, height, age, sex));
            mDataList.add(new ParamBean("肌肉率", "MuscleRate", data.getMuscleRate() + "", data.getWeight(),resist, height, age, sex));
            mDataList.add(new ParamBean("水分", "BodyWater", data.getMoisture() + "", data.getWeight(),resist, height, age, sex));
            mDataList.add(new ParamBean("骨量", "BoneMass", data.getBoneMass() + "", data.getWeight(), resist,height, age, sex));
            mDataList.add(new ParamBean("体质指数", "BMI", data.getBmi() + "", data.getWeight(),resist, height, age, sex));
            mDataList.add(new ParamBean("体重", "Weight", data.getWeight() + "", data.getWeight(),resist, height, age, sex));
            mDataList.add(new ParamBean("基础代谢率", "BMR", data.getBMR() + "", data.getWeight(),resist, height, age, sex));
        } else if (!TextUtils.isEmpty(data.getBirthday()) && !data.getBirthday().equals("0")) {//根据出生日期
            // Age is computed from the birthday relative to the measurement date, not today; a
            // birthday of "0" is treated as unset by the condition above.
            int birthdayAge = TimeUtil.getUserAgeByBirthDay(data.getBirthday(), data.getDate());
            float height = Float.valueOf(data.getHeight());
            // Same floor as the age branch: any height under 50 becomes 50.
            if (height < 50.0) {
                height = 50.0f;
            }
            String sex = data.getSex();
            mDataList.add(new ParamBean("内脏脂肪指数", "VisceralFatIndex", data.getVisceralFat() + "", data.getWeight(),resist, height, birthdayAge, sex));
            mDataList.add(new ParamBean("体脂率", "BodyFatRate", data.getFatRate() + "", data.getWeight(),resist, height, birthdayAge, sex));
            mDataList.add(new ParamBean("皮下脂肪", "SubcutaneousFat", data.getSubcutaneousFat(), data.getWeight(),height, birthdayAge, sex));
            mDataList.add(new ParamBean("身体年龄", "PhysicalAge", data.getPhysicalAge(), data.getWeight(),height, birthdayAge, sex));
            mDataList.add(new ParamBean("蛋白率", "ProteinRate", data.getProteinRate() + "", data.getWeight(),resist, height, birthdayAge, sex));
            mDataList.add(new ParamBean("肌肉率", "MuscleRate", data.getMuscleRate() + "", data.getWeight(),resist, height, birthdayAge, sex));
            mDataList.add(new ParamBean("水分", "BodyWater", data.getMoisture() + "", data.getWeight(),resist, height, birthdayAge, sex));
            mDataList.add(new ParamBean("骨量", "BoneMass", data.getBoneMass() + "", data.getWeight(),resist, height, birthdayAge, sex));
            mDataList.add(new ParamBean("体质指数", "BMI", data.getBmi() + "", data.getWeight(),resist, height, birthdayAge, sex));
            mDataList.add(new ParamBean("体重", "Weight", data.getWeight() + "", data.getWeight(),resist, height, birthdayAge, sex));
            mDataList.add(new ParamBean("基础代谢率", "BMR", data.getBMR() + "", data.getWeight(),resist, height, birthdayAge, sex));
        } else {//用户未设置个人中心的参数
            //默认参数,用于判断状态
            mDataList.add(new ParamBean("内脏脂肪指数", "VisceralFatIndex", data.getVisceralFat() + "", mContext,data.getWeight(), resist));
            mDataList.add(new ParamBean("体脂率", "BodyFatRate", data.getFatRate() + "", mContext,data.getWeight(), resist));
            // Like the other branches, the subcutaneous fat and physical age rows get no resist
            // argument.
            mDataList.add(new ParamBean("皮下脂肪", "SubcutaneousFat", data.getSubcutaneousFat(), mContext,data.getWeight()));
            mDataList.add(new ParamBean("身体年龄", "PhysicalAge", data.getPhysicalAge(), mContext,data.getWeight()));
            mDataList.add(new ParamBean("蛋白率", "ProteinRate", data.getProteinRate() + "", mContext,data.getWeight(), resist));
            mDataList.add(new ParamBean("肌肉率", "MuscleRate", data.getMuscleRate() + "", mContext,data.getWeight(), resist));
            mDataList.add(new ParamBean("水分", "BodyWater", data.getMoisture() + "", mContext,data.getWeight(), resist));
            mDataList.add(new ParamBean("骨量", "BoneMass", data.getBoneMass() + "", mContext,data.getWeight(), resist));
            mDataList.add(new ParamBean("体质指数", "BMI", data.getBmi() + "", mContext,data.getWeight(), resist));
            mDataList.add(new ParamBean("体重", "Weight", data.getWeight() + "", mContext,data.getWeight(), resist));
            mDataList.add(new ParamBean("基础代谢率", "BMR", data.getBMR() + "", mContext,data.getWeight(), resist));
        }
        ((CommonAdapter) mGridView.getAdapter()).notifyDataSetChanged();
        double d = Double.parseDouble(data.getWeight());
        // Rounds to one decimal: 65.37 becomes 653.7, rounds to 654, then 65.4 after dividing by
        // 10; a whole value such as 65 displays as "65.0".
        d = (int) Math.round(d * 10);
        d = d / 10;
        mWeightTv.setText(d + "");
        // A separate ParamBean is built only to get the weight status for the header label; its
        // name argument is never shown here.
        ParamBean paramBean = new ParamBean("null","Weight",data.getWeight(),mContext,resist);
        mWeightStatusTv.setText(paramBean.getStatus());
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending response from reaching showData after the views are gone; it
        // is skipped when no request was made.
        if (mHistoryDisposable != null) {
            mHistoryDisposable.dispose();
        }
        super.onDestroy();
    }

    private float calculateItemHeight() {
        // The 300dp area is converted to pixels and split into three rows; the int division drops
        // the remainder, e.g. 600px gives 200 and 601px also gives 200.
        int area = DensityUtil.dip2px(mContext, 300);
        return area / 3;
    }
}
