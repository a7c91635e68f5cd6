/*
 * Robolectric tests that run AppActivity with a billing service registered for IabHelper's bind
 * intent. They check outcomes through log lines under the "TrivialDrive" tag and the "game.told"
 * system property, which the tests read as the last message passed to the game. start() is the
 * shared setup LanguageBridgeTest also uses.
 */
package com.four.sudotu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import third.GooglePayHelper;
import third.LanguageBridge;
import third.google.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    // the host's part: Play serves its billing service, then the app starts
    public static ActivityController<AppActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The intent matches IabHelper.startSetup's bind intent exactly, so bindService succeeds
        // and setup reaches BillingServiceStandIn.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), new BillingServiceStandIn(app));
        // Cleared before setup, so each test only sees messages sent after it starts.
        System.clearProperty("game.told");
        // setup() runs create, start and resume, so AppActivity.onCreate initializes every helper.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Counts entries under the tag whose message contains the given text, so a repeated event
     * shows as a higher count.
     */
    static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrivialDrive")) {
            if (item.msg.contains(message)) count++;
        }
        return count;
    }

    public static void idle() {
        // IabHelper posts its listeners to the main looper, so their results only arrive after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startChecksOwnedItemsAndDestroyDisposesBilling() {
        // Stored before start so the bridge finds these values when the activity initializes it.
        RuntimeEnvironment.getApplication().getSharedPreferences("port", Context.MODE_PRIVATE).edit()
                .putString("hdtip", "1").putString("payMode", "0").commit();
        ActivityController<AppActivity> controller = start();
        assertEquals("1", LanguageBridge.getPayClearness());
        assertEquals("0", LanguageBridge.getPayModeTag());
        assertFalse(LanguageBridge.getInstance().getPayMode());
        assertEquals(1, logged("查询存货成功"));
        assertNull(System.getProperty("game.told"));

        // The broadcast is expected to start a second inventory query, raising the count to 2.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertEquals(2, logged("查询存货成功"));

        // Destroying the activity must drop the helper and unbind exactly the one connection made
        // at setup.
        controller.pause().stop().destroy();
        assertNull(GooglePayHelper.getInstance().getHelper());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void buyingAShopItemGoesThroughThePurchaseScreen() throws Exception {
        AppActivity activity = start().get();
        LanguageBridge.paymentRequest("hints.x.20");
        idle();
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The bridge is expected to map the request "hints.x.20" to the SKU "20.hints" and request
        // code 10001.
        assertEquals("20.hints", shadowOf(activity).getNextStartedActivity().getStringExtra("sku"));
        try {
            // The purchase keeps IabHelper's operation slot claimed until its result arrives, so
            // any other operation must throw.
            GooglePayHelper.getInstance().getHelper().queryInventoryAsync(null);
            throw new AssertionError("a second operation ran during the purchase");
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, logged("Error purchasing: IabResult: User canceled"));

        LanguageBridge.paymentRequest("hints.x.removed.ads");
        idle();
        // The signature given does not verify against the app's key, so handleActivityResult
        // answers -1003 and the game must not be told.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"hints.x.removed.ads\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk"));
        idle();
        assertEquals(1, logged("Error purchasing: IabResult: Purchase signature"));
        assertNull(System.getProperty("game.told"));
    }

    @Test
    public void withoutBillingServiceSetupFailsQuietly() {
        // No service is registered in this test, so bindService fails and startSetup reports code
        // 3, which the app is expected to log exactly once.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(1, logged("Problem setting up"));
    }
}
