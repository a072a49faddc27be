/*
 * Fetches a page's HTML from the url extra and shows it in a WebView. onCreate hands the url to
 * doRunTask, and doTask downloads the body into content through HttpUtil. doTaskEnd renders the
 * body only when it was non-empty; otherwise the WebView stays as the layout left it.
 */
package com.meldenix.tuosheng.mine;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.widget.BasicActivity;

/**
 * web页面
 */
public class MineWebActivity extends BasicActivity {

    //内容
    String content = "";

    //--------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_web);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        AppGlobal.LogDebug(url);

        doRunTask(1, url);
    }

    @Override
    public Boolean doTask() {
        showProgress(true);

        content = HttpUtil.getResponse(runTaskParam);
        AppGlobal.LogDebug(content);

        // An empty or missing body yields false, so doTaskEnd leaves the WebView untouched.
        return !StrUtil.isEmpty(content);
    }

    @Override
    public void doTaskEnd(Boolean result) {
        showProgress(false);

        if (result) {
            WebView webView = (WebView) findViewById(R.id.webView);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // 证书无效时拒绝加载
                        handler.cancel();
                    }
                });
                // The HTML is rendered from the string with no base URL, so relative links in it
                // are not resolved against the address it was fetched from.
                webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            }
        }
    }


}
