/*
 * Drives the statement flow through real activities under Robolectric: MainActivity's consent
 * dialog, the About screen, the StatementActivity page and HttpUtil's background agreement check.
 * Each test starts a fresh server in setUp, and tearDown drains HttpUtil's executor before
 * stopping it. State passes through the "statement" SharedPreferences and the app's files dir,
 * which the helpers read and write directly. Dialogs are looked up through ShadowDialog after
 * idling the main looper. Pages opened by a tap are started by hand from the intent the activity
 * recorded.
 */
package com.jalnenor.statement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnenor.weather.AppTestSupport;
import com.jalnenor.weather.BuildConfig;
import com.jalnenor.weather.activities.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.WeatherServer;

/** Statement dialog, About, statement page, statement update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatementTest {
    /**
     * Equals the version read on a fresh install, as agreementFlagAndVersion asserts, so server
     * versions of +1, +2 and +3 count as newer.
     */
    private static final int APP_VERSION = WeatherServer.APP_DEFAULT_AGREEMENT_VERSION;
    private WeatherServer server;

    /** Every start posts to the agreement server: the stand-in answers, at the app's version. */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Drained before stopping, so a check queued during the test finishes against a running
        // server and not against a closed port.
        awaitHttpUtil();
        server.stop();
    }

    // MainActivity's start shows the dialog; Cancel finishes, links open the pages, Agree
    // saves both flags and asks for location; the next start shows no dialog.
    @Test
    public void firstStartShowsStatementDialog() throws Exception {
        // setup() takes the activity to resumed, and showingDialog then idles the looper so a
        // dialog posted during start becomes visible.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = showingDialog();
        assertTrue(AppTestSupport.dialogTexts().contains(first.getString(R.string.statement_notice)));
        // With no cancel callback, Cancel is expected to finish the activity and leave isAgree
        // unset.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.isFinishing());
        assertFalse(prefs().getBoolean("isAgree", false));

        // Nothing was agreed, so a second start must show the dialog again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = showingDialog();
        TextView notice = dialog.findViewById(R.id.notice_content);
        // tapLink sends real touch events, so the ClickableSpan is reached through the TextView's
        // touch handling rather than being called directly.
        tapLink(notice, main.getString(R.string.click_span_user));
        // openedPageTitle takes the recorded intent off the queue, so the second link is checked
        // against its own intent.
        assertEquals(main.getString(R.string.about_user), openedPageTitle(main));
        tapLink(notice, main.getString(R.string.click_span_policy));
        assertEquals(main.getString(R.string.statement_activity_title), openedPageTitle(main));

        dialog.findViewById(R.id.agree_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("isAgree", false));
        assertTrue(prefs().getBoolean("statementIsOk", false));
        // Agree is expected to request both location permissions, fine first.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Comparing the count of shown dialogs proves that no new one appears, whichever dialog is
        // latest.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets a dialog posted during start show before the count is taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(next.isFinishing());
    }

    // The about icon opens About with the version; its rows open the pages, back closes.
    @Test
    public void aboutIconOpensAbout() {
        // Without this the statement dialog would sit over MainActivity.
        AppTestSupport.agreeStatement();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View icon = main.findViewById(R.id.ib_title_about);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // Robolectric only records the started intent, so About is built from it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
        about.findViewById(R.id.about_user).performClick();
        assertEquals(about.getString(R.string.about_user), openedPageTitle(about));
        about.findViewById(R.id.about_policy).performClick();
        assertEquals(about.getString(R.string.statement_activity_title), openedPageTitle(about));
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    // The bundled asset until a downloaded page is stored, then the stored file.
    @Test
    public void statementPageShowsStoredFileElseAsset() throws Exception {
        // With no stored file, each page loads its bundled asset by URL.
        assertEquals("file:///android_asset/locale_user.html", shadowOf(startPage(true)).getLastLoadedUrl());
        assertEquals("file:///android_asset/locale_privacy.html", shadowOf(startPage(false)).getLastLoadedUrl());
        File stored = store("user_agreement.html", "<p>stored</p>");
        assertEquals("file://" + stored.getAbsolutePath(), shadowOf(startPage(true)).getLastLoadedUrl());
        assertEquals("file:///android_asset/locale_privacy.html", shadowOf(startPage(false)).getLastLoadedUrl());
    }

    // A newer agreement on the server is downloaded, stored, and asks again on next start.
    @Test
    public void newerStatementIsDownloadedAndAskedAgain() throws Exception {
        // One version above the app's, so the check should download both pages and clear the
        // agreement.
        server.agreementVersion = APP_VERSION + 1;
        // Set first so the test can see it being cleared.
        AppTestSupport.agreeStatement();
        checkNewStatement();
        assertEquals(APP_VERSION + 1, StatementDialogUtil.getAgreementVer(app()));
        assertTrue(read("user_agreement.html").contains("User Agreement</h3>\n<p>Version " + (APP_VERSION + 1)));
        assertTrue(read("privacy.html").contains("Privacy Statement</h3>\n<p>Version " + (APP_VERSION + 1)));
        // The default here is true, so the assertion passes only if false is actually stored, not
        // if the key is missing.
        assertFalse(prefs().getBoolean("isAgree", true));

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        showingDialog();
        assertTrue(AppTestSupport.dialogTexts().contains(next.getString(R.string.statement_notice)));
    }

    // Night mode: the page is loaded as a string whose light background rule is rewritten, from
    // the bundled asset or from the stored file.
    @Test
    @Config(qualifiers = "night")
    public void nightModeLoadsDarkCopy() throws Exception {
        // In night mode the page arrives through loadDataWithBaseURL, so the shadow holds the HTML
        // itself rather than a URL.
        String asset = shadowOf(startPage(false)).getLastLoadDataWithBaseURL().data;
        assertTrue(asset.contains("<h2>Privacy Statement</h2>"));
        assertTrue(asset.contains("background: #000000;color:#FFFFFF;"));
        assertFalse(asset.contains("#F4F3F9"));
        // The CRLF input comes back as "\n" line ends with a trailing "\n", so each line is
        // expected to be rejoined with "\n" after the light background rule is replaced.
        store("user_agreement.html", "<style>body { background: #F4F3F9; }</style>\r\n<p>stored</p>");
        assertEquals("<style>body { background: #000000;color:#FFFFFF; }</style>\n<p>stored</p>\n",
                shadowOf(startPage(true)).getLastLoadDataWithBaseURL().data);
    }

    // A later update replaces pages stored by an earlier one; an up-to-date or unreachable server
    // changes nothing.
    @Test
    public void updateReplacesStoredPagesAndOnlyA200Counts() throws Exception {
        AppTestSupport.agreeStatement();
        // The server is still at APP_VERSION, so this check makes one request and changes nothing:
        // the version, the agreement and the missing privacy path all stay as they were.
        checkNewStatement();
        assertEquals(1, server.count(WeatherServer.AGREEMENT_PATH));
        assertEquals(APP_VERSION, StatementDialogUtil.getAgreementVer(app()));
        assertTrue(prefs().getBoolean("isAgree", false));
        assertNull(SaveFileUtil.getNewPrivacyPath(app()));

        // These files stand for pages stored by an earlier update, and the next update must
        // overwrite them.
        store("user_agreement.html", "old");
        store("privacy.html", "old");
        server.agreementVersion = APP_VERSION + 2;
        checkNewStatement();
        assertTrue(read("user_agreement.html").contains("Version " + (APP_VERSION + 2)));
        assertTrue(read("privacy.html").contains("Version " + (APP_VERSION + 2)));
        // Exactly two entries, so the update leaves nothing beside the two pages.
        assertEquals(2, app().getFilesDir().list().length);

        // Agreeing again lets a wrongly applied update show up as a cleared flag.
        StatementDialogUtil.saveAgreeStatus(app(), true);
        // Stopped before the newer version is set, so the check cannot reach the server, and the
        // version stays at +2 with the agreement kept.
        server.stop();
        server.agreementVersion = APP_VERSION + 3;
        checkNewStatement();
        assertEquals(APP_VERSION + 2, StatementDialogUtil.getAgreementVer(app()));
        assertTrue(prefs().getBoolean("isAgree", false));
    }

    // isAlreadyAgree skips the dialog and calls back at once; saveAgreementVer stores the version
    // and clears the agreement; a cancel callback replaces finishing the activity.
    @Test
    public void agreementFlagAndVersion() {
        // A plain Activity shows that the dialog helper does not depend on MainActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(APP_VERSION, StatementDialogUtil.getAgreementVer(activity));
        // Slot 0 counts agree callbacks and slot 1 counts cancel callbacks; an array is used
        // because a lambda cannot change a local int.
        int[] calls = new int[2];
        StatementDialogUtil.saveAgreeStatus(activity, true);
        // Already agreed, so the callback is expected to run at once with no dialog created,
        // leaving getLatestDialog null.
        StatementDialogUtil.showStatementDialog(activity, () -> calls[0]++);
        assertEquals(1, calls[0]);
        assertNull(ShadowDialog.getLatestDialog());

        // Saving a version is expected to clear the agreement, so the next show displays the
        // dialog.
        StatementDialogUtil.saveAgreementVer(activity, 2023010101);
        assertEquals(2023010101, StatementDialogUtil.getAgreementVer(activity));
        StatementDialogUtil.showStatementDialog(activity, () -> calls[0]++, () -> calls[1]++);
        showingDialog().findViewById(R.id.cancel_btn).performClick();
        // {1, 1} because the agree callback ran once earlier and Cancel added one cancel call.
        assertArrayEquals(new int[]{1, 1}, calls);
        assertFalse(activity.isFinishing());
    }

    // Every shipped locale's notice holds both link texts, each under its own link.
    @Test
    public void noticeLinksInEveryLocale() {
        for (String locale : new String[]{"en", "zh-rCN"}) {
            // The activity is rebuilt after each setQualifiers, so its resources resolve in that
            // locale.
            RuntimeEnvironment.setQualifiers(locale);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            StatementDialogUtil.showStatementDialog(activity, null);
            Spanned text = (Spanned) ((TextView) showingDialog().findViewById(R.id.notice_content)).getText();
            List<String> links = new ArrayList<>();
            // Gathers the text under each link; the assertion needs exactly two links, user before
            // policy.
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            }
            assertEquals(List.of(activity.getString(R.string.click_span_user), activity.getString(R.string.click_span_policy)), links);
        }
    }

    // Phone portrait 94% x 60%, phone landscape as is, tablet portrait 70% x 50%, tablet
    // landscape only the height at 80%; always at the bottom, 10dp up.
    @Test
    public void dialogSizeByDeviceAndOrientation() {
        // WRAP_CONTENT means the dialog's window size is left unchanged in that dimension.
        int wrap = WindowManager.LayoutParams.WRAP_CONTENT;
        // The expected pixels equal dp here: 360 × 0.94 = 338.4 gives 338, and 640 × 0.6 = 384.
        assertDialogSize("w360dp-h640dp-port", 338, 384);
        assertDialogSize("w640dp-h360dp-land", wrap, wrap);
        // 800 × 0.7 = 560 wide and 1280 × 0.5 = 640 high.
        assertDialogSize("sw600dp-w800dp-h1280dp-port", 560, 640);
        // 800 × 0.8 = 640 high, with the width left as WRAP_CONTENT.
        assertDialogSize("sw600dp-w1280dp-h800dp-land", wrap, 640);
    }

    private static void assertDialogSize(String qualifiers, int width, int height) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatementDialogUtil.showStatementDialog(activity, null);
        WindowManager.LayoutParams params = showingDialog().getWindow().getAttributes();
        // Comparing "WxH" strings shows both dimensions in one failure, and the message names the
        // configuration.
        assertEquals(qualifiers, width + "x" + height, params.width + "x" + params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);
        // With BOTTOM gravity, y is measured up from the bottom edge.
        assertEquals(10, params.y);
    }

    private static Context app() {
        return AppTestSupport.app();
    }

    private static SharedPreferences prefs() {
        // The same file and keys that AppTestSupport.agreeStatement writes.
        return app().getSharedPreferences("statement", Context.MODE_PRIVATE);
    }

    private static Dialog showingDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the calling test if no dialog is showing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Taps the middle of the link text, as a finger would. */
    private static void tapLink(TextView view, String link) {
        // For example, a 14-character link starting at index 20 gives offset 27. If the link is
        // absent, indexOf gives -1, the tap misses, and the caller's next assertion fails.
        int offset = view.getText().toString().indexOf(link) + link.length() / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout coordinates are relative to the text area, so the total padding is added to get
        // view coordinates.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN and an UP at the same point make a click.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** Starts the StatementActivity the activity asked for and returns its title. */
    private static String openedPageTitle(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails if the tap opened anything other than StatementActivity.
        assertEquals(StatementActivity.class.getName(), intent.getComponent().getClassName());
        StatementActivity page = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    private static WebView startPage(boolean user) {
        // The boolean extra picks the user agreement (true) or the privacy page (false).
        Intent intent = new Intent(app(), StatementActivity.class).putExtra("isUserAgreement", user);
        return Robolectric.buildActivity(StatementActivity.class, intent).setup().get().findViewById(R.id.statement_web);
    }

    private static File store(String name, String html) throws Exception {
        File file = new File(app().getFilesDir(), name);
        // Overwrites any existing file, which lets the update test plant old pages.
        Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    private static void checkNewStatement() throws Exception {
        // Draining first keeps earlier queued work apart from this check, and the second drain
        // waits for the check itself to finish.
        awaitHttpUtil();
        HttpUtil.checkNewStatement(app());
        awaitHttpUtil();
    }

    /** Waits until HttpUtil's single-thread executor has run everything queued so far. */
    private static void awaitHttpUtil() throws Exception {
        // Read by reflection because the field is private; renaming it breaks every test that
        // waits.
        Field pool = HttpUtil.class.getDeclaredField("threadPool");
        // An empty task completes only after everything queued before it on the single thread; get
        // waits up to 30 s and then throws TimeoutException.
        pool.setAccessible(true);
        ((ExecutorService) pool.get(null)).submit(() -> { }).get(30, TimeUnit.SECONDS);
    }
}
