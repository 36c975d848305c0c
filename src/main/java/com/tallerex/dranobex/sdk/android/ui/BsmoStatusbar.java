/*
 * FrameLayout that inflates the status bar layout, resolved through Dranobex.getResourceId, and
 * adds it as a child. The code constructor and the XML constructor both run the same init.
 */
package com.tallerex.dranobex.sdk.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tallerex.dranobex.sdk.android.api.Dranobex;

import klb.android.lovelive.R;

/**
 * ステータスバーを表示するクラスです。
 *
 */
public class BsmoStatusbar extends FrameLayout {

	/**
	 * コンストラクタです。ステータスバーのレイアウトを読み込んで追加します。
	 */
	public BsmoStatusbar(final Context context) {
		super(context);

		init(context);
	}

	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root view has no layout params of its own. addView
		// then gives it the FrameLayout defaults.
		View view = inflater.inflate(Dranobex.getSharedInstance().getResourceId(R.layout.bsmo_statusbar,"layout","bsmo_statusbar"), null);
		addView(view);
	}

	// for xml-based view
	public BsmoStatusbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
}
