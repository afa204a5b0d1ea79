/*
 * Robolectric tests of the main activity. Before each test, start() builds a fresh main and keeps
 * its controller, its WebView with that view's shadow, and the floating-window switch xfckg. Each
 * test then drives views or the WebView's clients and checks shadows, toasts and started intents.
 * After every test, dismissFloat removes the window tagged xfc, because EasyFloat's registry is
 * static and would carry a shown window into the next test.
 */
package com.miberen.pro;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.lzf.easyfloat.EasyFloat;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The URL main loads at start, as the first test asserts; ServerTest serves on the same port.
     */
    private static final String SITE = "http://127.0.0.1:18080/";
    private ActivityController<main> controller;
    private main activity;
    private WebView webView;
    private ShadowWebView web;
    private Switch xfckg;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(main.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        web = shadowOf(webView);
        xfckg = activity.findViewById(R.id.xfckg);
    }

    @After
    public void dismissFloat() {
        EasyFloat.dismiss("xfc");
    }

    @Test
    public void startLoadsTheSiteAndShowsProgressWhileAPageLoads() {
        assertEquals(SITE, web.getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.getJavaScriptCanOpenWindowsAutomatically() && !settings.supportZoom());
        View progress = activity.findViewById(R.id.lineprogress);
        // The shadow WebView runs no pages, so the page callbacks are called by hand.
        web.getWebViewClient().onPageStarted(webView, SITE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        web.getWebViewClient().onPageFinished(webView, SITE);
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    /** Clicks back, forward, refresh and home, in that order of ids, on a bar over webView. */
    private static void navigate(View bar, ShadowWebView webView, int... ids) {
        // Two entries make SITE+"a" the current page, so refresh and home can be told apart by the
        // last loaded URL.
        webView.pushEntryToHistory(SITE);
        webView.pushEntryToHistory(SITE + "a");
        bar.findViewById(ids[0]).performClick();
        bar.findViewById(ids[1]).performClick();
        // The shadow counts each goBack and goForward call.
        assertEquals(1, webView.getGoBackInvocations());
        assertEquals(1, webView.getGoForwardInvocations());
        bar.findViewById(ids[2]).performClick();
        assertEquals(SITE + "a", webView.getLastLoadedUrl());
        bar.findViewById(ids[3]).performClick();
        assertEquals(SITE, webView.getLastLoadedUrl());
    }

    @Test
    public void bottomBarNavigates() {
        navigate(activity.getWindow().getDecorView(), web, R.id.syy, R.id.xyy, R.id.ref, R.id.home);
        activity.findViewById(R.id.end).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackAndASecondPressWithinHalfASecondExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // idleFor advances Robolectric's clock by 600 ms, so the next press falls outside the
        // half-second window and goes back again.
        MainRun.idleFor(Duration.ofMillis(600));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        // This press follows the last one within half a second, so it exits instead of going back,
        // and goBack stays at two.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageScriptDialogsAreNative() {
        WebChromeClient chrome = web.getWebChromeClient();
        // The receivers do nothing; the shadow of JsResult records a cancel, and getResult shows a
        // confirm.
        JsResult alert = new JsResult(r -> { });
        JsResult confirm = new JsResult(r -> { });
        JsResult cancel = new JsResult(r -> { });
        chrome.onJsAlert(webView, SITE, "alert", alert);
        // press returns the dialog's message, so the alert's text must be shown as that message.
        assertEquals("alert", MainRun.press(BUTTON_POSITIVE));
        chrome.onJsConfirm(webView, SITE, "confirm", confirm);
        MainRun.press(BUTTON_POSITIVE);
        chrome.onJsConfirm(webView, SITE, "confirm", cancel);
        MainRun.press(BUTTON_NEGATIVE);
        assertTrue(alert.getResult() && confirm.getResult());
        assertTrue(((ShadowJsResult) Shadow.extract(cancel)).wasCancelled());
        JsResult back = new JsResult(r -> { });
        JsPromptResult backPrompt = new JsPromptResult(r -> { });
        chrome.onJsConfirm(webView, SITE, "confirm", back);
        // Cancelling the dialog must cancel the result too, since the page's script waits until
        // the JsResult is confirmed or cancelled.
        ShadowDialog.getLatestDialog().cancel();
        chrome.onJsPrompt(webView, SITE, "name?", null, backPrompt);
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel posts its cancel message to the main looper, so the cancel listeners run
        // only once the looper idles.
        MainRun.idleFor(Duration.ZERO);
        assertTrue(Shadow.<ShadowJsResult>extract(back).wasCancelled() && Shadow.<ShadowJsResult>extract(backPrompt).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(r -> { });
        chrome.onJsPrompt(webView, SITE, "name?", "default", prompt);
        // The prompt's input is the first child of the frame that holds a dialog's custom view.
        FrameLayout custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        EditText input = (EditText) custom.getChildAt(0);
        assertEquals("default", input.getText().toString());
        input.setText("typed");
        assertEquals("name?", MainRun.press(BUTTON_POSITIVE));
        assertEquals("typed", prompt.getStringResult());
        chrome.onJsPrompt(webView, SITE, "name?", null, prompt);
        MainRun.press(BUTTON_NEGATIVE);
        assertTrue(((ShadowJsResult) Shadow.extract(prompt)).wasCancelled());
    }

    @Test
    public void downloadsAndLinksOfOtherSchemesLeaveTheWebView() {
        // A download leaves the app as an ACTION_VIEW intent on its URL.
        web.getDownloadListener().onDownloadStart(SITE + "app.apk", "agent", "attachment", "application/octet-stream", 10);
        assertEquals(Intent.ACTION_VIEW + " " + SITE + "app.apk", MainRun.started(activity));
        WebViewClient client = web.getWebViewClient();
        // An http link stays in the WebView, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, SITE + "b"));
        assertNull(MainRun.started(activity));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals(Intent.ACTION_VIEW + " tel:10086", MainRun.started(activity));
        // A scheme that no app takes leaves the page as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dialog"));
    }

    /** Turns the switch on with the permission granted and gives the floating window. */
    private View showFloat() {
        // The shadow makes Settings.canDrawOverlays report the permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        xfckg.performClick();
        // The root view of the floating WebView is the view that was added to the window manager.
        return main.xfcweb.getRootView();
    }

    @Test
    public void withoutOverlayPermissionTheSwitchAsksForIt() {
        xfckg.performClick();
        assertFalse(xfckg.isChecked());
        assertEquals("请开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:com.miberen.pro", MainRun.started(activity));
        // Pausing and resuming stands for coming back from the settings screen, still without the
        // permission.
        controller.pause().resume();
        assertEquals("未开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSwitchShowsAndDismissesTheFloatingSite() {
        View window = showFloat();
        // The floating window is added to the application's window manager, whose shadow lists the
        // views it holds.
        Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
        assertTrue(xfckg.isChecked() && windows.getViews().contains(window));
        assertEquals(SITE, shadowOf(main.xfcweb).getLastLoadedUrl());
        xfckg.performClick();
        assertFalse(xfckg.isChecked() || EasyFloat.isShow("xfc") || windows.getViews().contains(window));
    }

    @Test
    public void theFloatingBarNavigatesAndCloses() {
        View window = showFloat();
        navigate(window, shadowOf(main.xfcweb), R.id.xfc_syy, R.id.xfc_xyy, R.id.xfc_ref, R.id.xfc_home);
        window.findViewById(R.id.xfc_end).performClick();
        assertFalse(EasyFloat.isShow("xfc") || xfckg.isChecked());
        showFloat().findViewById(R.id.closexfc).performClick();
        assertFalse(EasyFloat.isShow("xfc"));
    }

    private static void touch(View view, int action, float x, float y) {
        // MotionEvent.obtain with no offset gives raw coordinates equal to x and y, which the drag
        // code reads.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aTapOnTheHandleTogglesTheCardAndADragMovesTheWindow() {
        View window = showFloat();
        View drag = window.findViewById(R.id.drag);
        View card = window.findViewById(R.id.showcard);
        touch(drag, MotionEvent.ACTION_DOWN, 100, 100);
        // Down and up at the same point make a tap, which hides the card; a second tap shows it
        // again.
        touch(drag, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.GONE, card.getVisibility());
        touch(drag, MotionEvent.ACTION_DOWN, 100, 100);
        touch(drag, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, card.getVisibility());

        touch(drag, MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(main.isInDragArea);
        // A move of 60 by 40 lies 72 px from the down point, past the touch slop, so the window
        // moves by that travel from offset 0 0.
        touch(drag, MotionEvent.ACTION_MOVE, 160, 140);
        // Because the finger dragged, lifting it is not a tap, so the card stays visible.
        touch(drag, MotionEvent.ACTION_UP, 160, 140);
        assertFalse(main.isInDragArea);
        assertEquals(View.VISIBLE, card.getVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals("60 40", params.x + " " + params.y);
    }

    @Test
    public void exitAndDestructionDismissTheFloatingWindow() {
        showFloat();
        activity.findViewById(R.id.end).performClick();
        assertFalse(EasyFloat.isShow("xfc"));
        // start() rebuilds the fields on a second main, so this window belongs to a new switch.
        start();
        showFloat();
        controller.pause().stop().destroy();
        assertFalse(EasyFloat.isShow("xfc"));
    }
}
