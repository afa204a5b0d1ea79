/*
 * Runs main against a MockWebServer on port 18080 and checks what main does with the answer. Each
 * test queues bodies built by answer(). start() then launches main and waits until main's posted
 * handling has run, first by request count and then by a short sleep and idle. Tests that reach
 * main's delayed steps idle further.
 */
package com.miberen.pro;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.webkit.*;

import androidx.appcompat.app.AlertDialog;

import com.yinli.sspad.sdk.YLAdSdk;

import okhttp3.mockwebserver.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

/** main's start against api.json served on app.txt's api. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private final MockWebServer server = new MockWebServer();
    private ActivityController<main> controller;

    @Before
    public void serve() throws IOException {
        server.start(18080);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
        YLAdSdk.setRewardVerified(false);
    }

    /**
     * Pairs alternate key and value over the default dlags of "{}", which is a JSON string. For
     * example, answer("ad", "no") gives {"dlags":"{}","ad":"no"}, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String answer(Object... pairs) throws JSONException {
        JSONObject object = new JSONObject().put("dlags", "{}");
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        return object.toString();
    }

    /** Starts main and idles until both requests were served and the answer handled. */
    private main start(String answer) throws InterruptedException {
        // main reads only api.json's answer, so the check-in may take the same.
        server.enqueue(new MockResponse().setBody(answer));
        server.enqueue(new MockResponse().setBody(answer));
        // Counting from the current total lets a second start in one test wait for two further
        // requests.
        int served = server.getRequestCount() + 2;
        controller = Robolectric.buildActivity(main.class).setup();
        MainRun.idleUntil(() -> server.getRequestCount() >= served);
        // The count rises once a request has arrived, before main has read the response and posted
        // its handling; the sleep lets that finish so the idle below runs it.
        Thread.sleep(300);
        MainRun.idleFor(Duration.ZERO);
        return controller.get();
    }

    @Test
    public void withoutAServerOnlyExitIsOffered() throws Exception {
        server.shutdown();
        main activity = Robolectric.buildActivity(main.class).setup().get();
        MainRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog cannot be cancelled, so its one button is the only way on.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals("无法连接到服务器，请连接网络或退出软件重试", MainRun.press(BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void announcementButtonsOpenTheirLinksAndTheCheckInIsSent() throws Exception {
        // dlags holds another answer as a string, carrying the announcement's text and both
        // buttons.
        main activity = start(answer("dlags", answer("kg", "ok", "text", "公告", "btnaname", "官网",
                "btna", "http://a.test/", "btnbname", "帮助", "btnb", "http://b.test/"), "ad", "no", "ver", 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("官网 帮助", dialog.getButton(BUTTON_POSITIVE).getText() + " " + dialog.getButton(BUTTON_NEGATIVE).getText());
        // The positive button opens btna, and press returns the message, which is the
        // announcement's text.
        assertEquals("公告", MainRun.press(BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_VIEW + " http://a.test/", MainRun.started(activity));
        MainRun.press(BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_VIEW + " http://b.test/", MainRun.started(activity));
        // Without "cache" the cache mode stays; a "ver" equal to appver asks for no update.
        WebView webView = activity.findViewById(R.id.webview);
        assertFalse(webView.getSettings().getCacheMode() == WebSettings.LOAD_NO_CACHE || activity.isFinishing());
        // takeRequest returns requests in arrival order; joining both lets the check-in come first
        // or second.
        String requests = server.takeRequest().getRequestLine() + server.takeRequest().getRequestLine();
        assertTrue(requests.contains("GET /qd.php"));
    }

    @Test
    public void cacheOkTurnsTheCacheOff() throws Exception {
        WebView webView = start(answer("ad", "no", "cache", "ok")).findViewById(R.id.webview);
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
    }

    @Test
    public void aNewerVersionForcesTheUpdate() throws Exception {
        // A ver of 2 is above the 1 that counts as current in the test above.
        main activity = start(answer("ad", "no", "ver", 2, "text", "请更新", "link", "http://a.test/app"));
        assertEquals("请更新", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW + " http://a.test/app", MainRun.started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRewardAdPromptStaysUntilARewardIsVerified() throws Exception {
        start(answer("ad", "ok", "adps", "看完广告后使用"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("看完广告后使用", MainRun.message(dialog));
        // Two seconds of idle time reach main's delayed request for the reward ad, which the SDK
        // logs under its tag.
        MainRun.idleFor(Duration.ofSeconds(2));
        assertEquals("reward ad reward-1", ShadowLog.getLogsForTag("YLAdSdk").get(0).msg);

        // Back without a verified reward: the ad is asked for again, and this time it is watched.
        YLAdSdk.setRewardVerified(true);
        // Stopping and restarting stands for leaving for the ad and coming back.
        controller.pause().stop().restart().resume();
        MainRun.idleFor(Duration.ZERO);
        assertEquals(2, ShadowLog.getLogsForTag("YLAdSdk").size());
        assertEquals("未观看完成，正在跳转广告...", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // This return follows the ad that ran with the reward verified, so the prompt closes.
        controller.pause().stop().restart().resume();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDailyUnlockShowsOnceADayAndWinsOverTheAd() throws Exception {
        String answer = answer("ad", "ok", "dayad", "ok", "daytext", "今日已解锁");
        main activity = start(answer);
        MainRun.idleFor(Duration.ofSeconds(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("今日已解锁", MainRun.message(dialog));
        assertFalse(dialog.isShowing());
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        // The day's marker is Ymd/ plus the date as eight digits (year, month, day) plus .txt,
        // under the app's external files folder.
        assertTrue(new File(activity.getExternalFilesDir(null), "Ymd/" + day + ".txt").exists());

        start(answer);
        MainRun.idleFor(Duration.ofSeconds(3));
        // Shown dialogs count across both activities, so 1 means the second start on the same day
        // showed neither the unlock text nor the ad prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anAnswerAfterTheUserLeftIsDropped() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Headers wait a second, so each answer arrives after the activity is gone.
            server.enqueue(new MockResponse().setBody(answer("ad", "ok", "cache", "ok")).setHeadersDelay(1, TimeUnit.SECONDS));
        }
        Robolectric.buildActivity(main.class).setup().pause().stop().destroy();
        Thread.sleep(1500);
        MainRun.idleFor(Duration.ZERO);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void anAnswerThatIsNotJsonOrLacksDlagsShowsNothing() throws Exception {
        main activity = start("<html></html>");
        // Valid JSON with ad ok and a newer ver, but no dlags, must still show nothing and not
        // finish.
        start(new JSONObject().put("ad", "ok").put("ver", 2).toString());
        MainRun.idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(activity.isFinishing() || controller.get().isFinishing());
    }
}
