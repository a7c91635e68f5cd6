/*
 * Links the Java payment and UI code to the native game: callers use the static methods to request
 * payments, show toasts, read stored payment settings and exit, and the payment helpers call the
 * native methods with results and unlocks. getInstance and init must run before any static method
 * that reads _instance, since those methods dereference it directly. paymentRequest maps a store
 * item id to a price, description and SDK index, then dispatches to the one payment helper chosen
 * by local flags.
 */
package third;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import com.four.sudotu.AppActivity;

/**
 * Java 与游戏原生层之间的桥接接口
 */
public class LanguageBridge {

    private AppActivity _activity = null;
    /**
     * Price of the last requested item in whole units, one hundredth of the price string: 6 for
     * the 20-hint pack priced "600".
     */
    public static int remPrice = 0;
    /**
     * Both tags are read from the "port" preferences in init; before that both are "0", while init
     * defaults a missing payMode to "1".
     */
    private String _paymentClearnessTag="0";
    private String _paymentModeTag="0";
    private static LanguageBridge _instance = null;

    public static LanguageBridge getInstance(){
        if(_instance==null){
            _instance = new LanguageBridge();
        }
        return _instance;
    }

    public void init(AppActivity activity){
        _activity = activity;

        //读取本地保存的支付配置
        SharedPreferences clearnessPrefs=_activity.getSharedPreferences("port",Context.MODE_PRIVATE);
        if(clearnessPrefs!=null) {
            _paymentClearnessTag = clearnessPrefs.getString("hdtip","0");
        }
        SharedPreferences payModePrefs=_activity.getSharedPreferences("port",Context.MODE_PRIVATE);
        if(payModePrefs!=null){
            _paymentModeTag = payModePrefs.getString("payMode","1");
        }
    }

    /**
     * Posted to the UI thread because a Toast must be shown there; _instance supplies the activity
     * that runs it and AppActivity.pInstance the context.
     */
    public static void showToast(final String infor){
        _instance._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.pInstance,infor,Toast.LENGTH_SHORT).show();
            }
        });

    }
    //	根据商品ID发起支付
    public static void paymentRequest(String paymentIDParm){
        // Only the Google Play flag is true, so the WeChat and IAppPay branches below run only if
        // these values are changed.
        boolean isWXCharPay = false;//是微信充值吗？
        boolean isGooglePay = true;//是谷歌充值吗？
        boolean isIAppPay = false;//是爱贝支付吗？

        String price = "";
        String intro = "";
        int payID = -1;
        // For "hints.x.20" intro becomes the SKU "20.hints", remPrice 6 and payID 1. An unknown id
        // leaves price and intro empty and payID -1 but still dispatches, so Google Play receives
        // an empty SKU.
        if(paymentIDParm.equals("hints.x.20")){
            price = "600";
            intro = "20.hints";
            remPrice = 6;
            UmengHelper.payStatisticItemName("商店购买");
            if(isWXCharPay) intro = "购买20个秘籍";
            payID = 1;
        }else if(paymentIDParm.equals("hints.x.80")){
            price = "1800";
            intro = "80.hints";
            remPrice = 18;
            UmengHelper.payStatisticItemName("商店购买");
            if(isWXCharPay) intro = "购买80个秘籍";
            payID = 2;
        }else if(paymentIDParm.equals("hints.x.150")){
            price = "3000";
            intro = "150.hints";
            remPrice = 30;
            UmengHelper.payStatisticItemName("商店购买");
            if(isWXCharPay) intro = "购买150个秘籍";
            payID = 3;
        } else if (paymentIDParm.equals("hints.x.removed.ads")) {
            price = "600";
            intro = "hints.x.removed.ads";
            remPrice = 6;
            UmengHelper.payStatisticItemName("商店购买");
            if(isWXCharPay) intro = "移除自动弹出的广告";
            payID = 4;
        }else if (paymentIDParm.equals("hints.x.unlock.level")) {
            price = "3000";
            intro = "hints.x.unlock.level";
            remPrice = 30;
            UmengHelper.payStatisticItemName("商店购买");
            if(isWXCharPay) intro = "解锁所有关卡";
            payID = 5;
        }
        // Final copies let the anonymous Runnables capture the values.
        final String finalIntro = intro;
        final int nIAppPayIndex = payID;

        if(isWXCharPay){
            WeiXinPayHelper.getInstance().wxPay(intro,price);
        }else if(isGooglePay){
            // The SDK calls are posted to the main activity's UI thread, not run on the calling
            // thread.
            AppActivity.pInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GooglePayHelper.getInstance().pay(finalIntro);
                }
            });
        }else if(isIAppPay){
            AppActivity.pInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IAppPayHelper.getInstance().pay(nIAppPayIndex);
                }
            });
        }
    }

    public static void exitGame(){
        LanguageBridge._instance._activity.finish();
    }

    public static String getPayClearness(){
        return LanguageBridge._instance._paymentClearnessTag;
    }

    public static String getPayModeTag(){
        return LanguageBridge._instance._paymentModeTag;
    }

    /**
     * Any stored payMode other than "0" counts as true, including the init default "1".
     */
    public Boolean getPayMode(){
        return !_paymentModeTag.equals("0");
    }

    /**
     * Same as showToast but centered on screen.
     */
    public static void showAndroidTips(final String intro){
        LanguageBridge._instance._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(LanguageBridge._instance._activity,intro,Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }

        });
    }
    /**
     * Implemented in native code and called from the payment helpers' callbacks, so the native
     * library must be loaded before any result arrives.
     */
    public native static void purchaseSuccess();
    public native static void purchaseFailed();
    public native static void removeAllAds();
    public native static void unlockAllLevels();
}
