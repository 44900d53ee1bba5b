package com.gardadex.bodyfatscale.activity;

import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;

/**
 * Picker selection listener passing the three option indexes and the view to
 * EditUserMessageActivity in the same order.
 */
final class EditUserMessageActivityLambda1 implements OptionsPickerView.OnOptionsSelectListener {
    private final Object activity;

    public EditUserMessageActivityLambda1(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionsSelect(int i, int i2, int i3, View view) {
        ((EditUserMessageActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_EditUserMessageActivity_8206(i, i2, i3, view);
    }
}
