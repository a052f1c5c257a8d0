/*
 * Loads the Raleway font from assets once and applies it to every instance.
 */
package com.callafen.wegrow.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's Raleway font.
 */
public class RalewayTextView extends TextView {
    static Typeface raleway;

    public RalewayTextView(Context context) {
        this(context, null);
    }

    public RalewayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typeface is held in a static field, so only the first view created in the process
        // reads the asset file.
        if (raleway == null) {
            raleway = Typeface.createFromAsset(context.getAssets(), "Raleway-Regular.ttf");
        }
        setTypeface(raleway);
    }
}
