/*
 * Caches the child views of one list row. get either inflates a new row and wraps it, or returns
 * the holder stored in a recycled row's tag. getView finds each id with findViewById once and then
 * serves it from a SparseArray. The setters return this so calls can be chained inside convert.
 */
package com.gardadex.bodyfatscale.adapter.abslistview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表行的控件缓存：每行一个，挂在行视图的 tag 上，行视图复用时一起复用。
 */
public class ViewHolder {
    private final SparseArray<View> mViews;
    private final View mConvertView;
    private final Context mContext;

    public ViewHolder(Context context, View itemView) {
        mContext = context;
        mConvertView = itemView;
        mViews = new SparseArray<>();
        // Storing the holder in the tag is what lets get recover it later; a convertView whose tag
        // is not a ViewHolder would fail the cast there.
        mConvertView.setTag(this);
    }

    /**
     * 复用 convertView 的 holder，没有时按布局新建一行
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new ViewHolder(context, itemView);
        }
        return (ViewHolder) convertView.getTag();
    }

    /**
     * 按 id 查找控件，找到后缓存
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id is stored as null, and a null lookup misses, so the next call searches
            // the row again.
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for a type the view is not throws ClassCastException at
        // the caller's assignment.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        tv.setTextColor(ContextCompat.getColor(mContext, colorRes));
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they give up their layout space rather than leaving a gap.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
