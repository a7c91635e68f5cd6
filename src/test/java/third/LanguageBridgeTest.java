/*
 * Robolectric tests of the bridge between the game and the Android side: toasts and exit, Google
 * Play, IAppPay and WeChat payment results, and Umeng calls. Each test starts AppActivity through
 * AppActivityTest.start(). After idling the main looper, it reads the last message sent to the
 * game from the "game.told" property.
 */
package third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.four.sudotu.AppActivity;
import com.four.sudotu.AppActivityTest;
import com.four.sudotu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import third.google.util.IabResult;
import third.google.util.Inventory;
import third.google.util.Purchase;

@RunWith(RobolectricTestRunner.class)
public class LanguageBridgeTest {

    /**
     * Posted work runs first, so messages sent from main-looper tasks are seen; null means nothing
     * was sent since the property was last cleared.
     */
    static String idleAndTold() {
        AppActivityTest.idle();
        return System.getProperty("game.told");
    }

    @Test
    public void gameSideHelpers() {
        AppActivity activity = AppActivityTest.start().get();
        LanguageBridge.showToast("hello");
        idleAndTold();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        LanguageBridge.showAndroidTips("tip");
        idleAndTold();
        // Tips are expected as a centered toast, unlike plain showToast.
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        LanguageBridge.exitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googlePlayResultsBehindTheSignatureCheck() throws Exception {
        AppActivityTest.start();
        GooglePayHelper pay = GooglePayHelper.getInstance();
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("inapp", "{\"productId\":\"hints.x.unlock.level\"}", ""));
        // The listeners are called directly, so the empty signatures never pass through
        // IabHelper's check. An owned unlock item is expected to tell the game unlockAllLevels.
        pay.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "ok"), inventory);
        assertEquals("unlockAllLevels", idleAndTold());
        // With both items owned, the last message is expected to be removeAllAds.
        inventory.addPurchase(new Purchase("inapp", "{\"productId\":\"hints.x.removed.ads\"}", ""));
        pay.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "ok"), inventory);
        assertEquals("removeAllAds", idleAndTold());
        // the stand-in owns nothing, so consuming fails and the game is told so
        pay.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"),
                new Purchase("inapp", "{\"productId\":\"20.hints\",\"purchaseToken\":\"t\"}", ""));
        assertEquals("purchaseFailed", idleAndTold());
    }

    @Test
    public void iAppPayAnswersUnpaid() {
        AppActivityTest.start();
        // IAppPay.startPay answers with code 3 and a "not paid" message, so the game hears
        // purchaseFailed and a toast shows that message.
        IAppPayHelper.getInstance().pay(1);
        assertEquals("purchaseFailed", idleAndTold());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not paid"));

        System.clearProperty("game.told");
        // A code-0 result whose signature fails the check must neither tell the game nor show
        // another toast, so the count stays at the earlier one.
        IAppPayHelper.getInstance().iPayResultCallback.onPayResult(0, "transdata={}&sign=Zm9yZ2Vk", "");
        assertNull(idleAndTold());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void weChatPay() {
        AppActivityTest.start();
        // The test expects no WeChat app to be installed, so wxPay fails at once, before any
        // request is posted.
        WeiXinPayHelper.getInstance().wxPay("20.hints", "600");
        assertEquals("purchaseFailed", idleAndTold());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        System.clearProperty("game.told");
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled pay response must report failure and close the entry activity.
        entry.onResp(resp);
        assertEquals("purchaseFailed", idleAndTold());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void umengStatistics() {
        AppActivityTest.start();
        // Only checks that these calls do not throw.
        UmengHelper.payStatistic(6, 1);
        UmengHelper.onCustomEvent("start");
    }
}
