/*
 * Shows the page whose address arrives in the "url" intent extra in a Tencent X5 WebView, under a
 * title bar fragment whose left button leaves the activity. onCreate calls initData to configure
 * the view and attach both clients before loading the page. The chrome client drives the progress
 * bar and, at 100 percent, calls the page's webviewLoadComplete function with the app version as
 * JSON. After each page finishes, a script rewrites links that have target _blank to open in the
 * same view with a "newtab:" prefix, and shouldOverrideUrlLoading strips that prefix and loads the
 * address in this same WebView.
 */
package com.vallavan.vallavan;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.utils.FgmtNavTitle;

import org.json.JSONException;
import org.json.JSONObject;

public class ActWebView extends BaseActivity {

    /**
     * Set in initData and cleared in onDestroy; loadUrl checks for null so that a call after
     * destruction does nothing.
     */
    private WebView wv_intro;
    private String url = "";
    private ProgressBar myProgressBar;
    private JsInterface jsInterface;
    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTitle;
    private Intent intent;
    private int i;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Must run before loadUrl: until initData assigns wv_intro it is null, and loadUrl would
        // silently skip the page.
        initData();
        intent = getIntent();
        // With no "url" extra this is null, and null is passed on to the WebView.
        url = intent.getStringExtra("url");
        loadUrl(url);
    }

    private void initData() {

        fm = getSupportFragmentManager();
        // Relies on the layout holding an FgmtNavTitle fragment with id top; otherwise the cast
        // fails or setTitle throws.
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);

        fgmtNavTitle.setTitle("示例物业功能简介");
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View v) {

            }
            @Override
            public void onLeftBtnEvent(View v) {
                exitAct();
            }
            @Override
            public void onRightTxVEvent(View v) {

            }
        });

        // Registered with the page under the name "ustimes" a few lines below.
        this.jsInterface = new JsInterface();

        myProgressBar = findViewById(R.id.myProgressBar);
        wv_intro = findViewById(R.id.Detail_wv);
        wv_intro.getSettings().setJavaScriptEnabled(true);
        wv_intro.getSettings().setBuiltInZoomControls(true);
        wv_intro.getSettings().setDisplayZoomControls(false);
        wv_intro.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
        wv_intro.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_intro.getSettings().setDefaultTextEncodingName("utf-8");
        wv_intro.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes for the application cache, which is stored in the app's
        // cache directory.
        wv_intro.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        wv_intro.getSettings().setAppCachePath(appCachePath);
        wv_intro.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
        wv_intro.getSettings().setAppCacheEnabled(true);

        // Added before any page loads, so scripts on the first page can already see the "ustimes"
        // object.
        wv_intro.addJavascriptInterface(jsInterface, "ustimes");

        wv_intro.setWebViewClient(new myWebClient());
        wv_intro.setWebChromeClient(wvcc);

    }

    /**
     * Built when the activity object is created, before onCreate, so initData can attach it; its
     * callbacks use myProgressBar and wv_intro, which initData assigns.
     */
    WebChromeClient wvcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }

        //加载进度变化
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // Reaching 100 is treated as the end of the load: the bar is hidden and the version is
            // pushed to the page.
            if(newProgress==100){
                //加载完成
                myProgressBar.setVisibility(View.GONE);
                //将版本信息传给js
                PackageManager packageManager = XgBaseApp.context.getPackageManager();
                // Stays empty if the package lookup throws, since that exception is ignored and
                // the JSON is still sent.
                String versionName = "";
                try {
                    PackageInfo packInfo = packageManager.getPackageInfo(XgBaseApp.context.getPackageName(),0);
                    versionName = packInfo.versionName;
                } catch (Exception e) {}
                JSONObject json = new JSONObject();
                try {
                    json.put("version",versionName);
                    // The JSON text is placed inside single quotes, so webviewLoadComplete
                    // receives it as a string and the page must parse it.
                    wv_intro.loadUrl("javascript:webviewLoadComplete('"+json.toString()+"')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                //进度条已隐藏时重新显示
                if (View.GONE == myProgressBar.getVisibility()) {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                //セットの進捗値
                myProgressBar.setProgress(newProgress);
            }

        }
    };


    public void loadUrl(String url) {
        if (wv_intro != null)
            wv_intro.loadUrl(url);
    }

    private class JsInterface {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears history and child views before destroy, then drops the reference so that later
        // loadUrl calls skip the destroyed view.
        if (wv_intro != null) {
            wv_intro.clearHistory();
            wv_intro.removeAllViews();
            wv_intro.destroy();
            wv_intro = null;
        }
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String s) {
            // Handles links rewritten by the script in onPageFinished: a "newtab:" address loses
            // its 7-character prefix and loads in this view, and returning true stops the default
            // handling.
            if (s.startsWith("newtab:")) {
                webView.loadUrl(s.substring("newtab:".length()));
                return true;
            }

            return super.shouldOverrideUrlLoading(webView, s);
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load, so links added to a page later by its own scripts are
            // not rewritten until the next finished load.
            super.onPageFinished(view, url);
            // 将 target 为 _blank 的超链接改为在当前页打开，并给其地址加上 newtab: 前缀
            view.loadUrl("javascript: "
                    + "var allLinks = document.getElementsByTagName('a'); "
                    + "if (allLinks) {"
                    + "var i;"
                    + "for (i=0; i<allLinks.length; i++) {"
                    + "var link = allLinks[i];"
                    + "var target = link.getAttribute('target'); "
                    + "if (target && target == '_blank') {"
                    + "link.setAttribute('target','_self');"
                    + "link.href = 'newtab:'+link.href;" + "}" + "}" + "}");
        }


    }
}
