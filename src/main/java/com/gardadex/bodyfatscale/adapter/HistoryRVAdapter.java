/*
 * Lists body-measurement history as RecyclerView rows, one per day, each showing a date and a
 * collapsible nested list of that day's readings. The outer adapter binds the date and the
 * readings into an MViewHolder and stores the row position as the item view's tag. The holder's
 * click handlers read that tag back to report row clicks and reading clicks through
 * OnListClickListener. Each holder owns its own readings list and nested HistoryListViewAdapter,
 * which formats each reading. The expanded state lives in the arrow view's selected flag, so it
 * belongs to the holder, not to the data item.
 */
package com.gardadex.bodyfatscale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.adapter.abslistview.CommonAdapter;
import com.gardadex.bodyfatscale.adapter.abslistview.ViewHolder;
import com.gardadex.bodyfatscale.bean.HistoryListInfo;
import com.gardadex.bodyfatscale.widget.AutoHeightListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryRVAdapter extends RecyclerView.Adapter<HistoryRVAdapter.MViewHolder> {

    /**
     * Day entries backing the rows; may be null, in which case getItemCount reports no items.
     */
    private List<HistoryListInfo.ListBean.DataBeanX> mHistoryBeanList;
    private Context mContext;
    private OnListClickListener mListener;

    public HistoryRVAdapter(List<HistoryListInfo.ListBean.DataBeanX> historyBeanList, Context context, OnListClickListener listener) {
        mHistoryBeanList = historyBeanList;
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mHistoryBeanList == null ? 0 : mHistoryBeanList.size();
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        // Uses the list without a null check; a null list gives zero items, so no position is
        // bound.
        holder.dateTv.setText(mHistoryBeanList.get(position).getDate());
        holder.setData(mHistoryBeanList.get(position).getData());
        // The tag is the only link from a holder's views back to its row; both click handlers cast
        // it to Integer, so it must be set on every bind.
        holder.itemView.setTag(position);
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView adds the item view to its parent
        // itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_history_list_mode, viewGroup, false);
        MViewHolder viewHolder = new MViewHolder(itemView, mListener, mContext);
        return viewHolder;
    }


    /**
     * Holds one day row: date text, expand toggle, day tag icon and the nested reading list.
     */
    static class MViewHolder extends RecyclerView.ViewHolder {

        private View itemView;

        TextView dateTv;
        ImageView mDayTagImgv;

        private ImageView mArrowImgv;
        private LinearLayout mToggleLayout;
        AutoHeightListView mListView;

        private OnListClickListener mListener;
        private Context mContext;

        private HistoryListViewAdapter mAdapter;

        /**
         * Backing list handed to each nested adapter; setData refills it in place.
         */
        private List<HistoryListInfo.ListBean.DataBeanX.DataBean> data;

        MViewHolder(View itemView, OnListClickListener listener, Context context) {
            super(itemView);

            mListener = listener;
            mContext = context;

            data = new ArrayList<>();
            this.itemView = itemView;
            // Created before initView so the list view can be given an adapter straight away.
            mAdapter = new HistoryListViewAdapter(mContext, R.layout.item_item_history, data);

            initView(itemView);
        }

        private void initView(View itemView) {

            dateTv = itemView.findViewById(R.id.tv_date);

            // Reports the tagged outer position, then closes the row: the arrow, the list and the
            // day tag.
            itemView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onItemClick((Integer) v.getTag());
                }
                mArrowImgv.setSelected(false);
                mListView.setVisibility(View.GONE);
                mDayTagImgv.setSelected(false);
            });

            // These fields are looked up after the row listener is installed; the lambda reads
            // them only when a click arrives, after initView has finished.
            mDayTagImgv = itemView.findViewById(R.id.imgv_day_tag);

            mArrowImgv = itemView.findViewById(R.id.imgv_arrow);
            mToggleLayout = itemView.findViewById(R.id.ll_toggle);
            mToggleLayout.setOnClickListener(v -> {
                // Each toggle click flips the arrow's selected flag, and the list visibility and
                // day tag follow it: selected means expanded.
                mArrowImgv.setSelected(!mArrowImgv.isSelected());
                mListView.setVisibility(mArrowImgv.isSelected() ? View.VISIBLE : View.GONE);
                mDayTagImgv.setSelected(mArrowImgv.isSelected());
            });

            mListView = itemView.findViewById(R.id.list_view);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener((parent, view, position, id) -> {
                if (mListener != null) {
                    // Reports the outer row, read from the item view's tag, together with the
                    // reading's index within that day.
                    mListener.onSecondItemClick((Integer) this.itemView.getTag(), position);
                }
            });
            // Rows start collapsed.
            mListView.setVisibility(View.GONE);
        }

        public void setData(List<HistoryListInfo.ListBean.DataBeanX.DataBean> list) {
            // Re-applies the holder's current arrow state, so a recycled holder rebound to another
            // day keeps whatever expanded state it last had.
            mListView.setVisibility(mArrowImgv.isSelected() ? View.VISIBLE : View.GONE);
            mDayTagImgv.setSelected(mArrowImgv.isSelected());
            // Refills the holder's own list instead of keeping a reference to the caller's list.
            data.clear();
            data.addAll(list);
            // A fresh nested adapter over the refilled list is set on the list view, which makes
            // it redraw with the new day's readings.
            mAdapter = new HistoryListViewAdapter(mContext, R.layout.item_item_history, data);
            mListView.setAdapter(mAdapter);
        }

        static class HistoryListViewAdapter extends CommonAdapter<HistoryListInfo.ListBean.DataBeanX.DataBean> {
            HistoryListViewAdapter(Context context, int layoutId, List<HistoryListInfo.ListBean.DataBeanX.DataBean> datas) {
                super(context, layoutId, datas);
            }

            @Override
            protected void convert(ViewHolder holder, HistoryListInfo.ListBean.DataBeanX.DataBean dataBean, int position) {
                holder.setText(R.id.tv_time, dataBean.getHour());
                // Rounds weight to one decimal place: 65.37 becomes 653.7, rounds to 654, and
                // divides back to 65.4.
                holder.setText(R.id.tv_weight, ((int) Math.round(dataBean.getWeight() * 10.0) / 10.0) + "");
                holder.setText(R.id.tv_bf_rate, dataBean.getFatRate() + "%");
                holder.setText(R.id.tv_bmi_rate, dataBean.getBMI());
                if (dataBean.getVisceralFat() == 0) {
                    holder.setText(R.id.tv_vf_rate, "0");
                } else {
                    holder.setText(R.id.tv_vf_rate, dataBean.getVisceralFat() + "");
                }


                /**
                 * 根据BMI进行相关判断：
                 * 1、偏瘦：<18.5
                 * 2、正常：18.5=<x<24
                 * 3、超重：24=<x<28
                 * 4、肥胖：>=28
                 */
                try {
                    // The BMI arrives as a string and is parsed only to pick the band; each lower
                    // bound is inclusive, so 23.9 falls in the second band and 24.0 in the third.
                    float bmi = Float.valueOf(dataBean.getBMI());
                    if (bmi < 18.5) {
                        holder.setText(R.id.tv_param_status, "偏瘦");
                    } else if (18.5 <= bmi && bmi < 24) {
                        holder.setText(R.id.tv_param_status, "正常");
                    } else if (24 <= bmi && bmi < 28) {
                        holder.setText(R.id.tv_param_status, "超重");
                    } else {
                        holder.setText(R.id.tv_param_status, "肥胖");
                    }
                } catch (Exception e) {
                    // If the BMI cannot be parsed, the row shows the normal-band label rather than
                    // leaving the status blank.
                    e.printStackTrace();
                    holder.setText(R.id.tv_param_status, "正常");
                }
            }
        }
    }

    /**
     * Callbacks for the two click levels: onItemClick gets the outer row position, and
     * onSecondItemClick gets the outer row and the reading index within it.
     */
    public interface OnListClickListener {
        void onItemClick(int position);

        void onSecondItemClick(int parentPosition, int position);
    }
}
