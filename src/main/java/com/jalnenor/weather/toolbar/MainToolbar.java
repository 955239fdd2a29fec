/*
 * Toolbar that throws away the children it was inflated with and puts a single TitlebarView in
 * their place, then passes its text, size, appearance and icon setters on to that view. An
 * overflow popup menu is anchored on the title bar's right area. Its item clicks are routed
 * through this toolbar to one listener set by the caller. slideUp and slideDown move the toolbar
 * and a companion view together by the toolbar's height. A flag shared by both methods holds back
 * a slideUp that arrives before the toolbar has been laid out.
 */
package com.jalnenor.weather.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

import com.jalnenor.weather.R;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.utils.ViewUtils;

public final class MainToolbar extends Toolbar implements PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "MainToolbar";
    /**
     * Slide animation length in milliseconds. A call with animation false uses 0 instead, so the
     * views jump straight to their end position.
     */
    private static final int SLIDE_DURATION = 300;
    private static final AccelerateDecelerateInterpolator SLIDE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    private PopupMenu.OnMenuItemClickListener listener;
    /**
     * Created in onFinishInflate along with titlebarView, so both stay null until inflation has
     * finished.
     */
    private MainToolbarMenu overflowMenu;
    private TitlebarView titlebarView;
    /**
     * True while a slideUp is waiting for the first layout because the height was still 0. It
     * stops further slideUp calls from queuing a second wait.
     */
    private boolean hasGlobalLayoutListener;

    public MainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overload taking PopupMenu's listener type, separate from Toolbar's own menu listener. It
     * only stores the target that onMenuItemClick forwards overflow menu clicks to.
     */
    public void setOnMenuItemClickListener(final PopupMenu.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (listener != null) {
            listener.onMenuItemClick(item);
        }
        // Always reports the click as unhandled, whatever the forwarded listener returns.
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title bar must exist before the menu, because the menu uses the title bar's right
        // area as its anchor.
        titlebarView = new TitlebarView(getContext());
        overflowMenu = new MainToolbarMenu(getContext(), titlebarView.getRightView());
        overflowMenu.setOnMenuItemClickListener(this);
        // Drops any children declared in the layout XML, leaving the title bar as the only child.
        removeAllViews();
        addView(titlebarView);
    }

    /**
     * 设置主标题信息
     */
    public void setTitle(String titleString) {
        // Null or empty text is ignored, so these text setters cannot clear a label. The null
        // check covers calls made before onFinishInflate, which then have no effect.
        if (!TextUtils.isEmpty(titleString)) {
            if (null != titlebarView) {
                titlebarView.setTitle(titleString);
            }
        }
    }

    /**
     * 设置主标题padding信息
     */
    public void setTitlePadding(int left, int top, int right, int bottom) {
        titlebarView.setTitlePadding(left, top, right, bottom);
    }

    /**
     * 设置副标题信息
     */
    public void setSubTitle(String subTitleString) {
        if (!TextUtils.isEmpty(subTitleString)) {
            if (null != titlebarView) {
                titlebarView.setSubTitle(subTitleString);
            }
        }
    }

    /**
     * 设置左标题信息
     */
    public void setLeftTitle(String leftTitleString) {
        if (!TextUtils.isEmpty(leftTitleString)) {
            if (null != titlebarView) {
                titlebarView.setLeftTitle(leftTitleString);
            }
        }
    }

    /**
     * 设置右标题信息
     */
    public void setRightTitle(String rightTitleString) {
        if (!TextUtils.isEmpty(rightTitleString)) {
            if (null != titlebarView) {
                titlebarView.setRightTitle(rightTitleString);
            }
        }
    }

    /**
     * 设置主标题字体大小
     */
    public void setTitleSize(int size) {
        // The size is passed on and applied in sp. Before onFinishInflate the call does nothing.
        if (null != titlebarView) {
            titlebarView.setTitleSize(size);
        }
    }

    /**
     * 设置子标题字体大小
     */
    public void setSubTitleSize(int size) {
        if (null != titlebarView) {
            titlebarView.setSubTitleSize(size);
        }
    }

    /**
     * 设置左字体大小
     */
    public void setLeftTitleSize(int size) {
        if (null != titlebarView) {
            titlebarView.setLeftTitleSize(size);
        }
    }

    /**
     * 设置右字体大小
     */
    public void setRightTitleSize(int size) {
        if (null != titlebarView) {
            titlebarView.setRightTitleSize(size);
        }
    }

    /**
     * 设置主标题属性
     */
    public void setTitleAppearance(int resid) {
        if (null != titlebarView) {
            titlebarView.setTitleAppearance(resid);
        }
    }

    /**
     * 设置副标题属性
     */
    public void setSubTitleAppearance(int resid) {
        if (null != titlebarView) {
            titlebarView.setSubTitleAppearance(resid);
        }
    }

    /**
     * 设置左标题属性
     */
    public void setLeftTitleAppearance(int resid) {
        if (null != titlebarView) {
            titlebarView.setLeftTitleAppearance(resid);
        }
    }

    /**
     * 设置右标题属性
     */
    public void setRightTitleAppearance(int resid) {
        if (null != titlebarView) {
            titlebarView.setRightTitleAppearance(resid);
        }
    }

    /**
     * 设置左侧图标
     */
    public void setLeftIcon(int resid) {
        if (null != titlebarView) {
            titlebarView.setLeftIcon(resid);
        }
    }

    /**
     * 设置左侧图标size
     */
    public void setLeftIconSize(int width, int height) {

        if (null != titlebarView) {
            titlebarView.setLeftIconSize(width, height);
        }
    }

    /**
     * 设置右侧图标
     */
    public void setRightIcon(int resid) {
        if (null != titlebarView) {
            titlebarView.setRightIcon(resid);
        }
    }

    /**
     * 设置右侧图标size
     */
    public void setRightIconSize(int width, int height) {
        if (null != titlebarView) {
            titlebarView.setRightIconSize(width, height);
        }
    }

    /**
     * 慢慢上移
     */
    public void slideUp(boolean animation, View toolView) {
        if (hasGlobalLayoutListener) {
            return;
        }
        // With a height of 0 the slide distance would also be 0, so the move is retried with the
        // same arguments once the toolbar has been laid out.
        if (getHeight() == 0) {
            hasGlobalLayoutListener = true;
            ViewUtils.doOnGlobalLayout(this, (view) -> {
                // A slideDown since then has cancelled the wait.
                if (hasGlobalLayoutListener) {
                    hasGlobalLayoutListener = false;
                    slideUp(animation, toolView);
                }
            });
            return;
        }
        if (isSlideUp()) {
            TLog.e(TAG, "MainToolbar.slideDown", "Already slide up.");
            return;
        }
        // The popup is anchored inside the toolbar, so it is closed before the toolbar slides off
        // screen.
        if (null != overflowMenu) {
            overflowMenu.dismiss();
        }
        // Both views move by the toolbar's height, for example -56 px for a 56 px toolbar, so the
        // companion view follows the toolbar up and stays next to it.
        animate().translationY(-getHeight())
                .setDuration(animation ? SLIDE_DURATION : 0)
                .setInterpolator(SLIDE_INTERPOLATOR)
                .start();
        toolView.animate().translationY(-getHeight())
                .setDuration(animation ? SLIDE_DURATION : 0)
                .setInterpolator(SLIDE_INTERPOLATOR)
                .start();
    }

    /**
     * 慢慢下移
     */
    public void slideDown(boolean animation, View toolView) {
        // A slideUp still waiting for layout is cancelled.
        hasGlobalLayoutListener = false;
        // Only the toolbar's own offset is checked. When it is already 0, the companion view is
        // left wherever it is.
        if (getTranslationY() == 0) {
            TLog.e(TAG, "MainToolbar.slideDown", "Already slide down.");
            return;
        }
        animate().translationY(0)
                .setDuration(animation ? SLIDE_DURATION : 0)
                .setInterpolator(SLIDE_INTERPOLATOR)
                .start();

        toolView.animate().translationY(0)
                .setDuration(animation ? SLIDE_DURATION : 0)
                .setInterpolator(SLIDE_INTERPOLATOR)
                .start();
    }

    /**
     * 是否隐藏
     */
    public boolean isSlideUp() {
        // True only once a slide has finished. For a 56 px toolbar, translationY must be exactly
        // -56, so a mid-animation value such as -30 gives false. A toolbar not yet laid out, with
        // height 0, also gives false.
        return getHeight() != 0 && getTranslationY() == -getHeight();
    }

    public MainToolbarMenu getOverflowMenu() {
        return overflowMenu;
    }
}
