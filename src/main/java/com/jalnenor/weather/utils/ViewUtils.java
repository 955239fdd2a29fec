package com.jalnenor.weather.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnenor.weather.R;

public class ViewUtils {
    //The separator for the file extension
    public static final String FILE_EXTENSION_SEPARATOR = ".";

    /**
     * Get status bar height
     *
     * @param context Context
     * @return Status bar height
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId;
        int height = 0;
        resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelOffset truncates, while the Resources overload uses
            // getDimensionPixelSize, which rounds, so the two can differ by a pixel. The result is
            // 0 when the framework dimension is absent.
            height = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return height;
    }


    /**
     * dp to px
     *
     * @param context Context
     * @param dpValues Dip value
     * @return Pixel value
     */
    public static int dp2Px(Context context, float dpValues) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest only for non-negative input, e.g. 10dp at
        // density 2.625 gives 26.75, which becomes 26.
        return (int) (dpValues * scale + 0.5f);
    }

    /**
     * sp转px
     *
     * @param context Context
     * @param spValues Sip value
     * @return Pixel value
     */
    public static int sp2Px(Context context, float spValues) {
        // scaledDensity includes the user's font size setting, e.g. 14sp at 3.0 gives 42.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValues * fontScale + 0.5f);
    }

    /**
     * Get window width
     *
     * @param context Context
     * @return Window width
     */
    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        // getRealSize counts the full display including system bars, so this can exceed
        // getScreenMetrics, which reads DisplayMetrics.
        wm.getDefaultDisplay().getRealSize(outPoint);
        return outPoint.x;
    }

    /**
     * Get window height
     *
     * @param context Context
     * @return Window height
     */
    public static int getWindowHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        wm.getDefaultDisplay().getRealSize(outPoint);
        return outPoint.y;
    }

    /**
     * 获取窗口尺寸
     *
     * @param context
     * @return WindSize
     */
    public static Point getWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        wm.getDefaultDisplay().getRealSize(outPoint);
        return outPoint;
    }

    /**
     * Get the screen orientation
     *
     * @param context Context
     * @return Screen orientation direction, horizontally and vertically
     */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public interface ViewRunnable {
        void run(View view);
    }


    public static int getStatusBarHeight(Resources resources) {
        int height = 0;
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = resources.getDimensionPixelSize(resId);
        }
        return height;
    }

    /**
     * Get root view that from activity
     *
     * @param activity activity
     * @return Root view
     */
    public static View getRootView(Activity activity){
        // The first child of the content frame is the view given to setContentView. It is null
        // before any content is set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Set transparency
     *
     * @param view Need to set the view
     * @param alpha Transparency value
     */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * Can be listening View Whole process，Rendering completion callback
     *
     * @param view
     * @param runnable
     */
    public static void doOnGlobalLayout(final View view, final ViewRunnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener before running the callback makes it fire only once, on
                // the first layout pass. The observer is fetched again from the view because the
                // one present at registration may have been replaced.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run(view);
            }
        });
    }

    /**
     * View rotation animation
     */
    public static void rotateAnim(View view, long duration) {
        // The relative 0.5 pivots spin the view around its centre. The linear interpolator keeps
        // each lap at constant speed, and the rotation repeats until the animation is cleared.
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);//顺时针旋转360度
        anim.setFillAfter(true);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        view.startAnimation(anim);
    }

    /**
     * View rotation animation
     */
    public static void rotateAnim(View view, float fromDegrees, float toDegrees, float pivotXValue, float pivotYValue, long duration) {
        // The pivots are absolute pixels from the view's left and top edges. Unlike the overload
        // above, this plays once and holds the final angle.
        RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees,
                RotateAnimation.ABSOLUTE, pivotXValue,
                RotateAnimation.ABSOLUTE, pivotYValue);
        anim.setFillAfter(true);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        view.startAnimation(anim);
    }


    /**
     * Gets the resource ID of the picture according to the picture
     *
     * @param context Context
     * @param imgName Picture name
     * @return Return resource ID
     */
    public static int getResourceIdByIdentifier(Context context, String imgName) {
        String identifier = imgName;
        // Only the last extension is stripped, e.g. "sunny.png" becomes "sunny". The result is 0
        // when this package has no drawable by that name.
        int extenPosition = imgName.lastIndexOf(FILE_EXTENSION_SEPARATOR);
        if (extenPosition != -1)
            identifier = imgName.substring(0, extenPosition);
        return context.getResources().getIdentifier(identifier, "drawable", context.getPackageName());
    }

    /**
     * Sets the title bar style, icon, and text
     *
     * @param activity Title bar
     * @param title    Title bar title
     * @param leftIcon The icon style on the left side of the title bar
     * @param listener The click event of the icon on the left side of the title bar
     */
    public static void initMainTitle(Activity activity, String title, int leftIcon, View.OnClickListener listener) {
        Toolbar titleBar = activity.findViewById(R.id.main_toolbar);
        if (null != titleBar) {
            TextView textViews = titleBar.findViewById(R.id.tv_title);
            if (null != textViews) {
                if (null != title) {
                    textViews.setText(title);
                } else {
                    textViews.setText(activity.getTitle());
                }
            }

            ImageView imageView = titleBar.findViewById(R.id.iv_left);
            if (null != imageView) {
                // A value of -1 keeps the icon from the layout. Auto-mirroring flips the icon in
                // right-to-left layouts.
                if (-1 != leftIcon) {
                    Drawable drawable = activity.getResources().getDrawable(leftIcon);
                    drawable.setAutoMirrored(true);
                    imageView.setImageDrawable(drawable);
                }
                if (null != listener) {
                    imageView.setOnClickListener(listener);
                } else {
                    // With no listener given, the icon acts as a back button.
                    imageView.setOnClickListener(v -> activity.onBackPressed());
                }
            }
        }
    }

    /**
     *
     * Determine if the control is visible on the current screen
     *
     * @param context Context
     * @param targetView Views to be scanned
     * @return Determine results
     */
    public static Boolean checkIsVisible(Context context, View targetView) {
        int screenW = getScreenMetrics(context).x;
        int screenH = getScreenMetrics(context).y;
        Rect visiblePart = new Rect(0, 0, screenW, screenH);
        int[] leftTop = new int[2];
        targetView.getLocationInWindow(leftTop);
        // The result depends only on getLocalVisibleRect, which overwrites visiblePart with the
        // view's unclipped region. True means some part of the view is visible, not all of it.
        if (targetView.getLocalVisibleRect(visiblePart)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the display size of the screen
     *
     * @param context Context
     * @return Size display
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen, h_screen);
    }

    //设置状态栏透明，可选让布局延伸到导航栏下
    public static void translucentSystemUi(Activity activity, boolean isTranslucentNavibar, boolean IsLightStatusBar) {
        View decorView = activity.getWindow().getDecorView();
        int uiMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int uiVisibility;
        if (isTranslucentNavibar) {
            // The LAYOUT flags let content draw under the navigation and status bars. STABLE keeps
            // the reported insets fixed while the bars show or hide.
            uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // Dark bar icons are requested only when night mode is explicitly off. In night mode, or
        // when it is undefined, both bars keep the default light icons.
        if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
            if (IsLightStatusBar) {
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        // This replaces every system UI flag set earlier on the decor view, not just the ones
        // listed here.
        decorView.setSystemUiVisibility(uiVisibility);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().setNavigationBarColor(activity.getColor(R.color.bv_card_preference_color));
    }

}
