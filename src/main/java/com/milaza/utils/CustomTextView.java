/*
 * A TextView that takes its typeface from a font file in the app's assets, named through custom
 * XML attributes. Every constructor calls init. init reads the TSCustomTextViewFont styleable,
 * falls back to a default font name and normal style, and applies the result.
 */
package com.milaza.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.milaza.R;

public class CustomTextView extends TextView {
    public CustomTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CustomTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public CustomTextView(final Context context) {
        super(context);
        init(context, null);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // Without attributes nothing is read or applied, so the view keeps TextView's default
        // typeface.
        if(attrs != null) {
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TSCustomTextViewFont);
            String fontname = "AvenirLTStd-Book.otf";
            int textStyle = 0;

            if (styledAttrs != null) {
                final int N = styledAttrs.getIndexCount();
                for (int i = 0; i < N; ++i) {
                    int attr = styledAttrs.getIndex(i);
                    // styleable index 1 holds the font name, index 0 the text style
                    if (attr == 1) {
                        fontname = styledAttrs.getString(attr);
                    } else if (attr == 0) {
                        textStyle = styledAttrs.getInt(attr, Typeface.NORMAL);
                    }
                }
                // A TypedArray comes from a shared pool, so it is recycled once reading is done
                // and must not be touched afterward.
                styledAttrs.recycle();
            }

            final Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontname);
            // A textStyle of 0 equals Typeface.NORMAL, so the one-argument setter is used. Other
            // values, such as 1 (Typeface.BOLD), go to setTypeface(Typeface, int), which can
            // synthesize the style.
            if(textStyle != 0) {
                setTypeface(customFont, textStyle);
            }
            else {
                setTypeface(customFont);
            }
        }
    }
}
