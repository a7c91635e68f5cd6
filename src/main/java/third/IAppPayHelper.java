/*
 * Drives the IAppPay SDK as a singleton: init stores the activity, locks it to portrait and
 * initializes the SDK, then pay builds a signed order for a ware id and opens the SDK payment
 * page. The result callback checks the signature on success and reports the outcome to the native
 * layer through LanguageBridge.
 */
package third;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.four.sudotu.AppActivity;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

public class IAppPayHelper {

	private static String payReqRMB = "";

	private static AppActivity _appInstance = null;
	private static IAppPayHelper _instance = null;

	private IAppPayHelper(){}

	public static IAppPayHelper getInstance(){
		if(_instance==null){
			_instance = new IAppPayHelper();
		}
		return _instance;
	}

	public void init(AppActivity appInstance) {
		// 取得客户端主界面的引用
		_appInstance = appInstance;
		_appInstance.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		IAppPay.init(_appInstance, 1, IAppPayConfig.appid);
	}

	public void checkWXAppExist() {
	}

	public void pay(int waresid) {
		TelephonyManager tm = (TelephonyManager) _appInstance.getSystemService(Context.TELEPHONY_SERVICE);
		String DEVICE_ID = tm.getDeviceId();
		// The order id is the current time in milliseconds as a decimal string, so two calls in
		// the same millisecond share an id.
		String cporderid = System.currentTimeMillis() + "";
		// The device id serves as the user id, and the same id with a "_PRIVATE" suffix as the
		// private info sent with the order.
		String param = this.getTransdata(DEVICE_ID, DEVICE_ID+"_PRIVATE", waresid, cporderid);

		// 此处启动支付页面
		IAppPay.startPay(_appInstance,param,iPayResultCallback);
	}




	IPayResultCallback iPayResultCallback = new IPayResultCallback() {
		
		@Override
		public void onPayResult(int resultCode, String signvalue, String resultInfo) {
			// Code 0 with a signature that fails the check shows nothing and notifies neither
			// success nor failure; any other code shows the SDK's message and reports failure.
			switch(resultCode){
			case 0: // 支付成功
				//验证签名数据
				boolean payState = IAppPayOrderUtils.checkPayResult(signvalue,IAppPayConfig.publicKey);
				if (payState) {
					Toast.makeText(_appInstance, "支付成功", Toast.LENGTH_LONG).show();
					LanguageBridge.purchaseSuccess();
				}					
				break;
			default:
				Toast.makeText(_appInstance, resultInfo, Toast.LENGTH_LONG).show();
				LanguageBridge.purchaseFailed();
				break;
			}
			Log.d("MainDemoActivity", "requestCode:" + resultCode + 
									  ",signvalue:" + signvalue + 
									  ",resultInfo:" + resultInfo);
			
			
		}
	};
	/**
	 * Fills the SDK order object and signs it with the private key, returning the transaction data
	 * that startPay takes.
	 */
	private String getTransdata(String appuserid, String cpprivateinfo, int waresid, String cporderid) {
		IAppPayOrderUtils iAppPayOrderUtils = new IAppPayOrderUtils();
		iAppPayOrderUtils.setAppid(IAppPayConfig.appid);
		iAppPayOrderUtils.setWaresid(waresid);
		iAppPayOrderUtils.setCporderid(cporderid);
		iAppPayOrderUtils.setAppuserid(appuserid);
		iAppPayOrderUtils.setCpprivateinfo(cpprivateinfo);
		return iAppPayOrderUtils.getTransdata(IAppPayConfig.privateKey);
	}

	public String getPayReqRMB(){
		return payReqRMB;
	}
}
