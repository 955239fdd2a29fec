/*
 * Looks up MainActivity's views under a root view, stores them in the activity's fields and routes
 * clicks on the back, city-manager, about and add-city views to the activity's onClick; unbind
 * undoes both. A lookup fails at once if its id is absent or the view has the wrong type, and the
 * message string names the field for that error. The four clickable views are also kept here,
 * because unbind clears the activity's fields before it detaches the listeners. unbind works once,
 * and the stored activity reference marks whether it has run.
 */
package com.jalnenor.weather.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnenor.weather.R;
import com.jalnenor.weather.views.BvImageView;
import com.jalnenor.weather.views.BvSelectTipsView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which a later call reads as already cleared.
   */
  private MainActivity target;

  /**
   * Kept so unbind can detach the back view's click listener; the next three fields do the same
   * for the other clickable views.
   */
  private View view7f0800d9;

  private View view7f0800cc;

  private View view7f0800cd;

  private View view7f0801ca;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the activity window's decor view as the search root, so any view in the window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.layoutMain = Utils.findRequiredView(source, R.id.layout_main, "field 'layoutMain'");
    target.selectTipLinearLayout = Utils.findRequiredViewAsType(source, R.id.linearlayout_city_postion_tip, "field 'selectTipLinearLayout'", LinearLayout.class);
    target.selectTipView = Utils.findRequiredViewAsType(source, R.id.bv_select_tips_view, "field 'selectTipView'", BvSelectTipsView.class);
    View view = Utils.findRequiredView(source, R.id.iv_back, "field 'imageBack' and method 'onClick'");
    target.imageBack = Utils.castView(view, R.id.iv_back, "field 'imageBack'", BvImageView.class);
    view7f0800d9 = view;
    // Debounced so a burst of quick taps reaches onClick once; each of the four listeners passes
    // the tapped view, which lets onClick tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleUpdateStatus = Utils.findRequiredViewAsType(source, R.id.tv_title_update_status, "field 'titleUpdateStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_city_manager, "field 'cityManager' and method 'onClick'");
    target.cityManager = Utils.castView(view, R.id.ib_city_manager, "field 'cityManager'", BvImageView.class);
    view7f0800cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_title_about, "field 'aboutMunu' and method 'onClick'");
    target.aboutMunu = Utils.castView(view, R.id.ib_title_about, "field 'aboutMunu'", BvImageView.class);
    view7f0800cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_city, "field 'addCityButtom' and method 'onClick'");
    target.addCityButtom = Utils.castView(view, R.id.tv_add_city, "field 'addCityButtom'", TextView.class);
    view7f0801ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.vp_weather, "field 'viewPager2'", ViewPager2.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here rather than touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutMain = null;
    target.selectTipLinearLayout = null;
    target.selectTipView = null;
    target.imageBack = null;
    target.titleUpdateStatus = null;
    target.cityManager = null;
    target.aboutMunu = null;
    target.addCityButtom = null;
    target.viewPager2 = null;

    view7f0800d9.setOnClickListener(null);
    view7f0800d9 = null;
    view7f0800cc.setOnClickListener(null);
    view7f0800cc = null;
    view7f0800cd.setOnClickListener(null);
    view7f0800cd = null;
    view7f0801ca.setOnClickListener(null);
    view7f0801ca = null;
  }
}
