/*
 * Receives a redirect URI and hands it to Dranobex while a title-less callback layout is shown.
 * The scheme comes from a string resource. URIs starting with that scheme, then "://?done=", go to
 * twitterCallback, and every other non-null URI goes to oauthCallback. A missing intent or URI
 * does nothing.
 */
package com.tallerex.dranobex.sdk.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.tallerex.dranobex.sdk.android.api.Dranobex;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoLogUtil;

import klb.android.lovelive.R;

/**
 * OAuthのコールバック用のActivityです。
 *
 */
public class BsmoOAuthCallbackActivity extends BsmoBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Handler is created here, on the main thread, so it binds to the main looper. It is
		// stored in the shared helper field before anything else runs.
		BsmoHelpers.uiHandler = new Handler();

		// requestWindowFeature must run before any content is set, so it precedes super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(Dranobex.getSharedInstance().getResourceId(R.layout.bsmo_callback,"layout","bsmo_callback"));

		BsmoLogUtil.d("DranobexSDK", "BsmoOAuthCallbackActivity");

		Intent i = getIntent();
		if (i != null) {
			Uri data = i.getData();//URLを取得
			String scheme = this.getString(Dranobex.getSharedInstance().getResourceId(R.string.bsmo_callback_scheme,"string","bsmo_callback_scheme")) + "://";

			if (data != null) {
				String str = data.toString();
				if (str.startsWith(scheme + "?done=")) {
					BsmoLogUtil.d("DranobexSDK", "callback to " + data);
					Dranobex.getSharedInstance().twitterCallback(data, this);

				} else {
					Dranobex.getSharedInstance().oauthCallback(data, this);
				}
			}
		}
	}
}
