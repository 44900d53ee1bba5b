package com.gardadex.bodyfatscale.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * List item click listener forwarding the view, adapter position and row id to MainActivity
 * unchanged.
 */
final class MainActivityLambda7 implements AdapterView.OnItemClickListener {
    private final Object activity;

    public MainActivityLambda7(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_10697(adapterView, view, i, j);
    }
}
