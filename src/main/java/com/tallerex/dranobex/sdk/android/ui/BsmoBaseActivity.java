/*
 * Runs BsmoHelpers.setup in onCreate after super, so each SDK screen becomes currentActivity at
 * creation, before its first resume.
 */
package com.tallerex.dranobex.sdk.android.ui;

import android.app.Activity;
import android.os.Bundle;

import com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers;

/**
 * SDKの画面の基底クラスです。前面にある間はBsmoHelpers.getCurrentActivity()がこの画面を返します。
 */
public class BsmoBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BsmoHelpers.setup(this);
    }
}
