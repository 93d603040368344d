/*
 * Shows one web page inside a pull-to-refresh WebView and connects it to the app's title bar,
 * navigation, dialer, cookies and share dialog. onCreateView reads the URL from the fragment
 * arguments, sets up the WebView and its JavaScript bridges, syncs login cookies, then loads the
 * page. After each page finishes, the values of four share elements are read back into
 * shareContent. The title bar's right button asks mJsHandler to share, and its onSharePage
 * callback opens a ShareDialog. Hiding and showing the fragment pauses and resumes the WebView and
 * the cookie sync.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brilelia.lib.utils.AndroidUtil;
import com.brilelia.lib.utils.L;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshWebView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.ShareDialog;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.listeners.ShareJavaScriptInterface;
import com.lorbefen.mall.listeners.ShareValueCallBack;
import com.lorbefen.mall.listeners.js.JSInterface;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.CookieSync;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.WebUtils;
import com.lorbefen.mall.webview.JsHandler;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class BrowserFragment extends BaseFragment {

	private static final String JS_INTERFACE_NAME = "appNative";
	private static final String KEY_URL = "url";
	/*----两种不用的js代码，用两种不用的方法----*/
	private static final String KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID = "javascript:( function () { var resultSrc = document.getElementById('{#}').value; window.appShare.onReceiveValue('{#}',resultSrc); } ) ()";
	/**
	 * Used only on API 19 and up with evaluateJavascript, whose callback receives the result; the
	 * other template sends the value back through window.appShare instead.
	 */
	private static final String KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID_4_4 = "document.getElementById('''{0}''').value";
	/**
	 * These element IDs are also the keys under which values are stored in shareContent.
	 */
	private static final String KEY_SHARE_TITLE = "app-share-title";
	private static final String KEY_SHARE_IMAGE = "app-share-image";
	private static final String KEY_SHARE_DESC = "app-share-desc";
	private static final String KEY_SHARE_URL = "app-share-url";
	@ViewInject(R.id.progress)
	private ProgressBar progress;
	@ViewInject(R.id.webView)
	private PullToRefreshWebView pullRefreshWebView;
	@ViewInject(R.id.titleBar)
	private TitleBar titleBar;
	private WebView webView;
	private String url;
	private String webTitle;
	private CookieSync cookieSync;

	/**
	 * Overwritten entry by entry on every page finish, so it holds whatever the latest page
	 * reported for each key.
	 */
	private Map<String,String> shareContent = new HashMap<>();

	/**
	 * Keeping the URL in the arguments means onCreateView can read it again when the fragment is
	 * recreated; a fragment built without this factory has no arguments to read.
	 */
	public static BrowserFragment newInstance(String url) {
		Bundle args = new Bundle();
		args.putString(KEY_URL,url);
		BrowserFragment fragment = new BrowserFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_browser, container, false);

		InjectUtils.injectViews(this,mView);
		url = getArguments().getString(KEY_URL);

		titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
			@Override
			public void onRightClick() {
				// mJsHandler is a field set when the fragment is constructed, so it exists before
				// any click can arrive.
				mJsHandler.sharePage();
			}
		});

		pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// The refresh indicator is closed on the next message-loop pass, right after
				// reload starts, rather than when the page finishes loading.
				webView.reload();
                pullRefreshWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshWebView.onRefreshComplete();
                    }
                });
			}
		});

		// All settings and bridges below apply to the WebView held inside the pull-to-refresh
		// wrapper.
		webView = pullRefreshWebView.getRefreshableView();

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(false);

		webView.getSettings().setJavaScriptEnabled(true);
		// Appends the app version, a fixed server version tag and the channel string to the
		// default user agent, so page requests carry them.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " Brilelia/" + AndroidUtil.getApplicationVersion(getContext()) + " ServerVersion/1.2.0" + " Bizcode/" + getString(R.string.jpush_channel));

		WebUtils.enableCache(getActivity(), webView);

		// The name "appShare" must match window.appShare in the pre-API-19 script, or those values
		// never reach shareContent.
		webView.addJavascriptInterface(new ShareJavaScriptInterface() {
			@Override
			public void onReceiveValue(String key, String value) {
				L.d("loadUrl--->",key + "---" + value);
				shareContent.put(key,value);
			}
		}, "appShare");
		webView.addJavascriptInterface(new JSInterface(getActivity(), webView), JS_INTERFACE_NAME);

		WebViewClient mClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean b = false;
				// Returning true stops the WebView from loading the URL. A tel: link goes to the
				// dialer. A link containing the app host goes to Nav, unless it contains
				// isForceWap=true, so that link stays in the WebView. When Nav returns false, the
				// WebView loads the link itself.
				if (url.contains("tel:")){
					call(url);
					b = true;
				}else if (url.contains(getResources().getString(R.string.host)) && !url.contains("isForceWap=true")){
					b = Nav.from(getActivity()).toUri(url,false);
				}
				return b;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress bar is only ever hidden here.
				progress.setVisibility(View.GONE);

				// evaluateJavascript exists from API 19; older versions run the script as a
				// javascript: URL.
				if (Build.VERSION.SDK_INT >= 19){
					webView.evaluateJavascript(MessageFormat.format(KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID_4_4, KEY_SHARE_TITLE),new MyShare(KEY_SHARE_TITLE));
					webView.evaluateJavascript(MessageFormat.format(KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID_4_4, KEY_SHARE_IMAGE),new MyShare(KEY_SHARE_IMAGE));
					webView.evaluateJavascript(MessageFormat.format(KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID_4_4, KEY_SHARE_URL),new MyShare(KEY_SHARE_URL));
					webView.evaluateJavascript(MessageFormat.format(KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID_4_4, KEY_SHARE_DESC),new MyShare(KEY_SHARE_DESC));
				}else {
					webView.loadUrl(KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID.replace("{#}", KEY_SHARE_TITLE));
					webView.loadUrl(KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID.replace("{#}", KEY_SHARE_IMAGE));
					webView.loadUrl(KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID.replace("{#}", KEY_SHARE_URL));
					webView.loadUrl(KEY_JS_DOCUMENT_GET_ELEMENT_BY_ID.replace("{#}", KEY_SHARE_DESC));
				}


				super.onPageFinished(view, url);

				// Runs after every page finish, so the handler is re-initialised for each loaded
				// page.
				mJsHandler.init(webView);
			}
		};
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Empty titles are ignored, so the title bar and webTitle keep the last non-empty
				// title.
				if (!TextUtils.isEmpty(title)){
					titleBar.setTitle(title);

					webTitle = title;//还可有分享时用
				}

				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				boolean b = false;
				// Prompts act as a message channel. When the handler consumes a message, the
				// prompt is cancelled and true is returned, so no dialog appears. Otherwise false
				// lets the WebView show its default prompt.
				if(mJsHandler.handle(message))
				{
					result.cancel();
					b = true;
				}

				return b;
			}
		});
		webView.setWebViewClient(mClient);

		// Done before loadUrl so the first request already carries the synced tokens.
		checkoutLoginAndSyncCookie();

		webView.loadUrl(url);

		return mView;
	}

		//share content from html
	private void share(){
		// Each share field falls back when the page gave nothing: the title uses the last received
		// page title, the description and image become empty, and the URL becomes the WebView's
		// current URL.
		String webTitle_ = shareContent.get(KEY_SHARE_TITLE);
		if (TextUtils.isEmpty(webTitle_)){
			webTitle_ = webTitle ;
		}
		String webDesc_ = shareContent.get(KEY_SHARE_DESC);
		if (TextUtils.isEmpty(webDesc_)){
			webDesc_ = "";
		}
		String webImgUrl_ = shareContent.get(KEY_SHARE_IMAGE);
		if (TextUtils.isEmpty(webImgUrl_)){
			webImgUrl_ = "";
		}

		String shareUrl = shareContent.get(KEY_SHARE_URL);
		if(TextUtils.isEmpty(shareUrl)){
			shareUrl = webView.getUrl();
		}

		new ShareDialog(getActivity()).showWithShare(webTitle_,webDesc_, shareUrl,webImgUrl_,null);
	}

	//share content from js
	private void share(String title, String imgUrl, String url, String desc){
		new ShareDialog(getActivity()).showWithShare(title,desc,url,imgUrl,null);
	}

	private void checkoutLoginAndSyncCookie(){
		// removeAll runs first, so cookies from an earlier session are gone before the three
		// tokens are written again.
		getCookieSync().removeAll().syncSessionToken().syncAccessToken().syncRefreshToken();
	}

	public CookieSync getCookieSync(){
		// Created lazily on first use and then reused for the fragment's lifetime.
		if (cookieSync == null){
			cookieSync = CookieSync.from(getActivity());
		}
		return cookieSync;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back walks the WebView history first and only reaches the default handling once there is
		// no page to go back to.
		if (webView.canGoBack()){
			webView.goBack();
			b = true;
		}else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On show, cookie sync restarts, tokens are rewritten and the page reloads so it reflects
		// the current login. On hide, sync stops and the WebView is paused.
		if (!hidden){
			getCookieSync().startSync();
			checkoutLoginAndSyncCookie();
			webView.onResume();
			webView.reload();
		}else {
			getCookieSync().stopSync();
			webView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before the fragment's own teardown.
		webView.destroy();
		super.onDestroy();
	}

	public void call(String tel){
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(tel));
		// FLAG_ACTIVITY_NEW_TASK starts the dialer as a separate task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Receives share data from page scripts and forwards it to the four-argument share, which does
	 * not apply the fallbacks used with shareContent.
	 */
	private JsHandler mJsHandler =  new JsHandler(){

		@Override
		public void onSharePage(JsHandler.ShareInfo shareInfo) {
			String title = shareInfo.getTitle();
			String imgUrl = shareInfo.getImage();
			String url = shareInfo.getUrl();
			String desc = shareInfo.getDesc();
			share(title, imgUrl, url, desc);
		}
	};

	/**
	 * Stores the evaluateJavascript result under the key given to the constructor.
	 */
	class MyShare extends ShareValueCallBack {

		MyShare(String key) {
			super(key);
		}

		@Override
		public void onReceiveValue(String key, String value) {
			L.d("evaluateJavascript--->",key + "---" + value);
			shareContent.put(key,value);
		}
	}
}
