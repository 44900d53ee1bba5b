/*
 * Text view whose text is drawn with the typeface in the asset iconfont.ttf. The two shorter
 * constructors chain into the three-argument one, which loads the font.
 */
package com.gardadex.bodyfatscale.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class IconFontView extends AppCompatTextView {

    public IconFontView(Context context) {
        this(context,null);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loaded from the assets anew for every instance; a missing asset makes createFromAsset
        // throw during construction.
        Typeface mIconFont = Typeface.createFromAsset(context.getAssets(),"iconfont.ttf");
        setTypeface(mIconFont);
    }
}
