/*
 * Shows a user's history as a chart in a WebView and as a two-column grid of averaged body
 * measurements. When its view is created it requests chart HTML and the averages from the Api
 * service. The chart HTML goes straight into the WebView. The averages become ParamBean rows in a
 * list shared with the grid adapter, which formats each row's unit and colours its status. A local
 * path averages stored History rows for the account id read from preferences, using the ParamData
 * slot indices, and all requests sit in one CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package com.gardadex.bodyfatscale.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.activity.BaseView;
import com.gardadex.bodyfatscale.adapter.abslistview.CommonAdapter;
import com.gardadex.bodyfatscale.adapter.abslistview.ViewHolder;
import com.gardadex.bodyfatscale.bean.HistoryAvgInfo;
import com.gardadex.bodyfatscale.bean.HistoryChartInfo;
import com.gardadex.bodyfatscale.bean.ParamBean;
import com.gardadex.bodyfatscale.database.Dao.HistoryDao;
import com.gardadex.bodyfatscale.database.bean.History;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.DensityUtil;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.Utils.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements BaseView so that HttpFailResponse can be handed this fragment along with a failed
 * request's throwable.
 */
public class HistoryChartModeFragment extends Fragment implements BaseView {

    /**
     * Set from getActivity() in onCreate, so it is only meaningful while the fragment is attached;
     * it is used for preferences, toasts, the DAO and each ParamBean.
     */
    private Context mContext;

    private WebView mWebView;
    private GridView mHistoryGv;
    /**
     * Created once in onCreate and kept when the view is recreated; initViews attaches each new
     * GridView to this same adapter.
     */
    private HistoryGVAdapter mAdapter;

    /**
     * Backs the adapter by reference: both loaders clear and refill this same list and then call
     * notifyDataSetChanged, so it must not be swapped for a new list object.
     */
    private List<ParamBean> mParamAgvList;

    /**
     * Read once in onCreate from the user_config preferences; it defaults to "-2" when nothing is
     * stored, and getHistoryAVGInDb returns early on that default.
     */
    private String s_sub_id;//这个字段是副账户的UID

    /** The requests of the current view, dropped with it. */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public HistoryChartModeFragment() {

    }

    /**
     * Attaches an empty argument Bundle, since no parameters are passed in.
     */
    public static HistoryChartModeFragment newInstance() {
        Bundle args = new Bundle();
        HistoryChartModeFragment fragment = new HistoryChartModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        this.mParamAgvList = new ArrayList<>();
        s_sub_id = (String) SPUtils.getParam("user_config", mContext, "s_sub_id", "-2");
        // The adapter is built before any view exists and holds mParamAgvList, which is why the
        // list is created on the line above first.
        mAdapter = new HistoryGVAdapter(mContext, R.layout.item_history_avg, mParamAgvList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_chart_mode, container, false);
        // initViews also starts both network requests, so every new view triggers a fresh fetch.
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses clear() rather than dispose(). This drops the old view's pending chart and average
        // requests so their callbacks do not reach the detached WebView or grid. It also leaves
        // the container usable for the requests that the next onCreateView adds.
        mDisposables.clear();
    }

    private void initViews(View view) {
        mWebView = (WebView) view.findViewById(R.id.web_view);
        // The WebView is configured before getChartData runs, so the chart HTML loads with
        // JavaScript enabled.
        initWebView();
        mHistoryGv = (GridView) view.findViewById(R.id.grid_view);
        mHistoryGv.setNumColumns(2);
        // setGridView runs before setAdapter so the adapter holds its grid and computed item
        // height before the first cell is bound.
        this.mAdapter.setGridView(mHistoryGv);
        mHistoryGv.setAdapter(mAdapter);

        // Both loaders are called with true and so take the network path.
        getChartData(true);
        getHistoryAvg(true);
    }

    private void getHistoryAvg(boolean isFromNetwork) {
        if (isFromNetwork)
            getHistoryAVGInNetwork();
        else
            getHistoryAVGInDb();
    }

    private void getHistoryAVGInNetwork() {
        mDisposables.add(RetrofitManager.getInstance(MyApplication.getInstance())
                .getApiService(Api.class)
                .getHistoryAvg()
                .compose(RxUtil.<HistoryAvgInfo>rxSchedulerHelper())
                .subscribe(new Consumer<HistoryAvgInfo>() {
                    @Override
                    public void accept(HistoryAvgInfo historyAvgInfo) throws Exception {
                        getHistoryAVGInNetworkSuccess(historyAvgInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The helper turns the throwable into a message string, given the
                        // application and this fragment as the BaseView.
                        String errorInfo = HttpFailResponse.INSTANCE.exceptionInfo(throwable,MyApplication.getInstance(),HistoryChartModeFragment.this);
                        HistoryChartModeFragment.this.showError(errorInfo);
                    }
                }));

    }

    private void getHistoryAVGInNetworkSuccess(HistoryAvgInfo info) {
        HistoryAvgInfo.DataBean data = info.getData();
        // A response without a data block shows a "no data yet" toast and keeps the rows already
        // shown, because the list is cleared only after this check.
        if (data == null) {
            ToastUtil.show(mContext, "还没有数据哦");
            return;
        }

        mParamAgvList.clear();

        // BMI arrives as a string. If it is null or not numeric, the parse throws, the empty catch
        // swallows it and bmi stays 0, and that 0 is passed to the constructors that take a BMI.
        double bmi = 0;
        try {
            bmi = Double.parseDouble(data.getBmi());
        } catch (Exception e) {
        }
        // Eleven rows go in a fixed order that sets the grid's cell order. The visceral and
        // subcutaneous fat rows use the constructor without BMI, physical age passes an empty
        // weight and 0, and the BMI row uses the name, key and value constructor.
        mParamAgvList.add(new ParamBean("周平均内脏脂肪指数", "VisceralFatIndex", data.getVisceralFat(), mContext, data.getWeight()));
        mParamAgvList.add(new ParamBean("周平均体脂率", "BodyFatRate", data.getFatRate(), mContext, data.getWeight(), bmi));
        mParamAgvList.add(new ParamBean("周平均皮下脂肪", "SubcutaneousFat", data.getSubcutaneousFat(), mContext, data.getWeight()));
        mParamAgvList.add(new ParamBean("周平均身体年龄", "PhysicalAge", data.getPhysicalAge(), mContext,"",0d ));
        mParamAgvList.add(new ParamBean("周平均蛋白质", "ProteinRate", data.getProteinRate(), mContext, data.getWeight(), bmi));
        mParamAgvList.add(new ParamBean("周平均肌肉率", "MuscleRate", data.getMuscleRate(), mContext, data.getWeight(), bmi));
        mParamAgvList.add(new ParamBean("周平均水分", "BodyWater", data.getMoisture(), mContext, data.getWeight(), bmi));
        mParamAgvList.add(new ParamBean("周平均骨量", "BoneMass", data.getBoneMass(), mContext, data.getWeight(),bmi));
        mParamAgvList.add(new ParamBean("周平均体质指数", "BMI", data.getBmi()));
        mParamAgvList.add(new ParamBean("周平均体重", "Weight", data.getWeight(), mContext, data.getWeight(), bmi));
        mParamAgvList.add(new ParamBean("周平均基础代谢率", "BMR", data.getBMR(), mContext, data.getWeight(), bmi));
        mAdapter.notifyDataSetChanged();
    }

    private void getHistoryAVGInDb() {
        // The "-2" preference default means no stored id, so nothing is read and the grid is left
        // as it is.
        if (s_sub_id.equals("-2"))
            return;
        HistoryDao dao = new HistoryDao(mContext);
        // Passes 7L as the DAO's second argument. culHistoryAVG returns null for a null or empty
        // result, which leaves the grid unchanged.
        List<History> histories = dao.findUserHistoryByUserId(s_sub_id, 7L);
        final Double[] aDouble = culHistoryAVG(histories);
        if (aDouble == null) {
            return;
        }

        mParamAgvList.clear();
        // Each average becomes text by string concatenation, so 61.0 becomes "61.0". Weight and
        // BMI from the same array go to every row except BMI itself, and unlike the network path,
        // physical age gets the real weight and BMI here.
        mParamAgvList.add(new ParamBean("周平均内脏脂肪指数", "VisceralFatIndex", "" + aDouble[ParamData.VFI], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均体脂率", "BodyFatRate", "" + aDouble[ParamData.BFR], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均皮下脂肪", "SubcutaneousFat", "" + aDouble[ParamData.SF], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均生理年龄", "PhysicalAge", "" + aDouble[ParamData.PA], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均蛋白质", "ProteinRate", "" + aDouble[ParamData.PP], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均肌肉率", "MuscleRate", "" + aDouble[ParamData.MR], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均水分", "BodyWater", "" + aDouble[ParamData.VWC], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均骨量", "BoneMass", "" + aDouble[ParamData.BM], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均体质指数", "BMI", "" + aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均体重", "Weight", "" + aDouble[ParamData.WT], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));
        mParamAgvList.add(new ParamBean("周平均基础代谢率", "BMR", "" + aDouble[ParamData.BMR], mContext, "" + aDouble[ParamData.WT], aDouble[ParamData.BMI]));

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Formats each ParamBean into a grid cell: the name, the value with a unit suffix, and a
     * status label whose background and text colour depend on the status text.
     */
    public static class HistoryGVAdapter extends CommonAdapter<ParamBean> {

        /**
         * Filled in by setGridView from calculateItemHeight.
         */
        private float mItemHeight;
        private GridView mGridView;

        public HistoryGVAdapter(Context context, int layoutId, List<ParamBean> datas) {
            super(context, layoutId, datas);
        }


        /**
         * A quarter of 350 dp converted to pixels, with integer division dropping the remainder; a
         * conversion of 701 px, for example, gives 175.
         */
        private int calculateItemHeight() {
            return DensityUtil.dip2px(mContext, 350) / 4;
        }

        @Override
        protected void convert(ViewHolder holder, ParamBean paramBean, int position) {

            holder.setText(R.id.tv_avg_name, paramBean.getParamName());
            String paramEName = paramBean.getParamEName();
            // The unit suffix is chosen by the English key: kg, kcal, years, none, or "%" for
            // everything else. A recycled cell gets the layout's text size back; BMR's is smaller.
            ((TextView) holder.getView(R.id.tv_avg_value)).setTextSize(17);
            if (paramEName.equals("Weight") || paramEName.equals("BoneMass")) {
                holder.setText(R.id.tv_avg_value, paramBean.getParamValue() + "kg");
            } else if (paramEName.equals("BMR")) {
                holder.setText(R.id.tv_avg_value, paramBean.getParamValue() + "kcal");
                ((TextView) holder.getView(R.id.tv_avg_value)).setTextSize(15);
            } else if (paramEName.equals("BMI") || paramEName.equals("VisceralFatIndex")) {
                holder.setText(R.id.tv_avg_value, String.valueOf(paramBean.getParamValue()));
            } else if (paramEName.equals("")) {
                holder.setText(R.id.tv_avg_value, "");
            } else if (paramEName.equals("PhysicalAge")) {
                // Physical age is shown through getParamValueInt with an age suffix instead of
                // through getParamValue.
                holder.setText(R.id.tv_avg_value, String.valueOf(paramBean.getParamValueInt()) + "岁");
            } else {
                holder.setText(R.id.tv_avg_value, paramBean.getParamValue() + "%");
            }
            holder.setText(R.id.tv_param_status, paramBean.getStatus());
            // The status is read a second time for the colour choice; the exact strings below must
            // match what ParamBean produces, or the cell falls to the last branch.
            String status = paramBean.getStatus();

            // Status text is matched exactly against three label groups: the first gets the yellow
            // background and text colour, the second green and the third red. Both background and
            // colour are rewritten on every bind, so a recycled cell never keeps the previous
            // row's colours.
            if (status.equals("偏低") || status.equals("未达标") || status.equals("偏瘦") || status.equals("不足") || status.equals("年轻")) {//黄色
                holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_yellow);
                holder.setTextColorRes(R.id.tv_param_status, R.color.yellow_1);
            } else if (status.equals("标准") || status.equals("达标") || status.equals("正常") || status.equals("优")) {//绿色
                holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_green);
                holder.setTextColorRes(R.id.tv_param_status, R.color.green);
            } else if (status.equals("偏高") || status.equals("高") || status.equals("超重") || status.equals("肥胖") || status.equals("警示") || status.equals("警惕") || status.equals("危险")) {//红色
                holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_red);
                holder.setTextColorRes(R.id.tv_param_status, R.color.red_1);
            } else {//红色
                holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_red);
                holder.setTextColorRes(R.id.tv_param_status, R.color.red_1);
            }

        }

        @Override
        public void onViewHolderCreated(ViewHolder holder, View view) {
            super.onViewHolderCreated(holder, view);
        }

        /**
         * Stores the grid and works out the item height; initViews calls it before the adapter is
         * attached.
         */
        public void setGridView(GridView gv) {
            this.mGridView = gv;
            this.mItemHeight = calculateItemHeight();

        }

    }


    /**
     * Slot indices into the 11-element array built by culHistoryAVG; each must stay a distinct
     * value from 0 to 10 to fit that array.
     */
    static class ParamData {
        static int WT = 0;//体重
        static int BMI = 1;//BMI
        static int BFR = 2;//脂肪率
        static int BMR = 3;//基础代谢率
        static int BM = 4;//骨量
        static int VWC = 5;//水分
        static int MR = 6;//肌肉率
        static int PP = 7;//蛋白质
        static int SF = 8;//皮下脂肪
        static int PA = 9;//生理年龄
        static int VFI = 10;//内脏脂肪指数
    }

    /**
     * Returns per-field means of the given rows, or null for a null or empty list. Each string
     * field is parsed and summed into its ParamData slot, then every slot is divided by the row
     * count. For weights "60.0" and "62.0", the WT slot sums to 122.0 and becomes 61.0. A field
     * that is null or not numeric throws out of the method, since these parses are not caught.
     */
    private Double[] culHistoryAVG(List<History> list) {
        History h = new History();
        if (list == null || list.isEmpty())
            return null;
        int size = list.size();
        Double[] d = new Double[11];//各项指标的累加值，下标见 ParamData
        // The fill is needed because a new Double[] holds nulls, and += on a null element would
        // throw a NullPointerException during unboxing.
        Arrays.fill(d, 0.0);
        for (int i = 0; i < size; i++) {
            d[ParamData.WT] += Double.parseDouble(list.get(i).getWeight());
            d[ParamData.BMI] += Double.parseDouble(list.get(i).getBmi());
            d[ParamData.BFR] += Double.parseDouble(list.get(i).getFatRate());
            d[ParamData.BMR] += Double.parseDouble(list.get(i).getBmr());
            d[ParamData.BM] += Double.parseDouble(list.get(i).getBoneMass());
            d[ParamData.VWC] += Double.parseDouble(list.get(i).getMoisture());
            d[ParamData.MR] += Double.parseDouble(list.get(i).getMuscleRate());
            d[ParamData.PP] += Double.parseDouble(list.get(i).getProteinRate());
            d[ParamData.SF] += Double.parseDouble(list.get(i).getSubcutaneousFat());
            d[ParamData.PA] += Double.parseDouble(list.get(i).getPhysicalAge());
            d[ParamData.VFI] += Double.parseDouble(list.get(i).getVisceralFat());
        }
        // size is at least 1 here, because the empty case returned above.
        d[ParamData.WT] /= size;
        d[ParamData.BMI] /= size;
        d[ParamData.BFR] /= size;
        d[ParamData.BMR] /= size;
        d[ParamData.BM] /= size;
        d[ParamData.VWC] /= size;
        d[ParamData.MR] /= size;
        d[ParamData.PP] /= size;
        d[ParamData.SF] /= size;
        d[ParamData.PA] /= size;
        d[ParamData.VFI] /= size;
        return d;
    }

    private void getChartData(boolean isNetWorkGet) {
        if (isNetWorkGet)
            getChartDataInNetwork();
        else
            getChartDataFromDb();
    }
    //从数据库获取图表数据，暂无实现
    private void getChartDataFromDb() {

    }

    private void getChartDataInNetwork() {
        mDisposables.add(RetrofitManager
                .getInstance(MyApplication.getInstance())
                .getApiService(Api.class)
                .getChart()
                .compose(RxUtil.<HistoryChartInfo>rxSchedulerHelper())
                .subscribe(new Consumer<HistoryChartInfo>() {
                    @Override
                    public void accept(HistoryChartInfo historyChartInfo) throws Exception {
                        // The response's HTML string is loaded as UTF-8 text/html with a null base
                        // URL, and the settings made in initWebView apply to it.
                        mWebView.loadDataWithBaseURL(null, historyChartInfo.getData().getStr(), "text/html", "utf-8", null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        String errorInfo = HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), HistoryChartModeFragment.this);
                        HistoryChartModeFragment.this.showError(errorInfo);
                    }
                }));
    }

    private void initWebView() {

        // A plain WebChromeClient is set so that page dialogs and related browser events have a
        // handler.
        mWebView.setWebChromeClient(new WebChromeClient()); //WebChromeClient处理JavaScript的对话框
        WebSettings settings = mWebView.getSettings();
        mWebView.getSettings().setJavaScriptEnabled(true);//支持js
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAppCacheEnabled(true);//开启H5(APPCache)缓存功能
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存，没有缓存时再从网络获取。
        mWebView.getSettings().setSupportZoom(true);//支持缩放，默认为true。
        mWebView.getSettings().setUseWideViewPort(true);

        //将图片调整到适合webview的大小
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //support zoom
        mWebView.getSettings().setDisplayZoomControls(true);
        //set default font size
        mWebView.getSettings().setDefaultFontSize(12);

        //get screen info
        DisplayMetrics dm = new DisplayMetrics();
        // getActivity() is expected to be non-null here, which holds because this runs from
        // onCreateView while the fragment is attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        //根据分辨率进行适配
        Logger.d("maomao", "densityDpi = " + densityDpi);
        // Maps screen density to a default zoom. High, extra-high and TV densities use FAR, medium
        // uses MEDIUM and low uses CLOSE. Any other value, such as DENSITY_XXHIGH at 480, falls to
        // the last branch and gets MEDIUM.
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showSuccess(String success) {

    }

    @Override
    public void tokenFailed() {

    }
}
