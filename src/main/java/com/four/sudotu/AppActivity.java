/*
 * Hosts the game. Loading the class loads the native "game" library once. onCreate publishes the
 * activity in pInstance, then initializes the language bridge, the Google and IAppPay payment
 * helpers and Umeng statistics. Later lifecycle calls forward resume and pause to Umeng, offer
 * activity results to the Google billing helper first, and have GooglePayHelper release billing on
 * destroy.
 */
package com.four.sudotu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.game.UMGameAgent;

import third.GooglePayHelper;
import third.IAppPayHelper;
import third.LanguageBridge;

public class AppActivity extends Activity {

    /**
     * Static handle other classes use to reach the running activity; for example, WeiXinPayHelper
     * creates its WXAPI with it. It stays null until the first onCreate.
     */
    public static AppActivity pInstance = null;

    static {
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pInstance = this;
        LanguageBridge.getInstance().init(this);
        GooglePayHelper.getInstance().init(this);
        IAppPayHelper.getInstance().init(this);
        UMGameAgent.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase screen's result reaches only this activity, so IabHelper sees it first.
        // When IabHelper answers false (another request code, or no purchase waiting), the default
        // handling runs.
        if (!GooglePayHelper.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GooglePayHelper.getInstance().destory();
    }
}
