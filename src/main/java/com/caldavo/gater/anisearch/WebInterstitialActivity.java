/*
 * Shows a web page in a popup-style activity with OK and Cancel buttons, configured through a
 * fluent Builder. The Builder keeps each popup's settings (URL, listeners, button labels, back-key
 * flag) in a static map keyed by a caller-chosen id. Only the Builder travels in the launching
 * Intent, and onCreate looks the settings up by its id, so listeners are never put into the
 * Intent. A second static map marks ids on screen, so a fresh launch with an id already showing
 * finishes at once. Button clicks and an allowed back press play an exit animation, then drop the
 * id from both maps and finish.
 */
package com.caldavo.gater.anisearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.caldavo.gater.anisearch.util.CompUtil;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class WebInterstitialActivity extends Activity implements OnClickListener {

	/**
	 * Collects one popup's settings under its id. The constructor stores a new PopupInfo and
	 * replaces any entry already under that id, so every setter must run after the constructor and
	 * before show().
	 */
	public static class Builder implements Serializable{

		private static final long serialVersionUID = 1379940628045839950L;

		/**
		 * Shared by every Builder and read by the activity. Entries are removed only when the
		 * popup closes through its buttons or the back key.
		 */
		private static final Map<Long,PopupInfo> popupInfoMap = new HashMap<>();

		private long id = 0;

		/**
		 * Transient, so it is not written into the Intent extra. The copy the activity reads back
		 * has this field null and relies on id alone.
		 */
		private transient Context mContext;
		public Builder(Context context, long id) {
			PopupInfo popup = new PopupInfo();
			popup.mContext = context;
			mContext = context;
			this.id = id;
			popupInfoMap.put(this.id,popup);
		}

		public long getId() {
			return id;
		}

		/**
		 * Like every setter here, this looks the PopupInfo up by id and writes into it, so
		 * settings live in the static map rather than in the Builder itself.
		 */
		public Builder setLoadUrl(String loadUrl) {
			PopupInfo info = popupInfoMap.get(this.id);
			info.loadUrl = loadUrl;
			return this;
		}

		public Builder setOkClickListener(OnClickListener okClickListener) {
			PopupInfo info = popupInfoMap.get(this.id);
			info.okClickListener = okClickListener;
			return this;
		}

		public Builder setCancelClickListener(OnClickListener cancelClickListener) {
			PopupInfo info = popupInfoMap.get(this.id);
			info.cancelClickListener = cancelClickListener;
			return this;
		}

		public Builder setOkBtnResourceId(int okBtnResourceId) {
			PopupInfo info = popupInfoMap.get(this.id);
			info.okBtnResourceId = okBtnResourceId;
			return this;
		}

		public Builder setCancelBtnResourceId(int cancelBtnResourceId) {
			PopupInfo info = popupInfoMap.get(this.id);
			info.cancelBtnResourceId = cancelBtnResourceId;
			return this;
		}

		public Builder setOkBtnText(String okBtnText) {
			PopupInfo info = popupInfoMap.get(this.id);
			info.okBtnText = okBtnText;
			return this;
		}

		public Builder setCancelBtnText(String cancelBtnText) {
			PopupInfo info = popupInfoMap.get(this.id);
			info.cancelBtnText = cancelBtnText;
			return this;
		}



		/**
		 * Only this Builder, and so only its id, is passed as a serializable extra.
		 * FLAG_ACTIVITY_NEW_TASK lets the stored context be one that is not an Activity.
		 */
		public void show() {
			PopupInfo info = popupInfoMap.get(this.id);
			Intent intent = new Intent(info.mContext, WebInterstitialActivity.class);
			intent.putExtra(INTENT_SHARE_DATA, this);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			info.mContext.startActivity(intent);
		}

		/**
		 * @param isBackKeyActive WebInterstitialActivity에서 백키 이벤트를 활성화 할 것인지 여부
		 * @return 이 Builder
		 */
		public Builder setBackKeyActive(boolean isBackKeyActive) {
			PopupInfo info = popupInfoMap.get(this.id);
			info.isBackKeyActive = isBackKeyActive;
			return this;
		}

		/**
		 * @return WebInterstitialActivity에서 백키 이벤트를 활성화 할 것인지 여부
		 */
		public boolean isBackKeyActive() {
			PopupInfo info = popupInfoMap.get(this.id);
			return info.isBackKeyActive;
		}
	}

	/**
	 * Settings for one popup. The defaults give a blue OK drawable, a black Cancel drawable, fixed
	 * button labels and an active back key.
	 */
	private static class PopupInfo implements Serializable {
		private static final long serialVersionUID = -2380873499305651395L;
		String loadUrl;
		OnClickListener okClickListener;
		OnClickListener cancelClickListener;
		int okBtnResourceId = R.drawable.btn_blue_n;
		int cancelBtnResourceId = R.drawable.btn_black_n;
		Context mContext;
		String message;
		String okBtnText = "확인";
		String cancelBtnText = "닫기";
		boolean isBackKeyActive = true;
	}
	private MyWebChromeClient mWebChromeClient = null;
    private VideoEnabledWebView mWebView;
    private VideoEnabledWebChromeClient webChromeClient;

	/**
	 * Key under which show() stores the Builder and onCreate reads it back.
	 */
	private static String INTENT_SHARE_DATA = "INTENT_SHARE_DATA";

	/**
	 * Ids whose popup is currently on screen. onCreate adds an id here, and the two delayed close
	 * runnables remove it.
	 */
	private static final Map<Long,PopupInfo> showingPopupInfoMap = new HashMap<>();
	WebInterstitialActivity.Builder builder;
	PopupInfo popupInfo;

	protected View layoutPopup;

	protected Button btnOk;

	protected Button btnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The deserialized Builder carries only its id; its context field is null.
		builder = (WebInterstitialActivity.Builder) getIntent().getSerializableExtra(INTENT_SHARE_DATA);

		// Only a fresh start is turned away while its id shows; one recreated after a configuration
		// change (savedInstanceState set) is that same popup.
		if(savedInstanceState == null && showingPopupInfoMap.containsKey(builder.id)){
			finish();
			return;
		}


		// The URL, listeners and labels are read from the map the Builder filled, keyed by the id
		// carried in the Intent.
		popupInfo = Builder.popupInfoMap.get(builder.id);
		// After the process was killed the info and its listeners are gone, so the popup closes.
		if(popupInfo == null){
			finish();
			return;
		}
		showingPopupInfoMap.put(builder.id,popupInfo);

        setContentView(R.layout.component_webview_interstitial);

		mWebView = (VideoEnabledWebView) findViewById(R.id.postWebView);
        // Together with setJavaScriptCanOpenWindowsAutomatically, this routes window.open and
        // target links to MyWebChromeClient.onCreateWindow.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/BuildID) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Only above Honeycomb: pinch zoom from the built-in controls stays, but the on-screen
        // zoom buttons are hidden.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
        	mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebChromeClient = new MyWebChromeClient();

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new WebViewClientClass());
		// onResume follows onCreate and loads the same URL again.
		mWebView.loadUrl(popupInfo.loadUrl);



		layoutPopup = findViewById(R.id.layoutPopup);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnOk.setText(popupInfo.okBtnText);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnCancel.setText(popupInfo.cancelBtnText);
	}

	private class MyWebChromeClient extends WebChromeClient {
        private int mOriginalOrientation;
        FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        @Override
        public void onProgressChanged(WebView view, int progress) {
        }
        /**
         * Creates a child WebView inside the current one and hands it back through the
         * WebViewTransport in resultMsg. sendToTarget must come after setWebView for the new
         * window to attach to it. The child's client opens each URL it is asked to load with
         * ACTION_VIEW and returns true, so the child never renders a page itself.
         */
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){

            WebView newWebView = new WebView(popupInfo.mContext);
            view.addView(newWebView);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            newWebView.setWebViewClient(new WebViewClient() {
            	@Override
            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            		browserIntent.setData(Uri.parse(url));
            		WebInterstitialActivity.this.startActivity(browserIntent);
            		return true;
            	}
            });
            return true;
        }
    }
	/**
	 * Adds the BROWSABLE category and clears any explicit component and, from API 15, any
	 * selector. The intent can then only resolve by action and data to activities that declare
	 * themselves browsable.
	 */
	private static void restrictToBrowsable(Intent intent) {
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			intent.setSelector(null);
		}
	}

	/**
	 * Routes each navigation by scheme. Returning true tells the WebView not to load the URL
	 * itself.
	 */
	private class WebViewClientClass extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        	boolean result = true;

			if(Uri.parse(urlNewString).getScheme().equals("intent")){
				
				try {
					Intent intent = Intent.parseUri(urlNewString, Intent.URI_INTENT_SCHEME);
					restrictToBrowsable(intent);
					
					// The launch intent serves only as a check that the package has a launcher
					// activity. The intent actually started is the parsed, restricted one.
					Intent launchIntent = popupInfo.mContext.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
					if (launchIntent != null) {
						WebInterstitialActivity.this.startActivity(intent);
						
					} else {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW); 
						marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
						WebInterstitialActivity.this.startActivity(marketIntent);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if (urlNewString != null && urlNewString.startsWith("market://")) {
				// market: links are parsed, restricted and started. A parse error returns false,
				// so the WebView handles the URL itself.
				try {
					Intent intent = Intent.parseUri(urlNewString, Intent.URI_INTENT_SCHEME);
					if (intent != null) {
						restrictToBrowsable(intent);
						WebInterstitialActivity.this.startActivity(intent);
					}
					return true;
				} catch (URISyntaxException e) {
					e.printStackTrace();
					result = false;
				} catch (ActivityNotFoundException e) {
					// No app store: the link does nothing, as in the intent branch.
					e.printStackTrace();
				}

			}else{
        		// All other schemes, such as http and https, are loaded in this same WebView.
        		result = false;
        		view.loadUrl(urlNewString);	
			}
         
            return result;
        }

        @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	super.onPageStarted(view, url, favicon);
	    	
	    }
	
        @Override
	    public void onPageFinished(WebView view, String url) {
	    	super.onPageFinished(view, url);
	    	
	    }
	
        @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	super.onReceivedError(view, errorCode, description, failingUrl);
	    	
	    	// Every load error reported here shows a toast through the context the Builder was
	    	// given.
	    	CompUtil.showToast(popupInfo.mContext, "웹페이지 로딩 중 오류가 발생했습니다");
	    }
    }


	/**
	 * Both buttons are disabled first, so a second tap during the exit animation cannot run a
	 * listener again. Each listener, if set, runs before the result code is set.
	 */
	@Override
	public void onClick(View v) {
		btnCancel.setEnabled(false);
		btnOk.setEnabled(false);

		switch (v.getId()) {
			case R.id.btnCancel:
				if(popupInfo.cancelClickListener!=null) {
					popupInfo.cancelClickListener.onClick(v);
				}
				setResult(RESULT_CANCELED);
				break;
			case R.id.btnOk:
				if(popupInfo.okClickListener!=null) {
					popupInfo.okClickListener.onClick(v);
				}
				setResult(RESULT_OK);
				break;
			default:
				break;
		}

		// Closing is delayed by the platform's short animation time so the exit animation can
		// play. Until the runnable runs, the id still counts as showing.
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_popup_out);
		layoutPopup.startAnimation(anim);
		layoutPopup.postDelayed(new Runnable() {

			@Override
			public void run() {
				showingPopupInfoMap.remove(builder.id);
				Builder.popupInfoMap.remove(builder.id);
				finish();
			}

		}, getResources().getInteger(android.R.integer.config_shortAnimTime));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including a return from another app. The entry animation replays
		// and the page reloads from loadUrl, so in-page navigation is lost.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_popup_in);
		layoutPopup.startAnimation(anim);

		if(mWebView!=null) {
			mWebView.loadUrl(popupInfo.loadUrl);
		}
	}



	@Override
	public void onBackPressed() {
		// When the back key is disabled, the press is ignored and super is not called. When
		// enabled, it closes like Cancel but never calls the cancel listener.
		if(builder.isBackKeyActive()) {
			setResult(RESULT_CANCELED);
			final Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_popup_out);
			layoutPopup.startAnimation(anim);
			layoutPopup.postDelayed(new Runnable() {

				@Override
				public void run() {
					showingPopupInfoMap.remove(builder.id);
					Builder.popupInfoMap.remove(builder.id);
					finish();
				}

			}, getResources().getInteger(android.R.integer.config_shortAnimTime));
		}
	}
}
