/*
 * Shows either the user agreement or the privacy statement full screen in a WebView, chosen by the
 * boolean intent extra "isUserAgreement". onCreate overrides the display density, inflates the
 * layout, tints the system bars and binds the widgets. onStart then sets the title and loads the
 * document, so the page is reloaded each time the activity becomes visible. The document comes
 * from the path SaveFileUtil returns or, when that is null, from a bundled asset. In night mode
 * the HTML is read into a string, one background rule in it is rewritten, and the string is loaded
 * as data.
 */
package com.jalnenor.statement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StatementActivity extends Activity {
    private WebView webView;
    private TextView titleText;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is changed before setContentView so the layout is inflated with the adjusted
        // values.
        setActivityDpi();
        setContentView(R.layout.activity_statement);
        translucentSystemUi();
        findWidget();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after findWidget has bound titleText and webView in onCreate, so both are non-null
        // here.
        setTitle();
    }

    private void findWidget() {
        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        webView = findViewById(R.id.statement_web);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setTitle() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as false, so an intent without it shows the privacy statement.
            boolean isUserAgree = intent.getBooleanExtra("isUserAgreement", false);
            if (isUserAgree) {
                titleText.setText(R.string.about_user);
                loadStatement(true);
            } else {
                titleText.setText(R.string.statement_activity_title);
                loadStatement(false);
            }
        }
    }
    private void translucentSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // In night mode the flags let the layout extend under the status and navigation bars;
            // otherwise the light-bar flags ask for dark bar icons. Both branches then paint the
            // bars with page_color.
            getWindow().getDecorView().setSystemUiVisibility(
                    NightModeUtil.isNightModeTheme(this) ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN :
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(getResources().getColor(R.color.page_color));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.page_color));
        }
    }

    private void loadStatement(boolean isUserAgreement) {
        webView.setBackgroundColor(getResources().getColor(R.color.page_background));
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setUseWideViewPort(true);
        ws.setDisplayZoomControls(false);
        ws.setJavaScriptEnabled(false);//设置是否支持JS, 考虑安全, 不支持
        ws.setAllowFileAccess(true); //设置可以访问文件
        ws.setBuiltInZoomControls(false); //设置是否支持缩放
        ws.setSupportZoom(false);
        ws.setLoadWithOverviewMode(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        Log.d("Yun", "densityDpi = " + densityDpi);
        // Picks the default zoom from the exact density bucket. Only 120, 160, 213, 240 and 320
        // match a branch, so any other value, such as 480, falls through to MEDIUM.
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

        // Text autosizing exists from KitKat on; older versions get single-column layout instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        String statementPath;
        if (isUserAgreement) {
            statementPath = SaveFileUtil.getNewUserAgreementPath(this);
        } else {
            statementPath = SaveFileUtil.getNewPrivacyPath(this);
        }
        boolean isDarkMode = NightModeUtil.isNightModeTheme(this);
        Log.d("Yun", "isNightMode:" + isDarkMode + " isUserAgreement:" + isUserAgreement + " path:" + statementPath);
        // Night mode always goes through convertNightModeHtmlContent, which handles a null path
        // itself by falling back to the asset. The string is loaded with a null base URL, so
        // relative references in the page have no base to resolve against.
        if (isDarkMode) {
            webView.loadDataWithBaseURL(null, convertNightModeHtmlContent(statementPath, isUserAgreement),"text/html","utf-8",null);
        } else {
            // Day mode loads the saved file directly when a path exists, otherwise the bundled
            // asset for the same document.
            if (statementPath != null) {
                webView.loadUrl("file://" + statementPath);
            } else {
                if (isUserAgreement) {
                    webView.loadUrl("file:///android_asset/locale_user.html");
                } else {
                    webView.loadUrl("file:///android_asset/locale_privacy.html");
                }
            }
        }
    }

    /**
     * Starts from the bundled asset and switches to the saved file only when path is non-null and
     * the file exists, closing the asset stream first. Lines are joined with a newline, so any
     * line ending becomes a single newline and a trailing one is added. Only that exact background
     * declaration is rewritten; a page that writes it differently keeps its colours. Any exception
     * yields null.
     */
    private String convertNightModeHtmlContent(String path, boolean isUserAgreement) {
        try {
            InputStream in;
            if (isUserAgreement) {
                in = getResources().getAssets().open("locale_user.html");
            } else {
                in = getResources().getAssets().open("locale_privacy.html");
            }
            if (path != null) {
                File htmlFile = new File(path);
                if (htmlFile.exists()) {
                    in.close();
                    in = new FileInputStream(htmlFile);
                    Log.d("Yun", "htmlFile exits");
                }
            }
            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(in), 16 * 1024);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            String htmlContent = sb.toString();
            in.close();
            br.close();
            return htmlContent.replace("background: #F4F3F9;", "background: #000000;color:#FFFFFF;");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 除非activity跟随系统dpi, 否则使用设备稳定的density
     */
    private void setActivityDpi() {
        if (DkAppVerUtil.isActivityDpiFollowSystem(this)) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        Resources res = getResources();
        DisplayMetrics newDm = res.getDisplayMetrics();
        // Density becomes the stable device dpi over the 160 dpi baseline, e.g. 440 / 160 = 2.75.
        // scaledDensity gets the same value, so text sizes no longer include the user's font
        // scale.
        newDm.scaledDensity  = newDm.density = (float) dpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
