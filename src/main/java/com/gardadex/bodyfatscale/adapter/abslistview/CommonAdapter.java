/*
 * Base adapter for ListView and GridView rows. getView gets a row through ViewHolder.get, which
 * inflates mLayoutId only when no recycled view is passed in. For a fresh row it runs
 * onViewHolderCreated once, and then it calls convert on every display with the item at that
 * position.
 */
package com.gardadex.bodyfatscale.adapter.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView / GridView 通用适配器：子类只需在 convert 中绑定一行数据。
 * 适配器持有传入的列表本身，调用方改动列表后调用 notifyDataSetChanged。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        // A null convertView means ViewHolder.get has just inflated a new row; a recycled row
        // already had this hook run.
        if (convertView == null) {
            //新建的行，只回调一次
            onViewHolderCreated(holder, holder.getConvertView());
        }
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * 绑定一行数据，每次显示都会调用
     */
    protected abstract void convert(ViewHolder holder, T item, int position);

    /**
     * 新建一行时调用，适合设置监听等只需设置一次的内容
     */
    public void onViewHolderCreated(ViewHolder holder, View itemView) {
    }
}
