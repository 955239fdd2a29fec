/*
 * Binds CityManagerActivity's five view fields to views found by id and later clears them. The
 * one-argument constructor searches the window's decor view; the two-argument one searches any
 * given root view. unbind nulls both the target reference and each field, so the activity's views
 * are no longer held through these references.
 */
package com.jalnenor.weather.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnenor.weather.R;

public class CityManagerActivity_ViewBinding implements Unbinder {
  private CityManagerActivity target;

  public CityManagerActivity_ViewBinding(CityManagerActivity target) {
    // Uses the decor view as the root, so every bound id must exist somewhere in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public CityManagerActivity_ViewBinding(CityManagerActivity target, View source) {
    this.target = target;

    // The quoted text names each field for the error message of the lookup.
    target.recyclerview_city_manager = Utils.findRequiredViewAsType(source, R.id.recyclerview_city_manager, "field 'recyclerview_city_manager'", RecyclerView.class);
    target.layout_city_bottom = Utils.findRequiredViewAsType(source, R.id.layout_city_bottom, "field 'layout_city_bottom'", LinearLayout.class);
    target.iv_city_bottom = Utils.findRequiredViewAsType(source, R.id.iv_city_bottom, "field 'iv_city_bottom'", ImageView.class);
    target.tv_city_bottom = Utils.findRequiredViewAsType(source, R.id.tv_city_bottom, "field 'tv_city_bottom'", TextView.class);
    target.search_button = Utils.findRequiredViewAsType(source, R.id.search_button, "field 'search_button'", SearchView.class);
  }

  @Override
  public void unbind() {
    CityManagerActivity target = this.target;
    // A second unbind throws, because the target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_city_manager = null;
    target.layout_city_bottom = null;
    target.iv_city_bottom = null;
    target.tv_city_bottom = null;
    target.search_button = null;
  }
}
