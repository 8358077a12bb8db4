/*
 * Shows a web game full screen in a WebView. onCreate sets up the view, then builds the page URL
 * from the JSON in the URL_PARAM intent extra and loads it; the URL gets user query parameters
 * plus a SHA-256 signature over some of them. Page script can close the activity through the
 * jwwMJGame bridge, and weixin pay and alipays links are handed to other apps instead of loading
 * in the view.
 */
package com.evlavia.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebGameActivity extends Activity {
    private WebView mWebView;
    /**
     * This is the intent extra key under which SystemUtils.startWebGame passes the JSON that
     * getEncodeUrl reads.
     */
    public static String URL_PARAM = "web_url_parama";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏标题栏并全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This must follow requestWindowFeature, since window features can only be requested
        // before setContentView, which runs inside this call. It also sets mWebView for the load
        // below.
        initWebSetting();

        String strFullUrl = getEncodeUrl();
        Log.i("WebGameActivity", "WebGameActivity strFullUrl:" + strFullUrl);
        // An empty result leaves the WebView with nothing loaded while the activity stays open.
        if (!TextUtils.isEmpty(strFullUrl)) {
            mWebView.loadUrl(strFullUrl);
        }
    }

    protected void initWebSetting() {
        setContentView(R.layout.activity_webgame);
        Log.i("WebGameActivity", "initWebSetting");

        mWebView = findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Exposes JSInterface to page script as the global jwwMJGame, so the page can call
        // jwwMJGame.exitWeb().
        mWebView.addJavascriptInterface(new JSInterface(), "jwwMJGame");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WebGameActivity", "shouldOverrideUrlLoading");
                // 微信/支付宝支付链接交给外部应用处理
                if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays:")) {
                    // Payment links open in whichever app handles the scheme. Returning true in
                    // both branches keeps the WebView from loading them itself. When no app
                    // handles the link, startActivity throws and the toast is shown.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        Log.i("WebGameActivity", "WebGameActivity shouldOverrideUrlLoading url:" + url);
                        return true;
                    } catch (Exception e){
                        Log.i("WebGameActivity", "WebGameActivity shouldOverrideUrlLoading error");
                        Toast.makeText(getApplicationContext(), "您还未安装支付宝", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                // Other URLs fall back to the default handling, which lets the WebView load them
                // in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("WebGameActivity", "onStart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds url?openId=…&nickName=…&purl=…&certifyStatus=…&sign=…, with each value URI-encoded.
     * Only openId and a non-empty purl are signed, as given. nickName and certifyStatus are not.
     * userName, headUrl and certifyStatus may be missing; without url or userId it returns "".
     */
    private String getEncodeUrl() {
        StringBuilder strBuilder = new StringBuilder();
        HashMap<String, String> paramsMap = new HashMap<>();
        try {
            String strParams = getIntent().getStringExtra(URL_PARAM);
            JSONObject json = new JSONObject(strParams);
            String strUrl = json.getString("url");

            strBuilder.append(strUrl);
            String strUserId = json.getString("userId");
            paramsMap.put("openId", strUserId);
            // openId is signed as the raw userId but sent encoded: for example, "u 1" is hashed as
            // openId=u 1 and appears in the URL as openId=u%201.
            strBuilder.append("?openId=").append(Uri.encode(strUserId));

            String strUserName = json.optString("userName");
            if(strUserName.length() > 0){
                strBuilder.append("&nickName=").append(Uri.encode(strUserName));
            }

            String strHeadUrl = json.optString("headUrl");
            if(strHeadUrl.length() > 0){
                paramsMap.put("purl", strHeadUrl);
                strBuilder.append("&purl=").append(Uri.encode(strHeadUrl));
            }

            String strCertifyStatus = json.optString("certifyStatus");
            if(strCertifyStatus.length() > 0){
                strBuilder.append("&certifyStatus=").append(Uri.encode(strCertifyStatus));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Bad JSON aborts before signing and gives an empty URL.
            return "";
        }

        try {
            String strSign = getSignature(paramsMap, "YOUR_SIGN_SECRET");
            strBuilder.append("&sign=").append(strSign);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strBuilder.toString();
    }

    /**
     * For example, {purl=p, openId=u} sorts openId before purl and joins to "openId=u&purl=p". It
     * then appends ":" and the secret, and hashes the result with SHA-256 into 64 lowercase hex
     * characters. An empty map hashes just ":" plus the secret.
     */
    private String getSignature(HashMap<String, String> params, String secret) throws IOException {
        // 先将参数以其参数名的字典序升序进行排序
        Map<String, String> sortedParams = new TreeMap<String, String>(params);
        Set<Map.Entry<String, String>> entrys = sortedParams.entrySet();

        // 遍历排序后的字典，将所有参数按"key=value"格式拼接在一起
        StringBuilder basestring = new StringBuilder();
        for (Map.Entry<String, String> param : entrys) {
            basestring.append(param.getKey()).append("=").append(param.getValue()).append("&");
        }
        // Drops the trailing & left by the loop. With no entries there is none, and nothing is
        // removed.
        int lastAmp = basestring.lastIndexOf("&");
        if (lastAmp >= 0) {
            basestring.deleteCharAt(lastAmp);
        }

        Log.i("WebGameActivity", "JSInterface getSignature:" + basestring.toString());

        basestring.append(":").append(secret);

        // 使用SHA-256对待签名串求签
        byte[] bytes;
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            bytes = sha256.digest(basestring.toString().getBytes("UTF-8"));
        } catch (GeneralSecurityException ex) {
            // getBytes can throw UnsupportedEncodingException, which is an IOException, so the
            // missing-algorithm case is wrapped to give callers one exception type.
            throw new IOException(ex);
        }

        // 将SHA-256输出的二进制结果转换为小写的十六进制
        StringBuilder sign = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff". A single digit such as "a" is padded to "0a", so every byte takes two
            // characters.
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() == 1) {
                sign.append("0");
            }
            sign.append(hex);
        }
        return sign.toString();
    }

    class JSInterface{
        @JavascriptInterface
        public void exitWeb(){
            Log.i("WebGameActivity", "JSInterface exit");
            WebGameActivity.this.finish();
        }
    }
}
