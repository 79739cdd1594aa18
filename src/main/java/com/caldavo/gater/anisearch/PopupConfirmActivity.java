/*
 * Shows a confirmation popup as its own activity, configured through a Builder keyed by an id the
 * caller chooses. Builder keeps the settings in a static PopupInfo map under that id and puts only
 * itself, serialized, into the start intent. onCreate reads the id back and looks the PopupInfo up
 * in the same process. OK, Cancel or an enabled back key sets the result and plays an out
 * animation, with OK and Cancel also running their listener. It then removes the id from both maps
 * before finishing. Every Builder setter reads the entry that the constructor created.
 */
package com.caldavo.gater.anisearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PopupConfirmActivity extends Activity implements OnClickListener {
	/**
	 * Ids of popups currently on screen. A second fresh launch with an id already here finishes at
	 * once, so one id shows at most one popup. The id is removed only when OK, Cancel or back closes
	 * the popup.
	 */
	private static final Map<Long, PopupInfo> showingPopupInfoMap = new HashMap<Long, PopupInfo>();
	/**
	 * Intent extra key under which show puts the serialized Builder.
	 */
	private static String INTENT_SHARE_DATA = "INTENT_SHARE_DATA";
	/**
	 * Settings for one popup, including listeners and a Context; these are kept in the static
	 * maps, and the intent carries only the id.
	 */
	private static class PopupInfo implements Serializable {
		private static final long serialVersionUID = -2380873499305651395L;

		String message;
		OnClickListener cancelClickListener;
		OnClickListener okClickListener;
		int okBtnResourceId;
		int cancelBtnResourceId;
		String okBtnText;
		String cancelBtnText;
		boolean isBackKeyActive;

		Context mContext;

		/**
		 * Defaults: the back key closes the popup, the buttons use the blue and black drawables,
		 * and both buttons have default labels.
		 */
		public PopupInfo() {
			isBackKeyActive = true;
			okBtnResourceId = R.drawable.btn_blue_n;
			cancelBtnResourceId = R.drawable.btn_black_n;
			okBtnText = "확인";
			cancelBtnText = "취소";

		}
	}

	public static class Builder implements Serializable {
		private static final long serialVersionUID = 1379940628045839950L;
		/**
		 * Shared by all builders; a second Builder created with the same id replaces the first
		 * entry and its settings.
		 */
		private static final Map<Long, PopupInfo> popupInfoMap = new HashMap<Long, PopupInfo>();
		private long id = 0;

		/**
		 * Not written when the Builder is serialized into the intent, so the copy the activity
		 * receives has a null context and uses only the id.
		 */
		private transient Context mContext;

		public Builder(Context context, long id) {
			PopupInfo popupInfo = new PopupInfo();
			popupInfo.mContext = context;
			mContext = context;
			this.id = id;
			popupInfoMap.put(this.id, popupInfo);
		}

		public long getId() {
			return id;
		}

		/**
		 * Setters, show and isBackKeyActive need the map entry, which is removed when the popup
		 * closes, so a builder cannot be reused after that.
		 */
		public Builder setMessage(String message) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.message = message;
			return this;
		}

		public Builder setMessage(int resId) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			// The string is resolved immediately with the builder's context, not when the popup is
			// shown.
			popupInfo.message = mContext.getResources().getString(resId);
			return this;
		}

		public Builder setOkClickListener(OnClickListener listener) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.okClickListener = listener;
			return this;
		}

		public Builder setCancelClickListener(OnClickListener listener) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.cancelClickListener = listener;
			return this;
		}

		public Builder setOkBtnResourceId(int resourceId) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.okBtnResourceId = resourceId;
			return this;
		}

		public Builder setCancelBtnResourceId(int resourceId) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.cancelBtnResourceId = resourceId;
			return this;
		}

		public Builder setOkBtnText(String text) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.okBtnText = text;
			return this;
		}

		public Builder setCancelBtnText(String text) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.cancelBtnText = text;
			return this;
		}


		/**
		 * Starts the popup activity for this builder.
		 */
		public void show() {
			PopupInfo popupInfo = popupInfoMap.get(id);
			Intent intent = new Intent(popupInfo.mContext,
					PopupConfirmActivity.class);
			intent.putExtra(INTENT_SHARE_DATA, this);
			// NEW_TASK lets show start the popup from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			popupInfo.mContext.startActivity(intent);
		}

		/**
		 * Sets whether the back key closes the popup.
		 */
		public Builder setBackKeyActive(boolean isActive) {
			PopupInfo popupInfo = popupInfoMap.get(id);
			popupInfo.isBackKeyActive = isActive;
			return this;
		}

		public boolean isBackKeyActive() {
			PopupInfo popupInfo = popupInfoMap.get(id);
			return popupInfo.isBackKeyActive;
		}

	}

	Builder builder;
	PopupInfo popupInfo;

	protected TextView textMessage;
	protected Button btnCancel;
	protected Button btnOk;
	protected View layoutPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// A deserialized copy; only its id and isBackKeyActive are used.
		builder = (Builder) getIntent().getSerializableExtra(INTENT_SHARE_DATA);
		// Only a fresh start is turned away while its id shows; one recreated after a
		// configuration change (savedInstanceState set) is that same popup.
		if (savedInstanceState == null && showingPopupInfoMap.containsKey(builder.id)) {
			finish();
		} else {
			popupInfo = Builder.popupInfoMap.get(builder.id);
			// After the process was killed the info and its listeners are gone, so the popup closes.
			if (popupInfo == null) {
				finish();
				return;
			}
			// Marks this id as showing, so a second launch with the same id finishes at once until
			// this popup closes.
			showingPopupInfoMap.put(builder.id, popupInfo);
			setContentView(R.layout.popup_confirm);

			try {
				btnOk = (Button) findViewById(R.id.btnOk);
				btnOk.setOnClickListener(this);
				btnOk.setText(popupInfo.okBtnText);

				btnCancel = (Button) findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(this);
				btnCancel.setText(popupInfo.cancelBtnText);

				textMessage = (TextView)findViewById(R.id.textMessage);
				textMessage.setText(popupInfo.message);
				// Lets a long message scroll inside its TextView.
				textMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
			} catch (Exception e) {
			}

			layoutPopup = findViewById(R.id.layoutPopup);
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons are disabled first, so a second tap during the out animation cannot run a
		// listener again.
		btnCancel.setEnabled(false);
		btnOk.setEnabled(false);

		switch (v.getId()) {
		case R.id.btnCancel:
			// The listener runs before setResult and before the animation starts.
			if (popupInfo.cancelClickListener != null) {
				popupInfo.cancelClickListener.onClick(v);
			}
			setResult(RESULT_CANCELED);
			break;
		case R.id.btnOk:
			if (popupInfo.okClickListener != null) {
				popupInfo.okClickListener.onClick(v);
			}
			setResult(RESULT_OK);
			break;
		default:
			break;
		}


		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.anim_popup_out);
		layoutPopup.startAnimation(anim);
		// finish waits config_shortAnimTime milliseconds so the out animation can play. The id and
		// its info are cleared just before, so the same id can be shown again and the context and
		// listeners are not kept.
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

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_popup_in);
		// Plays the in animation on every resume, not only the first one.
		layoutPopup.startAnimation(anim);
	}

	@Override
	public void onBackPressed() {
		// When the back key is inactive, the press is ignored and the popup stays open.
		if (builder.isBackKeyActive()) {
			setResult(RESULT_CANCELED);

			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.anim_popup_out);
			layoutPopup.startAnimation(anim);
			// Uses the same delayed cleanup as onClick: both maps drop the id before finish.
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
