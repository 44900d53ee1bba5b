package com.gardadex.bodyfatscale.activity;

import android.widget.RadioGroup;

/**
 * Radio group listener forwarding the group and the newly checked id to ParamsSummaryActivity
 * unchanged.
 */
final class ParamsSummaryActivityLambda implements RadioGroup.OnCheckedChangeListener {
    private final Object activity;

    public ParamsSummaryActivityLambda(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        ((ParamsSummaryActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_ParamsSummaryActivity_2089(radioGroup, i);
    }
}
