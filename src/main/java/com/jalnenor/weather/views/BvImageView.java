/*
 * Adds nothing to AppCompatImageView: the shorter constructors chain to the three-argument one,
 * passing null attributes and style 0, which then calls the superclass.
 */
package com.jalnenor.weather.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view for title-bar icons and buttons.
 */
public class BvImageView extends AppCompatImageView {

    public BvImageView(Context context) {
        this(context, null);
    }

    public BvImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BvImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
