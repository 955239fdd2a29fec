/*
 * Popup menu for the toolbar's overflow items, shown against the given anchor view with no gravity
 * and styled by the theme's action overflow menu attribute.
 */
package com.jalnenor.weather.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import com.jalnenor.weather.R;

public final class MainToolbarMenu extends PopupMenu {

    private static final String TAG = "MainToolbarMenu";

    public MainToolbarMenu(Context context, View anchor) {
        super(context, anchor, Gravity.NO_GRAVITY, R.attr.actionOverflowMenuStyle, 0);

    }

}
