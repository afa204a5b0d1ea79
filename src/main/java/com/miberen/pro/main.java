/*
 * Runs a single-activity web shell. It reads the start URL, reward-ad id, server base and bundled
 * version from the JSON asset app.txt, then loads the start URL into a WebView wrapped by
 * CustomBrowser, with bottom buttons for back, forward, reload, home and exit. At startup it
 * fetches api.json. Its fields can show a notice, turn off caching, gate use behind a reward ad or
 * a once-a-day unlock, or force an update by opening a link and closing. A dated marker file
 * records that today is unlocked, and a switch opens a floating window with its own WebView and
 * the same navigation buttons. Network callbacks run off the main thread and hand UI work back
 * through runOnUiThread or the main-looper handler.
 */
package com.miberen.pro;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.unity.uw.v;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLRewardAdAdapter;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives page start, finish, error and download events from CustomBrowser as its
 * BrowserListener.
 */
public class main extends AppCompatActivity implements CustomBrowser.BrowserListener {

    private WebView webview;
    private CustomBrowser customBrowser;
    /**
     * Start page read from app.txt; it is public static, so the floating window's home button and
     * other classes read the same value.
     */
    public static String appurl;
    /**
     * JLID is the reward-ad placement id passed to loadRewardAd; api is the server base that
     * "api.json" and "qd.php" are appended to with no separator, so it must end in a slash.
     */
    private String JLID, api;
    /**
     * Dialog for the ad or daily-unlock flow; DAYJL, onStart and the reward callback dismiss
     * whichever instance was last assigned here.
     */
    private MD3AlertDialog dialog;
    /**
     * Back-key counter: at 1 the next press goes back, at 2 or more it exits; it is put back to 1
     * half a second after each press.
     */
    private int endkey = 1;
    private FileUtils fileUtils;
    /**
     * Path of today's marker file, built once in onCreate; if the file exists, the daily unlock is
     * done.
     */
    private String YmdFile;
    /**
     * Number of verified rewards needed for the day, from the server's "dayads"; thisdayads counts
     * rewards earned by this activity instance, starting at 0.
     */
    private int dayads;
    private int thisdayads;
    /**
     * Raw "dayad" value from api.json; it stays null until the response arrives, which is why
     * onStart checks for null.
     */
    private String dayadswitch;
    private Switch xfckg;
    private String cacheswitch;
    private int day;
    private int month;
    private int year;
    /**
     * showad means the per-launch ad gate is active; adcode becomes true on a verified reward, and
     * onStart keeps re-requesting the ad until it is.
     */
    private boolean showad;
    private boolean daystats;
    private LinearProgressIndicator lineprogress;
    private boolean starts;
    private String antText;
    private String btnaname;
    private String btnbname;
    private String btnalink;
    private String btnblink;
    private int appver;
    private boolean adcode;
    /**
     * Main-looper handler for startup requests and delayed UI steps; onDestroy clears its queue
     * and sets it to null.
     */
    private Handler handler;

    /**
     * WebView inside the floating window, assigned when that window is created and shared
     * statically.
     */
    public static WebView xfcweb;
    /**
     * Tracks whether the floating window's detail card is visible; it is set true when the window
     * opens, then flipped by each tap.
     */
    public static boolean showxfc;
    public static boolean isInDragArea;
    private View dragArea;
    private LinearLayout syy,xyy,ref,home,end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        v.r(this);
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(getColor(R.color.white)); // 设置状态栏为白色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 设置状态栏字体颜色为深色
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 允许绘制系统栏背景
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white)); // 设置状态栏背景为白色
        setContentView(R.layout.main);
        xfckg = findViewById(R.id.xfckg);
        fileUtils = new FileUtils();
        // 查找导航按钮
        syy = findViewById(R.id.syy);
        xyy = findViewById(R.id.xyy);
        ref = findViewById(R.id.ref);
        home = findViewById(R.id.home);
        end = findViewById(R.id.end);

        //初始化任务
        handler = new Handler(Looper.getMainLooper());

        //读取环境配置文件
        String content = FileUtilss.readFileFromAssets(this, "app.txt");
        // Missing keys fall back to "" and 0 through optString and optInt, but text that is not a
        // JSON object aborts startup with a RuntimeException.
        try {
            JSONObject obj = new JSONObject(content);
            appurl = obj.optString("appurl");
            JLID = obj.optString("jlid");
            api = obj.optString("api");
            appver = obj.optInt("appver");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        //日期初始化
        LocalDate YMD = null;
        // Each date read has its own guard, so YMD is only used inside the same check that
        // assigned it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            YMD = LocalDate.now();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            year = YMD.getYear();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            month = YMD.getMonthValue();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            day = YMD.getDayOfMonth();
        }
        // Month and day are padded to two digits: 2024-03-05 gives "20240305.txt". Below API 26 the
        // date fields stay 0 and the name is "00000.txt". The file's presence marks the day as
        // unlocked.
        YmdFile = getExternalFilesDir(null) + "/Ymd/" + String.valueOf(year) + String.format("%02d", month) + String.format("%02d", day) + ".txt" ;


        webview = findViewById(R.id.webview);
        lineprogress = findViewById(R.id.lineprogress);
        // CustomBrowser drives the WebView and reports events back to this activity; links may
        // also launch external apps.
        customBrowser = new CustomBrowser(this, webview);
        customBrowser.setBrowserListener(this);
        customBrowser.setAllowLaunchExternalApps(true);
        customBrowser.loadUrl(appurl);
        // Zoom and the wide viewport are off; JavaScript, script-opened windows and DOM storage
        // are on.
        WebSettings set = webview.getSettings();
        set.setSupportZoom(false);
        set.setBuiltInZoomControls(false);
        set.setDisplayZoomControls(false);
        set.setUseWideViewPort(false);
        set.setJavaScriptEnabled(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setDomStorageEnabled(true);

        // Startup order is buttons, then the api.json check, then the qd.php ping, then JavaScript
        // dialogs and the floating-window switch; both requests only enqueue and return.
        setnavTool();
        upapp();
        addqd();
        setwebviewJavascript();//WebView支持Javascript弹窗
        showxfc(this);
    }

    /**
     * Wires the floating-window switch. Each tap checks overlay permission first, then closes the
     * window if it is showing, or builds and shows it otherwise.
     */
    private void showxfc(Context context){
        findViewById(R.id.xfckg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without overlay permission the switch is forced off and permission is requested;
                // the window does not open even if permission is then granted, so the user taps
                // again.
                if (!PermissionUtils.checkPermission(context)){
                    xfckg.setChecked(false);
                    Toast.makeText(context, "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                    PermissionUtils.requestPermission(main.this, new OnPermissionResult() {
                        @Override
                        public void permissionResult(boolean granted) {
                            if (!granted){
                                Toast.makeText(context, "未开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (EasyFloat.isShow("xfc")) {
                    EasyFloat.dismiss("xfc",false);
                    showxfc=false;
                    xfckg.setChecked(false);
                } else {
                    xfckg.setChecked(true);
                    showxfc=true;
                    // Library dragging is off, and FloatDragHelper on the drag handle does the
                    // dragging instead. ALL_TIME keeps the window visible outside the app, and
                    // hasEditText lets its page take keyboard input.
                    EasyFloat.with(context).setLayout(R.layout.xfc).setGravity(android.view.Gravity.CENTER).
                            setDragEnable(false).setShowPattern(ShowPattern.ALL_TIME).
                            hasEditText(true).setTag("xfc").registerCallbacks(new OnFloatCallbacks() {
                                @Override
                                public void createdResult(boolean isCreated, String reason, View view) {
                                    // Runs once the floating layout is inflated; every lookup
                                    // below searches that view, not the activity.
                                    View dragArea = view.findViewById(R.id.drag);
                                    FloatDragHelper dragHelper = new FloatDragHelper("xfc", main.this);
                                    dragArea.setOnTouchListener(dragHelper.getDragTouchListener());
                                    xfcweb = view.findViewById(R.id.xfcwebview);
                                    view.findViewById(R.id.xfc_syy).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            xfcweb.goBack();
                                        }
                                    });
                                    view.findViewById(R.id.xfc_xyy).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            xfcweb.goForward();
                                        }
                                    });
                                    view.findViewById(R.id.xfc_ref).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reload works by loading the current URL again.
                                            xfcweb.loadUrl(xfcweb.getUrl());
                                        }
                                    });
                                    view.findViewById(R.id.xfc_home).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Home goes to the same appurl as the main WebView.
                                            xfcweb.loadUrl(appurl);
                                        }
                                    });
                                    view.findViewById(R.id.xfc_end).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EasyFloat.dismiss("xfc");
                                            xfckg.setChecked(false);
                                        }
                                    });
                                    //悬浮窗详情展示
                                    CardView cardView = view.findViewById(R.id.showcard);
                                    // FloatDragHelper reports a tap, as opposed to a drag, through
                                    // this listener. Each tap flips the detail card, so the first
                                    // tap after opening hides it because showxfc starts true.
                                    dragHelper.setOnFloatClickListener(v -> {
                                        // 处理点击事件
                                        if (showxfc) {
                                            cardView.setVisibility(View.GONE);
                                            showxfc=false;
                                        } else {
                                            cardView.setVisibility(View.VISIBLE);
                                            showxfc = true;
                                        }
                                    });
                                    CardView close = view.findViewById(R.id.closexfc);
                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EasyFloat.dismiss("xfc",false);
                                            xfckg.setChecked(false);
                                        }
                                    });
                                    // Hands the floating WebView to the xfc class together with
                                    // this activity.
                                    new xfc(xfcweb,main.this);
                                }

                                // The remaining callbacks are required by OnFloatCallbacks and do
                                // nothing.
                                @Override
                                public void dragEnd(View view) {

                                }

                                @Override
                                public void dismiss() {

                                }

                                @Override
                                public void touchEvent(View view, MotionEvent motionEvent) {

                                }

                                @Override
                                public void drag(View view, MotionEvent motionEvent) {

                                }

                                @Override
                                public void show(View view) {

                                }

                                @Override
                                public void hide(View view) {

                                }
                            }).show();
                }
            }
        });
    }

    private void setwebviewJavascript(){
        // 设置 WebChromeClient 以处理 prompt 弹框
        webview.setWebChromeClient(new WebChromeClient() {
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(main.this);
                builder.setTitle("提示");
                builder.setMessage(message);

                // 创建一个EditText用于输入
                final EditText input = new EditText(main.this);
                // A null default leaves the input empty.
                if (defaultValue != null) {
                    input.setText(defaultValue);
                }
                builder.setView(input);

                // 添加确定按钮
                builder.setPositiveButton("确定", (dialog, which) -> {
                    String inputText = input.getText().toString();
                    result.confirm(inputText);
                });

                // 添加取消按钮
                builder.setNegativeButton("取消", (dialog, which) -> result.cancel());
                // Back or an outside touch cancels the prompt, so the script receives null instead
                // of waiting.
                builder.setOnCancelListener(dialog -> result.cancel());

                builder.show();
                return true;
            }
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // An alert has only an OK action; the back key cancels it.
                new AlertDialog.Builder(main.this).setMessage(message).setPositiveButton("确定", (dialog, which) -> result.confirm()).setOnCancelListener(dialog -> result.cancel()).show();
                return true;
            }
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // In the page's script, OK gives true, and Cancel, back or an outside touch give
                // false.
                new AlertDialog.Builder(main.this).setMessage(message).setPositiveButton("确定", (dialog, which) -> result.confirm()).setNegativeButton("取消", (dialog, which) -> result.cancel()).setOnCancelListener(dialog -> result.cancel()).show();
                return true;
            }
        });
    }

    /**
     * Sends one GET to api + "qd.php" and ignores the outcome; the body is never read, and the
     * response is closed only to release the connection.
     */
    private void addqd(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 异步发起网络请求
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url(api + "qd.php")
                        .build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
            }
        };
        // 将任务提交到Handler
        handler.post(runnable);
    }

    /**
     * Fetches api.json once and applies the server's switches in order: notice dialog, cache mode,
     * then either the daily unlock or the per-launch ad gate, then the forced-update check. A
     * network failure shows a dialog whose only button closes the app.
     */
    private void upapp(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 异步发起网络请求
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url(api + "api.json")
                        .build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Skips the dialog if the activity is already gone, since the dialog needs
                        // a live window.
                        if (isDestroyed()) return;
                        runOnUiThread(() -> {
                            MaterialDialog mMaterialDialog = new MaterialDialog(main.this);
                            String dialogText = "无法连接到服务器，请连接网络或退出软件重试";
                            // The only button finishes the activity, so the app cannot be used
                            // without reaching the server.
                            mMaterialDialog.setMessage(dialogText).setButton1("退出", v -> {
                                finish();
                            }).show();
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject object = null;
                        String html = null;
                        try {
                            html = response.body().string();
                            // Checked after reading the body, so nothing is parsed or shown for a
                            // destroyed activity.
                            if (isDestroyed()) return;
                            object = new JSONObject(html);
                            Log.d("mainkeydown",String.valueOf(object));
                            // "dlags" holds a JSON object encoded as a string, so it is parsed a
                            // second time. If it is missing, optString gives "" and the parse
                            // throws, skipping every step below; a missing "ad" key on getString
                            // does the same.
                            JSONObject dlags = new JSONObject(object.optString("dlags"));
                            // Switches use contains("ok"), so any value containing ok turns them
                            // on.
                            if (dlags.optString("kg").contains("ok")){
                                antText = dlags.optString("text");
                                btnaname = dlags.optString("btnaname");
                                btnbname = dlags.optString("btnbname");
                                btnalink = dlags.optString("btna");
                                btnblink = dlags.optString("btnb");
                                runOnUiThread(() -> {
                                    CustomDialog.show(main.this,antText,btnaname,btnalink,btnbname,btnblink);
                                });
                            }
                            String isad = object.getString("ad").trim();

                            dayadswitch = object.optString("dayad");
                            dayads = object.optInt("dayads");
                            cacheswitch = object.optString("cache");
                            // Caching is only turned off here; nothing in this class turns it back
                            // on.
                            if (cacheswitch.contains("ok")){
                                runOnUiThread(() -> {
                                    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                });
                            }

                            // The daily switch takes priority: when it is on, the per-launch ad
                            // gate below is never set up.
                            if (dayadswitch.contains("ok")) {
                                // If today's marker exists, nothing is shown. Otherwise, after 3
                                // seconds the server's "daytext" dialog appears and DAYJL at once
                                // closes it and writes the marker, so later launches that day skip
                                // this step.
                                if (!FileUtils.fileExists(YmdFile)) {
                                    JSONObject finalObject1 = object;
                                    handler.postDelayed(()->{
                                        dialog = new MD3AlertDialog(main.this, finalObject1.optString("daytext"));
                                        dialog.show();
                                        DAYJL();
                                    },3000);
                                }
                            } else {
                                // The "adps" dialog goes up at once and the reward ad is requested
                                // 2 seconds later; showad makes onStart check the result when the
                                // activity comes back.
                                if (isad.contains("ok")) {
                                    JSONObject finalObject = object;
                                    showad=true;
                                    handler.post(() -> {
                                        dialog = new MD3AlertDialog(main.this, finalObject.optString("adps"));
                                        dialog.show();
                                        // 两秒后加载激励广告
                                        handler.postDelayed(() ->{
                                            ADJL();
                                        }, 2000);
                                    });
                                }
                            }
                            JSONObject finalObject = object;
                            // A server "ver" above the bundled appver forces an update: the "text"
                            // notice is shown, "link" opens in the system browser and the activity
                            // closes. If "ver" is missing, optInt gives 0, which never triggers
                            // this while appver is positive.
                            if (object.optInt("ver")>appver){
                                runOnUiThread(() -> {
                                    Toasty.warning(main.this,finalObject.optString("text") , Toast.LENGTH_LONG, true).show();
                                    BrowserUtils.openInSystemBrowser(main.this, finalObject.optString("link"));
                                    finish();
                                });
                            }
                        } catch (JSONException e) {
                            // 解析失败时不进行操作
                        }
                    }
                });
            }
        };
        // 将任务提交到Handler
        handler.post(runnable);
    }

    /**
     * Closes the current dialog and writes "ok" to today's marker file; dialog must already be
     * assigned.
     */
    private void DAYJL(){
        dialog.dismiss();
        fileUtils.createFile(YmdFile, "ok");
    }

    /**
     * Shows the attempt number counted from 1, then requests one reward ad. For example, with
     * dayads 3 the toasts read 第1次, 第2次 and 第3次 before successive requests, and the third verified
     * reward unlocks the day.
     */
    private void showAdRequestToast() {
        // 创建并显示Toast
        Toasty.warning(main.this, "正在请求广告..."+"第"+(thisdayads+1)+"次" , Toast.LENGTH_SHORT, true).show();
        YLAdSdk.loadRewardAd(main.this, JLID,new YLRewardAdAdapter() {
            @Override
            public void onReward(AdInfo adInfo, boolean verify, Map<String, Object> extra) {
                super.onReward(adInfo, verify, extra);
                if (verify) {
                    //激励广告有效观看回调
                    thisdayads++;
                    // Equality makes the unlock fire once, at exactly the dayads-th reward; since
                    // thisdayads is raised before the check, a dayads of 0 never matches.
                    if (thisdayads==dayads){
                        dialog.dismiss();
                        Toasty.success(
                                main.this, "今日无广告权益已解锁！", Toast.LENGTH_SHORT, true
                        ).show();

                        fileUtils.createFile(YmdFile, "ok");
                    }
                }
            }
        });
    }

    /**
     * Requests one reward ad and sets adcode only on a verified reward; a skipped or failed ad
     * leaves it false, and onStart then asks again.
     */
    private void ADJL(){
        YLAdSdk.loadRewardAd(main.this,JLID, new YLRewardAdAdapter(){
            @Override
            public void onReward(AdInfo adInfo, boolean verify, Map<String, Object> extra) {
                super.onReward(adInfo,verify,extra);
                if (verify){
                    //激励广告有效观看回调

                    adcode=true;
                }
            }
        });
    }

    // 当Activity从后台切回前台时调用
    @Override
    protected void onStart() {
        // Also runs on first start, when showad is still false and dayadswitch still null, so
        // neither branch acts then.
        super.onStart();
        // A verified reward closes the dialog and ends the gate; otherwise the ad is requested
        // again each time the activity restarts.
        if (showad){
            if (adcode){
                dialog.dismiss();
                showad=false;
            }else {
                Log.d("mainlogsss","我来了");
                Toast.makeText(this, "未观看完成，正在跳转广告...", Toast.LENGTH_SHORT).show();
                ADJL();
            }
        }
        // If today's marker is still missing on return, DAYJL closes the dialog and writes it.
        if (dayadswitch !=null && dayadswitch.contains("ok")){
            if (!FileUtils.fileExists(YmdFile)) {
                DAYJL();
            }
        }

    }

    /**
     * Bottom bar: back, forward, reload the current URL, home to appurl, and exit, which also
     * closes the floating window so it does not outlive the activity.
     */
    private void setnavTool(){
        syy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.goBack();
            }
        });
        xyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.goForward();
            }
        });
        ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.loadUrl(webview.getUrl());
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.loadUrl(appurl);
            }
        });
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyFloat.isShow("xfc")){
                    EasyFloat.dismiss("xfc");
                }
                finish();
            }
        });
    }

    @Override
    public void onPageStarted(String url) {
        // The progress bar is visible while a page loads.
        lineprogress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        // INVISIBLE keeps the bar's layout space, so the page does not shift when loading ends.
        lineprogress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageError(String error) {

    }

    @Override
    public void onDownloadTriggered(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Downloads are not handled in the app; the URL goes to the system browser.
        BrowserUtils.openInSystemBrowser(this, url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("mainkeydown",String.valueOf(keyCode));
        // Double-press exit: the first back press goes back in history, and a second within 500 ms
        // closes. For example, a press at 0 ms finds endkey 1, goes back and makes it 2; a press
        // at 300 ms finds 2 and finishes. After 500 ms with no press, the reset returns endkey to
        // 1.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (endkey>=2){
                finish();
            } else {
                webview.goBack();
            }
            endkey++;
            handler.postDelayed(()->{
                endkey=1;
            },500);
            return true;//返回true拦截事件
        } else {
            // Every other key gets the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending delayed work, such as the 3-second day dialog, the 2-second ad request
            // and back-key resets, so none of it runs against a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (webview!= null) {
            webview = null;
        }

        // The floating window is managed by the library, not the activity, so it is closed
        // explicitly here.
        if (EasyFloat.isShow("xfc")){
            EasyFloat.dismiss("xfc");
        }
    }

}
