/*
 * Fills a grid of body-composition parameters, each cell showing a name, an English name, a value
 * with its unit, an icon and a coloured status label. The isInit flag chooses between two
 * rendering modes. In placeholder mode the value is a dashed string and the status is hidden. In
 * data mode the unit is chosen from the English parameter name and the status is coloured by its
 * label. setInit only flips the flag, so the grid must be rebound before the change shows.
 */
package com.gardadex.bodyfatscale.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.adapter.abslistview.CommonAdapter;
import com.gardadex.bodyfatscale.adapter.abslistview.ViewHolder;
import com.gardadex.bodyfatscale.bean.ParamBean;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.DensityUtil;

import java.util.List;

public class ParamGVAdapter extends CommonAdapter<ParamBean> {
    private static final String TAG = "bodyfat.ParamGVAdapter";
    /**
     * False by default, so a freshly built adapter shows real data.
     */
    private boolean isInit = false;

    public ParamGVAdapter(Context context, int layoutId, List<ParamBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, ParamBean paramBean, int position) {
        // Compared against getCount() - 1, so with 9 items only position 8 hides rl_layout; every
        // other position sets it visible again because grid cells are reused.
        if (position == getCount() - 1) {
            holder.getView(R.id.rl_layout).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.rl_layout).setVisibility(View.VISIBLE);
        }

        //设置参数名称
        holder.setText(R.id.tv_param_name, paramBean.getParamName());
        //设置参数名称英文
        holder.setText(R.id.tv_param_e_name, paramBean.getParamEName());

        // On screens below xhdpi (320 dpi) the name text shrinks to 9; setTextSize with a float
        // uses sp units.
        if (DensityUtil.getDensityDpi(mContext) < DisplayMetrics.DENSITY_XHIGH) {
            TextView tv = holder.getView(R.id.tv_param_name);
            tv.setTextSize(9.0f);
        }

        if (isInit) {
            Logger.d(TAG, "adapter ui init");

            //设置参数值
            holder.setText(R.id.tv_param_value, "--.--");
            //设置参数状态是否隐藏
            holder.setVisible(R.id.tv_param_status, false);
        } else {
            Logger.d(TAG, "adapter ui show data");

            holder.setVisible(R.id.tv_param_status, true);

            //设置参数值
            //设置参数单位
            String paramEName = paramBean.getParamEName();
            // The unit comes from the English name: Weight and BoneMass get kg, BMR gets kcal, BMI
            // and VisceralFatIndex get none, and PhysicalAge uses the integer value with an age
            // suffix. Every other name gets a percent sign.
            if (paramEName.equals("Weight") || paramEName.equals("BoneMass")) {
                //设置参数值，设置体重和骨量单位kg
                holder.setText(R.id.tv_param_value, paramBean.getParamValue() + "kg");
            } else if (paramEName.equals("BMR")) {
                //设置参数值
                holder.setText(R.id.tv_param_value, paramBean.getParamValue() + "kcal");
            } else if (paramEName.equals("BMI") || paramEName.equals("VisceralFatIndex")) {
                //设置参数值
                holder.setText(R.id.tv_param_value, String.valueOf(paramBean.getParamValue()));
            } else if (paramEName.equals("PhysicalAge")) {
                //设置参数值
                holder.setText(R.id.tv_param_value, String.valueOf(paramBean.getParamValueInt()) + "岁");
            } else {
                //设置参数值，设置脂肪率、水分率和肌肉等百分比单位
                holder.setText(R.id.tv_param_value, paramBean.getParamValue() + "%");
            }
            //设置参数图标
            holder.setImageResource(R.id.imgv_param_ic, paramBean.getParamIc());
            //设置参数状态
            holder.setText(R.id.tv_param_status, paramBean.getStatus());
            //设置参数状态背景
            String status = paramBean.getStatus();
            // The status labels fall into three groups styled yellow, green and red; each group
            // sets both the label's background drawable and its text colour.
            if (status.equals("偏低") || status.equals("未达标") ||
                    status.equals("偏瘦") || status.equals("不足") ||
                    status.equals("年轻")) {
                holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_yellow);
                holder.setTextColorRes(R.id.tv_param_status, R.color.yellow_1);
            } else if (status.equals("标准") || status.equals("达标") ||
                    status.equals("正常") || status.equals("优")) {
                holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_green);
                holder.setTextColorRes(R.id.tv_param_status, R.color.green);
            } else if (status.equals("偏高") || status.equals("高") ||
                    status.equals("超重") || status.equals("肥胖") ||
                    status.equals("警示") || status.equals("警惕") ||
                    status.equals("危险")) {
                holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_red);
                holder.setTextColorRes(R.id.tv_param_status, R.color.red_1);
            } else {
                // Any label outside the listed groups also gets the red styling.
                holder.getView(R.id.tv_param_status).setBackgroundResource(R.drawable.tv_param_status_red);
                holder.setTextColorRes(R.id.tv_param_status, R.color.red_1);
            }
        }
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder, View itemView) {
        super.onViewHolderCreated(holder, itemView);
    }

    public void setInit(boolean init) {
        // Only stores the flag; cells already on screen keep their look until convert runs for
        // them again.
        isInit = init;
    }
}
