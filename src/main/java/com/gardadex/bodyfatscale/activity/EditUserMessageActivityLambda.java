package com.gardadex.bodyfatscale.activity;

import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;

/**
 * Picker selection listener for a second EditUserMessageActivity handler; indexes and view are
 * passed through unchanged.
 */
final class EditUserMessageActivityLambda implements OptionsPickerView.OnOptionsSelectListener {
    private final Object activity;

    public EditUserMessageActivityLambda(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionsSelect(int i, int i2, int i3, View view) {
        ((EditUserMessageActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_EditUserMessageActivity_7443(i, i2, i3, view);
    }
}
