/*
 * Talks to Google Play's in-app billing service. startSetup binds to it and reports whether
 * billing is supported; queryInventoryAsync then lists owned items, launchPurchaseFlow opens the
 * buy screen whose result returns through handleActivityResult, and consumeAsync consumes a
 * purchase. Only one operation runs at a time: flagStartAsync records it and throws if another is
 * pending, and flagEndAsync clears it and posts the listener to the main looper. Purchase data is
 * accepted only when its SHA1withRSA signature verifies against the constructor's public key.
 * disposeWhenFinished unbinds, deferring until a pending operation ends.
 */
package third.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// 谷歌支付(In-app Billing v3)：连接服务、查询存货、购买、消耗
public class IabHelper {
    /**
     * Response codes. Code 0 is the only one IabResult treats as success; the negative codes, like
     * the literals -1002 to -1005 below, are produced by this helper itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so every listener runs on the main thread, after the call that
     * finished its operation returns, whichever thread that call ran on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Null until the service connects, and again after a disconnect or dispose; the operations
     * below need setup to have reported success first.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Name of the pending operation, or null when none is pending.
     */
    private String mAsyncOperation = null;
    /**
     * Set when disposal is asked for while an operation is pending; flagEndAsync then completes
     * the disposal.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Request code and listener of the purchase waiting for handleActivityResult; a null listener
     * means no purchase is waiting.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives the activity passed in, so binding and unbinding keep
        // no hold on that activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Runs on the main thread when binding succeeds, or directly from startSetup with
                // a null binder. In the second case asInterface gives null and the response stays
                // 3 (billing unavailable), so the listener gets a failure.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        // Asks whether API version 3 supports one-time items; 0 means supported,
                        // and any exception becomes -1001.
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, "Setup of in-app billing"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The connection stays bound, so the platform may reconnect later and call
                // onServiceConnected, and with it the setup listener, again.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ServiceConnection connection = mServiceConn;
        // When the bind cannot start there is nothing to unbind, so the connection is dropped
        // before failure is reported through the same callback; the listener is then called
        // synchronously rather than posted.
        if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            connection.onServiceConnected(null, null); // no service: billing unavailable
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Claims the single operation slot first; if another operation is pending, this throws and
        // nothing else runs.
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        int response;
        // The service call runs on the calling thread; only the listener is deferred to the main
        // looper.
        try {
            // A null continuation token asks for the first page of owned one-time items.
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            response = owned.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists are parallel: entry i of the data list is signed by entry i of the
                // signature list. An item whose signature fails is left out, not turned into a
                // query failure, so a forged item simply does not appear.
                for (int i = 0; i < data.size(); i++) {
                    if (verifyPurchase(data.get(i), signatures.get(i))) {
                        inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, whether from the remote call, a missing list or bad purchase JSON,
            // makes the whole result -1001. The inventory then keeps whatever was added before the
            // exception.
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        final IabResult result = new IabResult(response, "Refresh inventory");
        flagEndAsync(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // The slot stays claimed while the buy screen is open. Only handleActivityResult, or a
        // failure here, frees it, so queries and consumes throw until then.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // The empty last argument is the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before the screen starts so handleActivityResult can match its result.
                // Any other result the activity gets with this request code while a purchase is
                // waiting is taken as the purchase result.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item " + sku);
        } catch (Exception e) {
            // Code -1004 covers a failing remote call, a missing BUY_INTENT and a throwing
            // startIntentSenderForResult alike.
            result = new IabResult(-1004, "Failed to send intent: " + e);
        }
        // Clears the listener a throwing startIntentSenderForResult may have left behind, so a
        // later result with this code is not taken as a purchase. purchaseFinished then frees the
        // slot and reports the failure.
        mPurchaseListener = null;
        purchaseFinished(listener, result, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false hands the result back to the activity, and the operation slot stays
        // claimed.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Clearing the listener before reporting makes a repeated result with the same code answer
        // false.
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // Outcome mapping: a cancel gives -1005. Any other non-OK result, missing data or nonzero
        // RESPONSE_CODE extra gives -1002, and a missing extra counts as 0. An OK result whose
        // signature verifies gives a Purchase with code 0; otherwise the code is -1003, as when
        // the signature fails or the data is not JSON.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(-1005, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(-1002, "Unknown purchase response.");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                if (!verifyPurchase(purchaseData, dataSignature)) throw new SecurityException("signature");
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (Exception e) {
                result = new IabResult(-1003, "Purchase signature verification failed.");
            }
        }
        purchaseFinished(listener, result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        int response;
        try {
            // Consumes by the purchase's token, which is empty when the purchase JSON had none.
            // The service's answer is passed on as is, so any nonzero code, such as 8, is a
            // failure.
            response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
        } catch (Exception e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        final IabResult result = new IabResult(response, "Consume of sku " + purchase.getSku());
        flagEndAsync(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void disposeWhenFinished() {
        // While an operation is pending, the unbind is deferred to flagEndAsync, so that operation
        // finishes with the service still bound.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
            return;
        }
        // mServiceConn is null when setup never ran or the bind failed, and the unbind is then
        // skipped; calling this twice unbinds only once.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }

    private void purchaseFinished(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
        flagEndAsync(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException(operation + ": " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * The flag is cleared before disposal so disposeWhenFinished passes its pending check and
     * unbinds. The listener is posted, not called, so it runs after the current method returns and
     * may start the next operation.
     */
    private void flagEndAsync(Runnable result) {
        mAsyncOperation = null;
        if (mDisposeAfterAsync) {
            disposeWhenFinished();
        }
        mHandler.post(result);
    }

    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // Any failure, such as a null or malformed key, data or signature, yields false, so an
            // unverifiable purchase is treated like a forged one. The check covers the exact UTF-8
            // bytes of the purchase JSON.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
