/*
 * Shows a web page named by intent extras in a WebView with a progress bar and a title-bar menu
 * for refresh, share, screen capture and favorites. onCreate reads the extras and may wrap a
 * mobile address in the conversion service. It then loads the page with network images blocked.
 * When a page finishes, the WebViewClient unblocks images and, for wrapped pages, injects a
 * JavaScript prompt carrying the page HTML. onJsPrompt catches that prompt, and showSource falls
 * back to the unwrapped address (orgUrl) if the HTML holds failure text. Subclasses can swap the
 * layout, WebViewClient, download handling and page-finished hook through the protected methods.
 */
package com.tordevia.lol.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.view.ProgressWebView;
import com.tordevia.core.utils.IntentActionUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POFavorite;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.helper.ShareHelper;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only in onCreate; it gates both the injected prompt in onPageFinished and its
     * interception in onJsPrompt.
     */
    private boolean transcoded = false;
    protected ProgressWebView webview;
    /**
     * Address currently being loaded; it may hold the wrapped conversion address rather than the
     * page's own.
     */
    protected String url;
    protected String name;
    protected boolean mobile;
    /**
     * When true, the hardware back key steps back through WebView history before leaving the
     * activity.
     */
    private boolean allowBack = false;
    protected View mLoading;
    private PopupWindow mPopupWindow;
    /**
     * Address before any wrapping, used for the failure fallback, sharing, capture text and
     * favorites.
     */
    private String orgUrl;
    private String iconUrl;
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( getContentView() );
        
        Intent intent = getIntent();
        // The intent is read only when url is still empty, so a subclass that assigns url before
        // calling super.onCreate keeps its own value.
        if ( StringUtils.isEmpty( url ))
            url  = intent.getStringExtra("url");
        name = intent.getStringExtra("name");
        mobile = intent.getBooleanExtra("mobile", false);
        allowBack = intent.getBooleanExtra("allowBack", false);
        iconUrl = intent.getStringExtra("iconUrl");
        
        
        webview = (ProgressWebView) findViewById(R.id.webview);
        mLoading = findViewById(R.id.loading);
        if(mLoading!= null)
            mLoading.setVisibility(View.VISIBLE);
        
        attachBack();
        
        // titleText is checked for null, but titleRight and titleRightIcon are used directly, so
        // the layout must provide them.
        if ( titleText != null )
            titleText.setText(name);
        titleRight.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.drawable.ic_topbar_more);
        titleRight.setOnClickListener(this);
        
        // 设置滚动条的样式
        webview.setScrollbarFadingEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setWebChromeClient(new WebChromeClient());
        // Subclasses overriding this replace the handler that unblocks images and runs the failure
        // check, unless they repeat that logic.
        setWebViewClient();
        webview.getSettings().setJavaScriptEnabled(true);
        // Captured before the wrapping below, so it always holds the unwrapped page address.
        orgUrl = url;
        // Mobile pages go through the conversion service unless setting_h2w is off (it defaults to
        // on). transcoded marks that the returned page must be checked for failure text once it
        // finishes.
        if (mobile && PreferenceUtils.getBoolean("setting_h2w",true) ) {
            transcoded = true;
            // The original address is encoded so it travels as a single query parameter value.
            url = "http://b2.wap.soso.com/news/detail.jsp?url=" + StringUtils.encode(url);
        }

        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

        // 缩放至屏幕的大小
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        setDownloadListener();
        // Images stay blocked until onPageFinished turns blocking off again.
        webview.getSettings().setBlockNetworkImage(true);
        webview.loadUrl(url);
    }
    
    @Override
    protected void onTitleBackClick() {
        onBackPressed();
    }
    
    protected void setWebViewClient(){
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView; returning true tells the WebView the
                // navigation was handled here.
                webview.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webview.getSettings().setBlockNetworkImage(false);
                if (transcoded)
                    view.loadUrl("javascript:prompt('local_obj', '<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                // The subclass hook runs after the built-in handling, on every finished page.
                WebActivity.this.onPageFinished(view, url);
            }
        });
    }
    
    /**
     * Empty by default; override to act once a page has loaded.
     */
    protected void onPageFinished(WebView view, String url){
        
    }
    
    protected void setDownloadListener(){
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                // Only http and https downloads are handed to an external viewer; other schemes
                // are ignored, and a launch failure, such as no matching activity, is only logged.
                if ( url != null && (url.startsWith("http://") || url.startsWith("https://")) ){
                    try{
                        startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(url)) );
                    }catch( Exception ex ){
                        Logger.e( ex );
                    }
                }
            }
        });
    }
    
    protected int getContentView(){
        return R.layout.commom_web;
    }

    final class InJavaScriptLocalObj {
        public void showSource(String html) {
            // && binds tighter than ||, so the fallback runs when both of the first two phrases
            // appear, or when the third appears alone; a page with only the first phrase stays.
            if (html.indexOf("暂时无法解析") > -1 && html.indexOf("请稍后重试") > -1||html.indexOf("原网页访问失败")>-1) {
                // 得到原网页的地址
                url = orgUrl;
                webview.loadUrl(orgUrl);
            }
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 显示网页加载进度
            if(webview!= null)
                webview.setProgress(newProgress);
            // 当网页加载完全的时候，图标消失
            if (newProgress >= 100 && mLoading != null)
                mLoading.setVisibility(View.GONE);
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // confirm() closes the prompt without showing a dialog, and returning true consumes
            // it; any other prompt gets the default behaviour.
            if (transcoded && "local_obj".equals(message)) {
                result.confirm();
                if (defaultValue != null)
                    new InJavaScriptLocalObj().showSource(defaultValue);
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without allowBack, or with no history, the key goes to the default handler, which
        // normally closes the activity.
        if (allowBack && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ){
            case R.id.titleRight:
                // The popup is built once and reused; its menu items share this listener, so their
                // clicks come back through this same switch.
                if ( mPopupWindow == null){
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.menu_web, null);
                    layout.findViewById(R.id.menu_refresh).setOnClickListener(this);
                    layout.findViewById(R.id.menu_share).setOnClickListener(this);
                    layout.findViewById(R.id.menu_favorite).setOnClickListener(this);
                    layout.findViewById(R.id.menu_capture).setOnClickListener(this);
                    mPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_dropdown));
                    // Being focusable and outside-touchable, with a background set, lets a tap
                    // outside dismiss the popup.
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setOutsideTouchable(true);
                }
                mPopupWindow.showAsDropDown(v);
                break;
            case R.id.menu_capture:
                if (mPopupWindow != null)
                     mPopupWindow.dismiss();
                ShareHelper.shareCapture(this , webview, name, name + " : " + orgUrl + "（来自 @德玛西亚日报 http://m.wandoujia.com/apps/com.tordevia.lol）" );
                break;
            case R.id.menu_refresh:
                if ( webview != null )
                    webview.reload();
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;
            case R.id.menu_share:
                // The share text uses orgUrl, so the shared link is the page's own address and not
                // the wrapped one.
                String desc = name + " : " + orgUrl + "（来自 @德玛西亚日报 http://m.wandoujia.com/apps/com.tordevia.lol）" ;
                startActivity( IntentActionUtils.getSend(name, desc) );
                Logger.onEvent(getApplicationContext(), "click_share", "web");
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;

            case R.id.menu_favorite:
                POFavorite favorite = new POFavorite();
                favorite.iconUrl = iconUrl;
                favorite.mobile = mobile;
                favorite.title = name;
                // The page's own address is kept, without the conversion prefix, since reopening
                // adds the prefix again while mobile is set.
                favorite.url = orgUrl;
                favorite.type = "web";
                favorite.updatetime = System.currentTimeMillis();
                favorite.allowBack = allowBack;
                
                DbHelper<POFavorite> db = new DbHelper<POFavorite>();
                // Duplicates are detected by the url column matching orgUrl; an existing entry is
                // left unchanged.
                if ( db.exist(POFavorite.class, "url", orgUrl) ){
                    ToastUtils.showToast(R.string.favorite_add_exist);
                }else{
                    // A result above zero from create is taken as a successful insert.
                    if ( db.create(favorite) > 0 )
                        ToastUtils.showToast(R.string.favorite_add_successed);
                    else
                        ToastUtils.showToast(R.string.favorite_add_failded);
                }
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                Logger.onEvent(getApplicationContext(), "click_favorite");
                break;
        }
    }
}
