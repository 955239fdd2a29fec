/*
 * Gates app use behind a consent prompt for the user agreement and privacy statement, keeping the
 * answer and an agreement version in the "statement" shared preferences. showStatementDialog calls
 * back at once when consent is already stored. Otherwise it shows a non-cancelable dialog whose
 * text links open StatementActivity, and it stores consent only when agree is pressed.
 * saveAgreementVer stores a version and clears consent, so the prompt appears again on the next
 * call. The static statementDialog holds the last dialog from showStatementDialog until
 * destroyStatementDialog clears it; showStatementHtmlDialog is a private variant that shows the
 * agreement HTML inside the dialog itself.
 */
package com.jalnenor.statement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class StatementDialogUtil {
    /**
     * Set only by showStatementDialog; it keeps the dialog, and through it the activity, reachable
     * until destroyStatementDialog runs.
     */
    private static AlertDialog statementDialog;

    public interface StatementDialogCallback {
        void onAgreeClick();
    }

    public interface StatementCancelCallback {
        void onCancelClick();
    }

    /**
     * Without a cancel callback, pressing cancel finishes the activity.
     */
    public static void showStatementDialog(final Activity activity, final StatementDialogCallback callback) {
        showStatementDialog(activity, callback, null);
    }

    public static void showStatementDialog(final Activity activity, final StatementDialogCallback callback, final StatementCancelCallback cancelCallback) {
        HttpUtil.checkNewStatement(activity.getApplicationContext());
        // Stored consent skips the dialog entirely, and the callback then runs before this method
        // returns.
        if (isAlreadyAgree(activity)) {
            if (callback != null) {
                callback.onAgreeClick();
            }
            return;
        }
        View dialog_layout = LayoutInflater.from(activity).inflate(R.layout.dialog_statement2,
                null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(dialog_layout);
        final AlertDialog dialog = builder.create();
        // Kept in the static field so destroyStatementDialog can dismiss it later. A second call
        // replaces the reference without dismissing the earlier dialog.
        statementDialog = dialog;
        // Non-cancelable, so back presses and outside touches do not close it; only the two
        // buttons do.
        statementDialog.setCancelable(false);
        ImageView title_icon = dialog_layout.findViewById(R.id.title_icon);
        TextView contentText = dialog_layout.findViewById(R.id.notice_content);
        title_icon.setImageDrawable(getAppIcon(activity));
        setClickableText(activity, contentText);
        Button cancelButton = dialog_layout.findViewById(R.id.cancel_btn);
        Button positiveButton = dialog_layout.findViewById(R.id.agree_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored with commit before the callback runs, so a callback that checks consent
                // again already sees true.
                saveAgreeStatus(activity, true);
                dialog.dismiss();
                if (callback != null) {
                    callback.onAgreeClick();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With a cancel callback the activity stays open and the caller decides what
                // happens next.
                if (cancelCallback == null) {
                    activity.finish();
                } else {
                    cancelCallback.onCancelClick();
                }
            }
        });
        statementDialog.show();
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        int mScreenHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = statementDialog.getWindow().getAttributes();
        // Phone portrait takes 94% of the width and 60% of the height, e.g. 1080 x 2340 px gives
        // 1015 x 1404. Phone landscape keeps the dialog's default size.
        if (!TabUtil.isTab(activity)) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = (int) (mScreenWidth * 0.94f);
                params.height = (int) (mScreenHeight * 0.6f);
            }
        }
        // Tablet portrait uses 70% x 50%; tablet landscape only sets the height to 80%, leaving
        // the width at its default.
        if (TabUtil.isTab(activity)) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = (int) (mScreenWidth * 0.7f);
                params.height = (int) (mScreenHeight * 0.5f);
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.height = (int) (mScreenHeight * 0.8f);
            }
        }
        // Pinned to the bottom edge and lifted by 10 dp converted to pixels.
        params.gravity = Gravity.BOTTOM;
        params.y = dip2px(activity, 10f);
        statementDialog.getWindow().setAttributes(params);
        statementDialog.getWindow().setBackgroundDrawableResource(R.drawable.statement_dialog_background);
    }

    /**
     * Dismisses the dialog while it is showing and always clears the reference, so a dialog that
     * was already closed does not keep its activity.
     */
    public static void destroyStatementDialog() {
        Log.d("Yun", "destroyStatementDialog:" + statementDialog);
        try {
            if (statementDialog != null && statementDialog.isShowing()) {
                statementDialog.dismiss();
            }
            statementDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both link strings must occur in the notice text: indexOf returns -1 otherwise and setSpan
     * then throws. Only the first occurrence of each string is made clickable.
     */
    private static void setClickableText(final Activity activity, final TextView contentText) {
        String tips = activity.getString(R.string.statement_notice);
        String click_span_user = activity.getString(R.string.click_span_user);
        String click_span_policy = activity.getString(R.string.click_span_policy);
        int startUser = tips.indexOf(click_span_user);
        int startPolicy = tips.indexOf(click_span_policy);
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        // Opens StatementActivity on the user agreement; the dialog stays open underneath, so
        // returning from the activity shows it again.
        ClickableSpan clickableUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent(activity, StatementActivity.class);
                    intent.putExtra("isUserAgreement", true);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#437DE2"));
            }
        };
        ClickableSpan clickablePolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent(activity, StatementActivity.class);
                    intent.putExtra("isUserAgreement", false);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#437DE2"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        builder.setSpan(clickableUser, startUser, startUser + click_span_user.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickablePolicy, startPolicy, startPolicy + click_span_policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A movement method is needed for taps on the text to reach the ClickableSpan onClick
        // handlers.
        contentText.setMovementMethod(SaLinkMovementMethod.getInstance());
        contentText.setText(builder);
    }

    /**
     * Embeds the user agreement HTML directly in the dialog. It also remembers the agreement
     * version when shown and compares it again on agree.
     */
    private static void showStatementHtmlDialog(final Activity activity, final StatementDialogCallback callback) {
        HttpUtil.checkNewStatement(activity);
        if (isAlreadyAgree(activity)) {
            if (callback != null) {
                callback.onAgreeClick();
            }
            return;
        }
        // Captured when the dialog opens and compared with the version read when agree is pressed.
        final int oldVer = getAgreementVer(activity);

        View dialog_layout = LayoutInflater.from(activity).inflate(R.layout.dialog_statement,
                null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(dialog_layout);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        ImageView title_icon = dialog_layout.findViewById(R.id.title_icon);
        WebView statement_web = dialog_layout.findViewById(R.id.statement_web);
        title_icon.setImageDrawable(getAppIcon(activity));
        WebSettings ws = statement_web.getSettings();
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true);
        ws.setDisplayZoomControls(false);
        ws.setJavaScriptEnabled(false);//设置是否支持JS, 考虑安全, 不支持
        ws.setAllowFileAccess(true); //设置可以访问文件
        ws.setBuiltInZoomControls(true); //设置是否支持缩放
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        Log.d("Yun", "densityDpi = " + densityDpi);
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) { // HDPI
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 240
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {// MDPI
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);// 160
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {// LDPI
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);// 120
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 240
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 240
        } else {
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);// 160
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        statement_web.setWebViewClient(new WebViewClient());

        // Only the user agreement is shown here, from the saved path or else the bundled asset.
        String statementPath = SaveFileUtil.getNewUserAgreementPath(activity);
        Log.d("Yun", "statement path:" + statementPath);
        if (statementPath != null) {
            statement_web.loadUrl("file://" + statementPath);
        } else {
            statement_web.loadUrl("file:///android_asset/locale_user.html");
        }

        Button cancelButton = dialog_layout.findViewById(R.id.cancel_btn);
        Button positiveButton = dialog_layout.findViewById(R.id.agree_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ver = getAgreementVer(activity);
                Log.d("Yun", "oldver:" + oldVer + " ver:" + ver);
                // If the stored version changed while the dialog was open, for example because
                // saveAgreementVer ran and cleared consent, agreement is not saved and the next
                // call shows the dialog again. The callback runs either way.
                if (oldVer == ver) {
                    saveAgreeStatus(activity, true);
                }
                dialog.dismiss();
                if (callback != null) {
                    callback.onAgreeClick();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Height is 60% of the display height, e.g. 2340 px gives 1404; the width keeps its
        // default.
        params.height = (int) (display.getHeight() * 0.6);
        params.gravity = Gravity.BOTTOM;
        params.y = dip2px(activity, 10f);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.statement_dialog_background);
    }

    /**
     * Returns null when the package lookup fails, and the caller's setImageDrawable(null) then
     * shows no icon.
     */
    private static Drawable getAppIcon(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
            return info.loadIcon(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * commit writes synchronously, unlike apply, so the value is persisted before the method
     * returns.
     */
    public static void saveAgreeStatus(Context context, boolean agree) {
        SharedPreferences settings = context.getSharedPreferences("statement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isAgree", agree);
        editor.commit();
    }

    /**
     * A missing key means not agreed, so a fresh install always shows the dialog.
     */
    private static boolean isAlreadyAgree(Context context) {
        SharedPreferences settings = context.getSharedPreferences("statement", Context.MODE_PRIVATE);
        boolean result = settings.getBoolean("isAgree", false);
        Log.d("Yun", "isAgree:" + result);
        return result;
    }

    /**
     * Clears consent in the same commit as the new version, so the two values are written
     * together.
     */
    public static void saveAgreementVer(Context context, int agreementVer) {
        Log.d("Yun", "save new ner:" + agreementVer + " \treset isAgree false");
        SharedPreferences settings = context.getSharedPreferences("statement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isAgree", false);
        editor.putInt("agreementVer", agreementVer);
        editor.commit();
    }

    /**
     * Returns the built-in default when no version has been saved yet.
     */
    public static int getAgreementVer(Context context) {
        SharedPreferences settings = context.getSharedPreferences("statement", Context.MODE_PRIVATE);
        return settings.getInt("agreementVer", 2022051801);
    }

    /**
     * Rounds half up for non-negative values, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding, e.g. 28 px at density 2.75 gives 10.18 + 0.5,
     * truncated to 10 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
