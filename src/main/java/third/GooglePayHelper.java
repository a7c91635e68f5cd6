/*
 * Wraps the in-app billing helper as a process-wide singleton: init builds the helper and starts
 * setup, and after setup succeeds it registers a receiver for purchase-update broadcasts and
 * queries the inventory. pay launches a purchase whose listener consumes it, and the consume
 * listener reports the result to the native layer through LanguageBridge. Each inventory query, at
 * setup or on a broadcast, consumes at most one owned hint pack or applies one owned entitlement.
 * Each listener returns early once destory has cleared mHelper, and init must run before pay or
 * receivedBroadcast, which use mHelper directly.
 */
package third;

import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.four.sudotu.AppActivity;

import third.google.util.IabBroadcastReceiver;
import third.google.util.IabHelper;
import third.google.util.IabResult;
import third.google.util.Inventory;
import third.google.util.Purchase;

/**
 * 谷歌支付接口
 */
public class GooglePayHelper implements IabBroadcastReceiver.IabBroadcastListener {
	
	// 谷歌支付服务连接，当前未使用
	protected IInAppBillingService mService = null;
	protected ServiceConnection mServiceConn = null;
	
	// 调试用TAG
	static final String TAG = "TrivialDrive";
	// 请求标签
	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
	// 需要谷歌支付的产品id,确保与你在开发者平台所填的一致
	static final String SKU_20_hints = "20.hints";
	static final String SKU_80_hints = "80.hints";
	static final String SKU_150_hints = "150.hints";
	static final String SKU_hints_x_removed_ads = "hints.x.removed.ads";
	static final String SKU_hints_x_unlock_level = "hints.x.unlock.level";

	// 用于进行谷歌支付的工具工具类实例
	IabHelper mHelper;
	// 用于广播的工具类
	IabBroadcastReceiver mBroadcastReceiver;

	// 订阅相关状态，当前未使用
	boolean mAutoRenewEnabled = false;
	String mSelectedSubscriptionPeriod = "";

	// 客户端主界面的引用
	private static AppActivity _appInstance = null;
    /**
     * Created on the first getInstance call and then reused, so init and all listeners below share
     * one mHelper.
     */
    private static GooglePayHelper _instance = null;

    private GooglePayHelper(){}

    public static GooglePayHelper getInstance(){
        if(_instance==null){
            _instance = new GooglePayHelper();
        }
        return _instance;
    }

    // 初始化谷歌支付
    public void init(AppActivity appInstance) {
    	// 取得客户端主界面的引用
		_appInstance = appInstance;
		// 应用在 Google Play 开发者后台对应的公钥
		String base64EncodedPublicKey ="YOUR_GOOGLE_PLAY_PUBLIC_KEY";
		
		// 用密钥和上下文构建出谷歌支付的Helper
		mHelper = new IabHelper(_appInstance, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		// 初始化谷歌支付机制
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		   public void onIabSetupFinished(IabResult result) {
		      Log.d(TAG, "Setup finished.");

		      if (!result.isSuccess()) {
		    	 complain("Problem setting up in-app billing: " + result);
		         return;
		      }
		 
		      // Covers destory having run while setup was still pending.
		      if (mHelper == null) return;
		       
		      // 初始化成功，那就去查询一下目前有没有待处理的东西
		      mBroadcastReceiver = new IabBroadcastReceiver(GooglePayHelper.this);
		      
		      // The receiver calls receivedBroadcast on this instance when the store reports
		      // updated purchases, which runs another inventory query.
		      IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		      _appInstance.registerReceiver(mBroadcastReceiver, broadcastFilter);
		      
		      // 查询尚未处理完的购买
		       try {
		         // The helper runs one async operation at a time; if another is running, this
		         // query is dropped with only a log and is not retried.
		         mHelper.queryInventoryAsync(mGotInventoryListener);
		      } catch (IabHelper.IabAsyncInProgressException e) {
		    	  complain("Error querying inventory. Another async operation in progress.");
		      }
		   }
		});
    	
    }

	// 收到购买更新广播时重新查询库存
	@Override
	public void receivedBroadcast() {
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			// Same single-operation rule as at setup: a query that overlaps a purchase or consume
			// is dropped.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			complain("Error querying inventory. Another async operation in progress.");
		}
	}
	// 查询谷歌支付后台当前一次成功交易的商品详情
	// Listener that's called when we finish querying the items and subscriptions we own
   IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
      public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
         Log.d(TAG, "查询存货结束.");
         if (mHelper == null) return;

         // Is it a failure?
         if (result.isFailure()) {
            complain("查询存货失败，原因: " + result);
            return;
         }
          
         Log.d(TAG, "查询存货成功.");
         /*
          * 检查物品并进行相应消耗，每次只处理一件
          */
         // 查询物品
         Purchase hintsX20Purchase = inventory.getPurchase(SKU_20_hints);
         Purchase hintsX80Purchase = inventory.getPurchase(SKU_80_hints);
         Purchase hintsX150Purchase = inventory.getPurchase(SKU_150_hints);
         Purchase hintsXRemovADSPurchase = inventory.getPurchase(SKU_hints_x_removed_ads);
         Purchase hintsXUnlockLevelPurchase = inventory.getPurchase(SKU_hints_x_unlock_level);

         // The else-if chain acts only on the first owned product in this order: 20, 80, 150
         // hints, ads removal, level unlock. Hint packs are consumed and credited in
         // mConsumeFinishedListener; the two entitlements are not consumed here, so their native
         // unlock call runs again on each later query in which no hint pack is found.
         if (hintsX20Purchase != null && verifyDeveloperPayload(hintsX20Purchase)) {
            try {
               mHelper.consumeAsync(inventory.getPurchase(SKU_20_hints), mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
               complain("Error consumeAsync SKU_20_hints.");
            }
         } else if (hintsX80Purchase != null && verifyDeveloperPayload(hintsX80Purchase)) {
           try {
              mHelper.consumeAsync(inventory.getPurchase(SKU_80_hints), mConsumeFinishedListener);
           } catch (IabHelper.IabAsyncInProgressException e) {
              complain("Error consumeAsync SKU_80_hints.");
           }
        } else if (hintsX150Purchase != null && verifyDeveloperPayload(hintsX150Purchase)) {
           try {
              mHelper.consumeAsync(inventory.getPurchase(SKU_150_hints), mConsumeFinishedListener);
           } catch (IabHelper.IabAsyncInProgressException e) {
              complain("Error consumeAsync SKU_150_hints.");
           }
        } else if (hintsXRemovADSPurchase != null && verifyDeveloperPayload(hintsXRemovADSPurchase)) {
			LanguageBridge.removeAllAds();
		} else if (hintsXUnlockLevelPurchase != null && verifyDeveloperPayload(hintsXUnlockLevelPurchase)) {
			LanguageBridge.unlockAllLevels();
		}
        }
   	};

   	/**
	 * 购买完成回调类,通知其他平台用户购买结果.
	 */
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}
			
			Log.d(TAG, "Purchase successful.");
			if (!purchase.getSku().equals(SKU_hints_x_unlock_level) ||
				!purchase.getSku().equals(SKU_hints_x_removed_ads))
			{
				// Consumption triggers mConsumeFinishedListener, which is where the native layer
				// learns the outcome.
				try {
					// 消耗完成后会触发回调
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					complain("Error consuming gas. Another async operation in progress.");
				}
			}
		}
	};
	
	// 对应的消耗付费回调函数
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "购买成功: " + purchase + ", 结果: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			// In this class purchaseSuccess and purchaseFailed are called only here, so a purchase
			// that fails before consumption sends no native notification.
			if (result.isSuccess()) {
				Log.d(TAG, "道具发放完成.");
				LanguageBridge.purchaseSuccess();
			}
			else {
				complain("道具发放失败.: " + result);
				LanguageBridge.purchaseFailed();
			}
		}
	};

	/**
	 * 验证开发者的有效负载字符串。
	 * 目前不做任何检查，总是视为验证通过。
	 *
	 * @param p Purchase being checked
	 */
	boolean verifyDeveloperPayload(Purchase p){
		String payload = p.getDeveloperPayload();
		return true;
	}

    /**
     * Returns null before init and after destory.
     */
    public IabHelper getHelper(){
    	return mHelper;
    }

	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	/**
	 * Disposal waits for any running async operation to end; clearing mHelper right away makes
	 * every later listener call return without acting.
	 */
	public void destory(){
		// 回收谷歌支付资源
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper= null;
		}
	}
	
	// 发起购买，结束时触发购买回调函数
	public void pay(String paymentIDParm){
		// LanguageBridge calls this on the UI thread with the product id as the SKU; if another
		// async operation is running, the purchase is dropped with only a log.
		try {
			mHelper.launchPurchaseFlow(_appInstance, paymentIDParm, RC_REQUEST,
					mPurchaseFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			complain("Error launching purchase flow. Another async operation in progress.");
		}
	}

}
