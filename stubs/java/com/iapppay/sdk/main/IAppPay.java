/* Stand-in for the IAppPay SDK (not rebuilt here): every payment answers unpaid. */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static void init(Activity activity, int screenType, String appid) {
    }

    public static void startPay(Activity activity, String transdata, IPayResultCallback callback) {
        // This answers unpaid at once, unlike the SDK, which shows a payment screen.
        callback.onPayResult(3, null, "IAppPay stand-in: no payment service, not paid");
    }
}
