/*
 * Shows a detail card for one body-measurement parameter, built from a JSON string passed in the
 * fragment arguments. newInstance stores the JSON, onCreate parses it into mParamBean, and
 * initViews, called from onCreateView, fills the icon, name, status, summary and value. The
 * parameter's English name picks the value's unit suffix and whether a reference table image is
 * shown. The status text picks one of three badge colours, using separate status words for weight,
 * physical age and all other parameters. If there are no arguments or the parse yields null, the
 * views are only looked up and keep their layout defaults.
 */
package com.gardadex.bodyfatscale.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.ParamBean;
import com.gardadex.bodyfatscale.widget.GlideRoundTransform;
import com.gardadex.common.GsonTool;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ParamSummaryFragment#newInstance(String)} factory method to
 * create an instance of this fragment.
 */
public class ParamSummaryFragment extends Fragment {
    private Context mContext;
    /**
     * Set in onCreate from the arguments; while it is null, initViews fills nothing.
     */
    private ParamBean mParamBean;

    private ImageView mParamICImgv;
    private TextView mParamName;
    private TextView mParamStatus;
    private TextView mParamSummary;
    private TextView mParamValue;
    private ImageView mParamTable;
    public ParamSummaryFragment() {

    }

    public static ParamSummaryFragment newInstance(String dataJson) {
        Bundle args = new Bundle();
        // The "dataJson" key must match the key that onCreate reads back.
        args.putString("dataJson", dataJson);
        ParamSummaryFragment fragment = new ParamSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The bean exists only from here on, so everything that reads it has to run after
            // onCreate.
            mParamBean = GsonTool.jsonToBean(bundle.getString("dataJson"), ParamBean.class);
        }
        if (mParamBean != null) {
            mParamBean.setBig(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_param_summary, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mParamICImgv = (ImageView) view.findViewById(R.id.imgv_params_ic);
        mParamName = (TextView) view.findViewById(R.id.tv_params_name);
        mParamStatus = (TextView) view.findViewById(R.id.tv_param_status);
        mParamSummary = (TextView) view.findViewById(R.id.tv_param_summary);
        mParamValue = (TextView) view.findViewById(R.id.tv_param_value);
        mParamTable = (ImageView) view.findViewById(R.id.imgv_param_table);

        if (mParamBean != null) {
            // The icon is loaded by Glide and passed through GlideRoundTransform before it is
            // shown.
            Glide.with(getActivity())
                    .load(mParamBean.getParamIc())
                    .transform(new GlideRoundTransform(getActivity()))
                    .into(mParamICImgv);
            mParamName.setText(mParamBean.getParamName());
            mParamStatus.setText(mParamBean.getStatus());
            mParamSummary.setText(mParamBean.getParamSummary());

            // The English name must not be null here, because a switch on a null String throws a
            // NullPointerException.
            switch (mParamBean.getParamEName()) {
                case "Weight":
                    // Only Weight, BMI and BodyFatRate make the table image visible and set its
                    // picture; for the other names the table keeps the visibility from the layout.
                    mParamTable.setVisibility(View.VISIBLE);
                    mParamTable.setImageResource(R.mipmap.img_table_weight);
                    // The value is concatenated with the unit, so the text is the value followed
                    // directly by "kg".
                    mParamValue.setText(mParamBean.getParamValue() + "kg");
                    break;
                case "BMI":
                    mParamTable.setVisibility(View.VISIBLE);
                    mParamTable.setImageResource(R.mipmap.img_table_bmi);
                    // BMI and VisceralFatIndex have no unit, so only the value is shown.
                    mParamValue.setText(String.valueOf(mParamBean.getParamValue()));
                    break;
                case "BMR":
                    mParamValue.setText(mParamBean.getParamValue() + "kcal");
                    break;
                case "BodyFatRate":
                    mParamTable.setVisibility(View.VISIBLE);
                    mParamTable.setImageResource(R.mipmap.img_table_bfr);
                    mParamValue.setText(mParamBean.getParamValue() + "%");
                    break;
                case "BoneMass":
                    mParamValue.setText(mParamBean.getParamValue() + "kg");
                    break;
                case "PhysicalAge":
                    // Physical age uses the integer form of the value, followed by an age suffix.
                    mParamValue.setText(mParamBean.getParamValueInt() + "岁");
                    break;
                case "VisceralFatIndex":
                    mParamValue.setText(String.valueOf(mParamBean.getParamValue()));
                    break;
                default:
                    // Any name not listed above gets a percent suffix.
                    mParamValue.setText(mParamBean.getParamValue() + "%");
                    break;
            }

            // Only three outcomes exist for the badge: a yellow drawable with yellow text, a green
            // drawable with green text, or a red drawable with red text.
            if (mParamBean.getParamEName().equals("Weight")) {
                // For weight, one status string gives yellow, the standard string gives green, and
                // every other status gives red.
                if (mParamBean.getStatus().equals("偏轻")) {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_yellow);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.yellow_1));
                } else if (mParamBean.getStatus().equals("标准")) {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_green);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.green));
                } else {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_red);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.red_1));
                }
            } else if (mParamBean.getParamEName().equals("PhysicalAge")) {
                // Physical age has its own status words: one gives yellow, another gives green,
                // and the rest give red.
                if (mParamBean.getStatus().equals("年轻")) {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_yellow);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.yellow_1));
                } else if (mParamBean.getStatus().equals("正常")) {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_green);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.green));
                } else {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_red);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.red_1));
                }
            } else {
                // For every other parameter, two status strings give yellow, two give green, and
                // any unmatched status falls through to red.
                if (mParamBean.getStatus().equals("偏低")) {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_yellow);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.yellow_1));
                } else if (mParamBean.getStatus().equals("标准")) {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_green);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.green));
                } else if (mParamBean.getStatus().equals("达标")) {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_green);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.green));
                } else if (mParamBean.getStatus().equals("未达标")) {
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_yellow);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.yellow_1));
                } else {
                    // Red is the fallback, so a status string the code does not recognise is shown
                    // in red rather than left unstyled.
                    mParamStatus.setBackgroundResource(R.drawable.tv_param_status_red);
                    mParamStatus.setTextColor(getActivity().getResources().getColor(R.color.red_1));
                }
            }
        }
    }
}
